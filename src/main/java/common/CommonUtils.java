/*
 * Small helpers: one rethrows a failed Result, the other stores the config link that
 * RalsavoVPNService reads when it starts.
 */
package common;

import android.content.SharedPreferences;

import app.proxy.AppProxySettings;

import kotlin.ResultKt;

public final class CommonUtils {
    /** Throws the failure that a failed kotlin.Result holds. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** Stores the VPN config in the app's settings; true when it was written. */
    public static boolean saveConfig(String config) {
        // Uses commit rather than apply, so the call blocks until the write finishes and returns
        // its outcome.
        return ((SharedPreferences) AppProxySettings.preferenceStore.getValue()).edit().putString("config", config).commit();
    }
}
