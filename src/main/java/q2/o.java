package q2;

/** A mutable holder of one object. */
public final class o {
    public Object f;
}
