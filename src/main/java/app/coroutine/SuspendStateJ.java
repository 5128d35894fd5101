package app.coroutine;

public final class SuspendStateJ extends j2.c_2 {
    public Object result;
    public int state;
    public Object value;
    public SuspendCollector collector;
    public final SuspendStep block;

    public SuspendStateJ(SuspendStep block, h2.c_2 completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        // The sign bit marks a resumption. block.invoke receives null and this continuation.
        this.state |= Integer.MIN_VALUE;
        return block.invoke(null, this);
    }
}
