/*
 * Runnable that answers result.success with value on whichever thread runs it, such as a
 * main-looper Handler.
 */
package callbacks;

/** Kind 1 answers result with value. */
public final class ResultPoster implements Runnable {
    public final messaging.MethodResult result;
    public final Object value;
    public final int kind;

    public ResultPoster(messaging.MethodResult result, Object value, int kind) {
        this.result = result;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        result.success(value);
    }
}
