/*
 * Stream body for the status event channel. When it starts, it captures the current statusSink and
 * collects statusState, posting each state's name to that sink on the main thread. A post is
 * dropped once the plugin's statusSink has changed, so a replaced or cleared listener receives no
 * stale status.
 */
package app.ralsavo;

import android.os.Handler;
import android.os.Looper;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Collects the plugin's status and sends each status name, on the main thread, to the status sink
 * that was listening when it started, while it still listens.
 */
public final class StatusStreamer extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final FlutterRalsavoPlugin plugin;
    private boolean collecting;

    public StatusStreamer(FlutterRalsavoPlugin plugin, Continuation continuation) {
        super(2, continuation);
        this.plugin = plugin;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        // Each invocation runs a fresh instance made by create, so the collecting flag belongs to
        // one run.
        return ((StatusStreamer) create((Continuation) continuation, scope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new StatusStreamer(this.plugin, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        // collecting is set before the collection starts. If execute is called again on the same
        // instance, it returns at once instead of collecting a second time.
        if (collecting) {
            return Unit.INSTANCE;
        }
        collecting = true;
        messaging.EventSinkImpl sink = this.plugin.statusSink;
        Handler main = new Handler(Looper.getMainLooper());
        return FlutterRalsavoPlugin.statusState.invoke((state, continuation) -> {
            main.post(() -> {
                // The comparison runs inside the post, on the main thread, so it sees the sink as
                // it is when the post is delivered.
                if (this.plugin.statusSink == sink) {
                    sink.success(((status.ServiceState) state).name());
                }
            });
            return Unit.INSTANCE;
        }, this);
    }
}
