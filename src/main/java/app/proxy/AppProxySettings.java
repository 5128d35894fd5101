/*
 * Keeps the per-app proxy list as a JSON array string under per_app_proxy_list in lazily created
 * SharedPreferences. getPerAppProxyList parses that string back into a list. setPerAppProxyList
 * serializes a list and writes it asynchronously with apply. The class also exposes the fixed
 * enabled and vpnLabel values, set at class load.
 */
package app.proxy;

import settings.PreferenceStoreFactory;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

public abstract class AppProxySettings {
    public static final Lazy preferenceStore;

    public static final boolean enabled;

    public static final String vpnLabel;

    static {
        PreferenceStoreFactory factory = new PreferenceStoreFactory(5);
        // The factory builds the store on the first getValue call, not at class load.
        preferenceStore = LazyKt.lazy(factory);
        vpnLabel = "vpn";
        enabled = true;
    }

    public static List<String> getPerAppProxyList() {
        SharedPreferences preferences = (SharedPreferences) preferenceStore.getValue();
        // A missing key yields "[]", so an unset list reads as empty.
        String jsonString = preferences.getString("per_app_proxy_list", "[]");

        try {
            JSONArray jsonArray = new JSONArray(jsonString != null ? jsonString : "[]");
            int size = jsonArray.length();
            ArrayList<String> list = new ArrayList<>(size);
            int i = 0;
            while (i < size) {
                list.add(jsonArray.getString(i));
                i++;
            }
            return list;
        } catch (Exception e) {
            // Any parse failure, such as malformed JSON, is logged and gives an empty list rather
            // than a partial one.
            Log.e("Settings", "Error parsing app list", e);
            return CollectionsKt.emptyList();
        }
    }

    public static void setPerAppProxyList(List<String> list) {
        JSONArray jsonArray = new JSONArray();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            // Elements keep the list's iteration order. A null list throws before anything is
            // written.
            jsonArray.put(it.next());
        }
        ((SharedPreferences) preferenceStore.getValue()).edit()
            .putString("per_app_proxy_list", jsonArray.toString())
            .apply();
    }
}
