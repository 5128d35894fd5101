/*
 * Supplies the app-private shared preferences file ralsavo_settings through the plugin's static
 * application context, which must be set before invoke runs.
 */
package settings;

import android.content.Context;

import app.ralsavo.FlutterRalsavoPlugin;

import kotlin.jvm.functions.Function0;

/**
 * Kind 5 makes the app's settings preferences from the application context.
 */
public final class PreferenceStoreFactory implements Function0<Object> {
    public final int kind;

    public PreferenceStoreFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return FlutterRalsavoPlugin.applicationContext.getSharedPreferences("ralsavo_settings", Context.MODE_PRIVATE);
    }
}
