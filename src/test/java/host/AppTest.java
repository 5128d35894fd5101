/*
 * Drives the whole app under Robolectric through the Start harness: commands go in as text lines,
 * and assertions match the lines that the fake Dart messenger receives. The tests cover saving the
 * config and a failed commit, service start and stop with status events, log replay to a new
 * listener, VPN permission, app lists, the per-app proxy list and auth deep links.
 */
package host;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import app.proxy.AppProxySettings;

import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    final Start s = new Start();

    /**
     * After call and the channel, the rest is the method name and its JSON argument, a VLESS link
     * to loopback port 9.
     */
    static final String LINK = "saveConfig {\"config\":\"vless://6f3c9a4e-1b2d-4c5e-8f70-9a1b2c3d4e5f@127.0.0.1:9\"}";

    @Before
    public void launch() throws Exception {
        s.launch();
    }

    @Test
    public void savesConfigOrAnswersFailure() throws Exception {
        s.run("call flutter_ralsavo saveConfig {\"config\":\"vless://a@b:1\"}");
        assertEquals("reply flutter_ralsavo saveConfig true", s.await("reply"));
        SharedPreferences preferences = (SharedPreferences) AppProxySettings.preferenceStore.getValue();
        assertEquals("vless://a@b:1", preferences.getString("config", null));
        // commit answers false and every other editor method returns the editor, so chained puts
        // still work.
        SharedPreferences.Editor editor = (SharedPreferences.Editor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SharedPreferences.Editor.class}, (proxy, method, args) -> method.getName().equals("commit") ? false : proxy);
        // Swaps the lazy store's value for preferences that hand out that editor, so saving fails.
        ReflectionHelpers.setField(AppProxySettings.preferenceStore, "_value", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SharedPreferences.class}, (proxy, method, args) -> editor));
        try {
            s.run("call flutter_ralsavo saveConfig {\"config\":\"c\"}");
            assertEquals("error flutter_ralsavo saveConfig CONFIG_SAVE_FAILED Failed to save configuration", s.await("error"));
        } finally {
            // Puts the real preferences back even when the assertion fails.
            ReflectionHelpers.setField(AppProxySettings.preferenceStore, "_value", preferences);
        }
    }

    @Test
    public void serviceRunsXrayAndReportsStatus() throws Exception {
        s.run("listen flutter_ralsavo/status");
        // A new status listener is first sent the current state.
        s.await("event flutter_ralsavo/status Stopped");
        s.run("call flutter_ralsavo " + LINK);
        s.run("call flutter_ralsavo startService");
        // Starts the service the app asked for, as Android would.
        s.run("service run");
        s.await("event flutter_ralsavo/status Starting");
        s.await("event flutter_ralsavo/status Started");
        assertEquals(10807, xrayruntime.XrayRuntime.getActiveConfig().getSocksPort());
        s.run("call flutter_ralsavo isServiceRunning");
        assertEquals("reply flutter_ralsavo isServiceRunning true", s.await("reply flutter_ralsavo isServiceRunning"));
        // Cleared so the next check sees only what stopping sends.
        s.dart.received.clear();
        s.run("service stop");
        assertEquals("[event flutter_ralsavo/status Stopped]", s.dart.received.toString());
        assertEquals(null, xrayruntime.XrayRuntime.getActiveConfig());
    }

    @Test
    public void logLinesReachTheListener() throws Exception {
        s.run("call flutter_ralsavo " + LINK);
        s.run("listen flutter_ralsavo/logs");
        s.run("call flutter_ralsavo startService");
        s.run("service run");
        // Keeps the first log event whose text begins with 20.
        String started = s.await("event flutter_ralsavo/logs 20");
        s.run("cancel flutter_ralsavo/logs");
        s.dart.received.clear();
        s.run("listen flutter_ralsavo/logs");
        // A new listener is sent the buffered lines again, from that same first line.
        assertEquals(started, s.await("event"));
        s.run("service stop");
    }

    @Test
    public void vpnPermissionComesFromTheDialogOrAtOnce() throws Exception {
        s.run("call flutter_ralsavo requestVpnPermission");
        // Cancelling the consent dialog answers false.
        s.run("permission cancel");
        s.run("call flutter_ralsavo requestVpnPermission");
        // Consent granted clears the prepare intent, so the third request is answered true with no
        // dialog.
        s.run("permission ok");
        s.run("call flutter_ralsavo requestVpnPermission");
        assertEquals("[reply flutter_ralsavo requestVpnPermission false, reply flutter_ralsavo requestVpnPermission true, "
                + "reply flutter_ralsavo requestVpnPermission true]", s.dart.received.toString());
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(new Intent());
        s.bare();
        s.run("call flutter_ralsavo requestVpnPermission");
        // With consent needed again and a plugin attached to no activity, the request answers
        // false.
        assertEquals("reply flutter_ralsavo requestVpnPermission false", s.await("reply"));
    }

    @Test
    public void installedAppsAndTheirErrors() throws Exception {
        s.run("call flutter_ralsavo getInstalledApps");
        assertEquals("reply flutter_ralsavo getInstalledApps [{\"packageName\":\"org.example.browser\",\"appName\":\"Browser\",\"isSystemApp\":false},"
                + "{\"packageName\":\"org.example.maps\",\"appName\":\"maps\",\"isSystemApp\":true}]", s.await("reply"));
        // With the context cleared, the call fails and the exception message comes back as the
        // error.
        s.bare().context = null;
        s.run("call flutter_ralsavo getInstalledApps");
        assertEquals("error flutter_ralsavo getInstalledApps ERROR lateinit property context has not been initialized", s.await("error"));
    }

    @Test
    public void perAppListPersists() throws Exception {
        s.run("call flutter_ralsavo setPerAppProxyList {\"apps\":[\"org.example.maps\"]}");
        s.run("call flutter_ralsavo getPerAppProxyList");
        assertEquals("reply flutter_ralsavo getPerAppProxyList [\"org.example.maps\"]", s.await("reply flutter_ralsavo getPerAppProxyList"));
        ((SharedPreferences) AppProxySettings.preferenceStore.getValue()).edit().clear().commit();
        // Clearing the store empties the list.
        assertEquals(0, AppProxySettings.getPerAppProxyList().size());
    }

    @Test
    public void deepLinkSendsTheSession() throws Exception {
        s.run("link evriria://auth/p1?session_id=q1");
        s.run("link evriria://auth?session_id=q_2-x");
        s.run("link evriria://auth/a%20b");
        s.run("link evriria://auth/" + "a".repeat(129));
        s.run("call com.evriria.evriria_app/app getAuthLink");
        // Ids come from the path or the session_id query; the encoded space and the 129-character
        // id send nothing, and getAuthLink answers the last accepted id.
        assertEquals("[call com.evriria.evriria_app/app authLink p1, call com.evriria.evriria_app/app authLink q_2-x, "
                + "reply com.evriria.evriria_app/app getAuthLink q_2-x]", s.dart.received.toString());
    }

    @Test
    public void launcherAppsOnePerPackageByTitle() throws Exception {
        // A blank label falls back to the package name.
        s.install("org.example.blank", " ", 0);
        // A second launcher activity in maps still leaves one entry for that package.
        s.launcher(new ComponentName("org.example.maps", "org.example.maps.Second"));
        s.run("call com.evriria.evriria_app/app getLauncherApps {\"includeIcons\":true}");
        JSONArray apps = new JSONArray(s.await("reply").split(" ", 4)[3]);
        String titles = "";
        for (int i = 0; i < apps.length(); i++) {
            titles += apps.getJSONObject(i).getString("title") + ",";
        }
        // Titles sort without regard to case.
        assertEquals("Browser,evriria,maps,org.example.blank,Settings,", titles);
        byte[] png = Base64.decode(apps.getJSONObject(0).getString("iconBase64"), 0);
        // Bytes 1 to 3 of a PNG file's signature spell PNG, so the first icon is PNG data.
        assertEquals("PNG", new String(png, 1, 3));
    }
}
