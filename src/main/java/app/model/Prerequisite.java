package app.model;

import q2.h;

public final class Prerequisite {
    public final String identifier;
    public final String prerequisiteId;

    public Prerequisite(String identifier, String prerequisiteId) {
        // Only prerequisiteId goes through h.e. identifier is stored unchecked.
        h.e(prerequisiteId, "prerequisiteId");

        this.identifier = identifier;
        this.prerequisiteId = prerequisiteId;
    }
}
