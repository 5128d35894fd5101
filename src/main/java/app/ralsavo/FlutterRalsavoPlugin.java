/*
 * Connects the Flutter method channel to the VPN service, its saved settings and xray delay
 * measurements, and streams status and log lines back. onAttachedToEngine must run first. It sets
 * context and the static applicationContext, registers the three channels and launches two
 * coroutines on scope. The first marks statusState as Started when the service already runs. The
 * second starts or stops the LogMonitor as statusState changes. Most method calls launch work on
 * scope and answer later on the main thread. statusState is static so that RalsavoVPNService,
 * which holds no plugin instance, can emit into it.
 */
package app.ralsavo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import app.proxy.AppProxySettings;

import channel.ResultCallback;

import coroutinecore.Launcher;
import coroutinecore.Scope;

import flow.MutableFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import messaging.EventChannel;
import messaging.EventSinkImpl;
import messaging.MethodCall;
import messaging.MethodResult;
import messaging.Messenger;

import status.ServiceState;

import xray.XrayCoreTaskRunnable;
import xray.XrayMultiTaskRunnable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The plugin: answers the method channel "flutter_ralsavo" and streams the VPN service's status
 * ("flutter_ralsavo/status") and xray's log lines ("flutter_ralsavo/logs").
 */
public final class FlutterRalsavoPlugin implements embedding.FlutterPlugin, Messenger.MethodCallHandler {
    /**
     * Static so that RalsavoVPNService can reach a context, and can fill this field itself when
     * the plugin was never attached.
     */
    public static Context applicationContext;
    /**
     * Shared by the plugin and RalsavoVPNService. It starts at Stopped, and its collectors (the
     * status stream and the log-monitor watcher) see each change.
     */
    public static final MutableFlow statusState = new MutableFlow(ServiceState.Stopped);

    public Context context;
    public Activity activity;
    public final Scope scope = new Scope();
    public EventSinkImpl statusSink;
    /**
     * A non-null logSink is one of the conditions under which the status watcher starts the log
     * monitor.
     */
    public EventSinkImpl logSink;
    /**
     * Synchronized because LogMonitor appends to it from coroutine threads.
     */
    public final List<String> logBuffer = Collections.synchronizedList(new ArrayList<>());
    /**
     * onActivityResult answers this reply once and then clears it, so a later result with the same
     * code is not answered again.
     */
    public MethodResult pendingVpnResult;
    /**
     * onActivityResult handles only results with this request code. For any other code it returns
     * false and leaves the result to other handlers.
     */
    public final int vpnRequestCode = 24;
    private LogMonitor logMonitor;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Synchronized lazy creation, so the watcher coroutine and other callers share one monitor.
     */
    public synchronized LogMonitor logMonitor() {
        if (logMonitor == null) {
            logMonitor = new LogMonitor(this);
        }
        return logMonitor;
    }

    @Override
    public void onAttachedToEngine(Context applicationContext, Messenger messenger) {
        this.context = applicationContext;
        FlutterRalsavoPlugin.applicationContext = applicationContext;
        new messaging.MethodChannel(messenger, "flutter_ralsavo").setMethodCallHandler(this);
        new EventChannel(messenger, "flutter_ralsavo/status").setStreamHandler(new EventStreamHandler(this, 0));
        new EventChannel(messenger, "flutter_ralsavo/logs").setStreamHandler(new EventStreamHandler(this, 1));
        ActivityManager activityManager = applicationContext.getSystemService(ActivityManager.class);
        // When the service is already running, statusState moves to Started. Otherwise the
        // checker's own result, which may be the suspension marker, is returned.
        Launcher.launch(scope, null, (s, c) -> {
            Object running = new VpnServiceChecker(activityManager, null).invoke(s, c);
            return running == Boolean.TRUE ? statusState.emit(ServiceState.Started, (Continuation) c) : running;
        }, 3);
        // The log monitor follows the service: it starts once it runs while logs are listened to.
        Launcher.launch(scope, null, (s, c) -> statusState.invoke((state, continuation) -> {
            // The monitor starts only when no reader job is active, so a repeated Started emission
            // does not start a second reader. Stopped always cancels the reader.
            if (state == ServiceState.Started && logSink != null && !logMonitor().job.isActive()) {
                logMonitor().start();
            } else if (state == ServiceState.Stopped) {
                logMonitor().stop();
            }
            return Unit.INSTANCE;
        }, (Continuation) c), 3);
    }

    @Override
    public void onAttachedToActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != vpnRequestCode || pendingVpnResult == null) {
            return false;
        }
        // RESULT_OK answers true. Any other result code answers false.
        pendingVpnResult.success(resultCode == Activity.RESULT_OK);
        pendingVpnResult = null;
        return true;
    }

    @Override
    public void onMethodCall(MethodCall call, results.ReplyResult result) {
        switch (call.method) {
            case "saveConfig":
                Launcher.launch(scope, null, new ConfigSaver(call.argument("config"), result, null), 3);
                break;
            case "startService":
                // Starting is shown at once. The call is answered right away, not when the service
                // is up. RalsavoVPNService emits Started after xray is launched, and Stopped from
                // onDestroy.
                statusState.emit(ServiceState.Starting, null);
                Launcher.launch(scope, null, new ForegroundServiceStarter(this, new Intent(context, RalsavoVPNService.class), null), 3);
                result.success(null);
                break;
            case "isServiceRunning":
                ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                // The check runs on scope. Its answer is posted to the main looper because the
                // block runs on a background dispatcher.
                Launcher.launch(scope, null, (s, c) -> {
                    Object running = new ServiceRunningChecker(activityManager, null).invoke(s, c);
                    main.post(() -> result.success(running));
                    return running;
                }, 3);
                break;
            case "requestVpnPermission":
                Launcher.launch(scope, null, (s, c) -> {
                    Object requested = new VpnPermissionRequester(this, result, null).invoke(s, c);
                    // When the requester returns FALSE, the call is answered here. granted is true
                    // only when a context exists and VpnService.prepare returns null, which means
                    // the VPN permission is already held.
                    if (requested == Boolean.FALSE) {
                        boolean granted = context != null && VpnService.prepare(context) == null;
                        main.post(() -> result.success(granted));
                    }
                    return requested;
                }, 3);
                break;
            case "getInstalledApps":
                Launcher.launch(scope, null, new InstalledAppsLoader(this, result, null), 3);
                break;
            case "getPerAppProxyList":
                // Answered at once, on the calling thread.
                result.success(AppProxySettings.getPerAppProxyList());
                break;
            case "setPerAppProxyList":
                AppProxySettings.setPerAppProxyList(call.argument("apps"));
                result.success(null);
                break;
            case "getServerDelay":
                // Both delay calls go through delay, which needs an attached activity. The
                // measurement answers through ResultCallback, which posts to the main thread.
                delay(new XrayCoreTaskRunnable(activity, call.argument("config"), call.argument("url"), new ResultCallback(result), 0), result);
                break;
            case "getConnectedServerDelay":
                delay(new XrayMultiTaskRunnable(activity, call.argument("url"), new ResultCallback(result), 0), result);
                break;
            default:
                result.notImplemented();
        }
    }

    /** Measures on a background thread; without an activity, answers an error. */
    private void delay(Runnable measure, MethodResult result) {
        // Without an activity, an error with code NO_ACTIVITY is posted to the main thread and
        // nothing is measured. With an activity, each measurement runs on its own new thread,
        // outside scope.
        if (activity == null) {
            main.post(new XrayCoreTaskRunnable(new ResultCallback(new ResultCallback(result)), "NO_ACTIVITY", "No activity is attached", null, 2));
        } else {
            new Thread(measure).start();
        }
    }
}
