/*
 * Delivers plugin replies on whichever thread runs it, either failing a pending method call with
 * an exception's message or forwarding buffered log lines to the log listener.
 */
package tasks;

import app.ralsavo.FlutterRalsavoPlugin;

import java.util.List;

/**
 * Kind 14 answers result a with an error carrying exception b's message; kind 15 sends each
 * buffered log line of list a to plugin b's log sink.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public TaskRunnable(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
        // Every other kind takes the log path.
        if (kind == 14) {
            ((messaging.MethodResult) a).error("ERROR", ((Exception) b).getMessage(), null);
            return;
        }
        FlutterRalsavoPlugin plugin = (FlutterRalsavoPlugin) b;
        for (Object line : (List) a) {
            // With no listener the lines are dropped.
            if (plugin.logSink != null) {
                plugin.logSink.success(line);
            }
        }
    }
}
