package app.coroutine;

public final class SuspendStateI extends j2.c_2 {
    public Throwable failure;
    public Object result;
    public int state;

    public SuspendStateI(h2.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object m(Object result) {
        Object r = result;
        this.result = r;
        // The sign bit flags a resumption, so emitFailure continues from the saved state.
        this.state |= Integer.MIN_VALUE;
        return SuspendHelpers.emitFailure(null, null, null, this);
    }
}
