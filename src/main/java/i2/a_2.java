package i2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class a_2 {
    /** The marker that a suspending call returns instead of its value. */
    public static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
}
