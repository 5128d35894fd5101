package e2;

/** Same thing as core.Pair. */
public final class b_2 extends core.Pair {
    public b_2(Object first, Object second) {
        super(first, second);
    }
}
