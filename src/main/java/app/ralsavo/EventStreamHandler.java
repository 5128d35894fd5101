/*
 * Serves one of two plugin event channels, chosen by kind, by putting the listener's sink into
 * shared plugin fields and starting or stopping whatever feeds it. For status, onListen launches a
 * StatusStreamer in the plugin's scope. For logs, it replays buffered entries on the main thread
 * and starts the log monitor if the service has already started. onCancel clears the matching
 * sink, and for logs also stops the monitor.
 */
package app.ralsavo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EventStreamHandler implements messaging.StreamHandler {
    // 0 handles the status event channel, any other value the log event channel
    public final int kind;
    public final FlutterRalsavoPlugin plugin;

    public EventStreamHandler(FlutterRalsavoPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override // messaging.StreamHandler
    public final void onCancel(Object arguments) {
        switch (this.kind) {
            case 0:
                Log.e("FlutterRalsavoPlugin", "Status event channel - onCancel called");
                this.plugin.statusSink = null;
                break;
            default:
                Log.e("FlutterRalsavoPlugin", "Log event channel - onCancel called");
                this.plugin.logSink = null;
                this.plugin.logMonitor().stop();
                break;
        }
    }

    @Override // messaging.StreamHandler
    public final void onListen(Object arguments, messaging.EventSink events) {
        switch (this.kind) {
            case 0:
                Log.e("FlutterRalsavoPlugin", "Status event channel - onListen called");
                // The sink must be an EventSinkImpl; any other implementation throws
                // ClassCastException here.
                this.plugin.statusSink = (messaging.EventSinkImpl) events;
                coroutinecore.Launcher.launch(this.plugin.scope, null, new StatusStreamer(this.plugin, null), 3);
                break;
            default:
                Log.e("FlutterRalsavoPlugin", "Log event channel - onListen called");
                this.plugin.logSink = (messaging.EventSinkImpl) events;
                synchronized (this.plugin.logBuffer) {
                    if (!this.plugin.logBuffer.isEmpty()) {
                        // The copy is taken under the buffer's lock, so the list posted to the
                        // main thread does not change as new entries arrive.
                        List bufferedLogs = CollectionsKt.toList(this.plugin.logBuffer);
                        new Handler(Looper.getMainLooper()).post(new tasks.TaskRunnable(15, bufferedLogs, this.plugin));
                    }
                }
                // The isActive check keeps a second listen from starting a monitor whose job is
                // still running.
                if (this.plugin.statusState.current() == status.ServiceState.Started && !this.plugin.logMonitor().job.isActive()) {
                    this.plugin.logMonitor().start();
                }
                break;
        }
    }
}
