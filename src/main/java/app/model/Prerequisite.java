package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class Prerequisite {
    public final String identifier;
    public final String prerequisiteId;

    public Prerequisite(String identifier, String prerequisiteId) {
        // Only prerequisiteId is checked for null. identifier is stored unchecked.
        Intrinsics.checkNotNullParameter(prerequisiteId, "prerequisiteId");

        this.identifier = identifier;
        this.prerequisiteId = prerequisiteId;
    }
}
