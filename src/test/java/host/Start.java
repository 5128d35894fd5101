/*
 * Test harness that brings the app up under Robolectric and plays text commands against it. launch
 * prepares a fake device and the activity; run parses one command, sends it to the Dart messenger,
 * the activity, the VPN consent shadow or the service controller, then lets the main looper run
 * for 100 ms. play reads commands from the file named by the script system property, while tests
 * call run directly and use await to poll the messenger's received lines.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import app.ralsavo.RalsavoVPNService;

import com.evriria.evriria_app.MainActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import messaging.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/** The start (see the README); the tests drive the app through it too. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public ActivityController<MainActivity> controller;
    public Messenger dart;
    public ServiceController<RalsavoVPNService> service;
    public final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void play() throws Exception {
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            // Blank lines and lines starting with # are skipped; each command is echoed first.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                run(line);
            }
        }
    }

    /** Sets up what a device holds (xray in the native library dir, other apps), then launches MainActivity. */
    public void launch() throws Exception {
        // The lib directory sits beside the files directory.
        Path lib = app.getFilesDir().toPath().resolveSibling("lib");
        Files.createDirectories(lib);
        // The host's v2ray binary is copied in as libxray.so, where the app looks for xray.
        Files.copy(Paths.get("/usr/bin/v2ray"), lib.resolve("libxray.so"), StandardCopyOption.REPLACE_EXISTING);
        app.getApplicationInfo().nativeLibraryDir = lib.toString();
        install("org.example.browser", "Browser", 0);
        install("org.example.maps", "maps", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        // A non-null prepare intent means consent is still needed, so the first permission request
        // opens a dialog.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONFIRM"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Replies and events from the app land in this messenger's received list.
        dart = controller.get().engine.messenger;
    }

    /** Installs an app with one launcher activity. */
    public void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher activity carries the same label as the app.
        launcher(new ComponentName(packageName, packageName + ".Main")).nonLocalizedLabel = label;
    }

    public ActivityInfo launcher(ComponentName activity) {
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        return info;
    }

    public void run(String line) throws Exception {
        // At most four words, so the fourth keeps the JSON argument whole: call ch m {"a": 1}
        // gives call, ch, m and {"a": 1}.
        String[] word = line.trim().split("\\s+", 4);
        switch (word[0]) {
            case "call":
                // A call without an argument passes null.
                dart.call(word[1], word[2], word.length > 3 ? word[3] : null);
                break;
            case "listen":
                dart.listen(word[1]);
                break;
            case "cancel":
                dart.cancel(word[1]);
                break;
            case "link":
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(word[1])));
                break;
            case "permission":
                // ok clears the prepare intent, marking consent granted, before the pending
                // consent activity is answered with OK or CANCELED.
                boolean ok = word[1].equals("ok");
                if (ok) {
                    ShadowVpnService.setPrepareResult(null);
                }
                Intent asked = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
                shadowOf(controller.get()).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                break;
            case "service":
                running(word[1].equals("run"));
                break;
            case "wait":
                // The wait is added to the 100 ms that follows every command.
                idle(Long.parseLong(word[1]));
                break;
            default:
                throw new IllegalArgumentException("Unknown action: " + line);
        }
        // Lets posted main-thread work run before the next command.
        idle(100);
    }

    /** Runs the service that the app asked to start, as Android would, or stops it. */
    public void running(boolean run) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, RalsavoVPNService.class);
        // Running-service queries see the service only while it runs.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(run ? List.of(info) : Collections.emptyList());
        if (run) {
            // Builds the service from the intent the app last started and sends one start command
            // with start id 1.
            service = Robolectric.buildService(RalsavoVPNService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        } else {
            // Stopping needs an earlier run, which set service.
            service.destroy();
        }
    }

    /** A plugin of the test's own on a new messenger, attached to no activity. */
    public app.ralsavo.FlutterRalsavoPlugin bare() {
        // Later run lines reach this plugin's messenger instead of the activity's.
        dart = new Messenger();
        app.ralsavo.FlutterRalsavoPlugin plugin = new app.ralsavo.FlutterRalsavoPlugin();
        plugin.onAttachedToEngine(app, dart);
        return plugin;
    }

    /** Lets the main thread run for ms milliseconds. */
    public void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Idles at least once even for 0 ms, sleeping 5 ms between passes so other threads
        // progress.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to ten seconds for the Dart side to receive a line that starts with prefix. */
    public String await(String prefix) throws InterruptedException {
        // A thousand rounds of at least 10 ms idling give the ten-second limit.
        for (int i = 0; i < 1000; i++) {
            synchronized (dart.received) {
                for (String line : dart.received) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            }
            idle(10);
        }
        // The message lists everything received, to show what came instead.
        throw new AssertionError("Dart did not receive " + prefix + " but " + dart.received);
    }
}
