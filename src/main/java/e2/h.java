package e2;

import kotlin.Unit;

/** Same thing as core.UnitValue. */
public final class h {
    public static final Unit a = core.UnitValue.INSTANCE;
}
