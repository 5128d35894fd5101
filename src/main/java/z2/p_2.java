package z2;

public final class p_2 {
    /** The marker for "no value yet". */
    public static final Object a = new Object();
}
