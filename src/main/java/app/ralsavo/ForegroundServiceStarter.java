/*
 * Asks Android to start the service described by serviceIntent as a foreground service, from
 * inside a coroutine block. invoke makes a copy bound to the given continuation and runs execute,
 * which needs plugin.context to have been set first.
 */
package app.ralsavo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ForegroundServiceStarter extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final FlutterRalsavoPlugin plugin;
    public final Intent serviceIntent;

    public ForegroundServiceStarter(FlutterRalsavoPlugin plugin, Intent serviceIntent, Continuation continuation) {
        super(2, continuation);
        this.plugin = plugin;
        this.serviceIntent = serviceIntent;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((ForegroundServiceStarter) create((Continuation) continuation, coroutineScope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new ForegroundServiceStarter(this.plugin, this.serviceIntent, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        Log.e("FlutterRalsavoPlugin", "Starting foreground service");
        Context context = this.plugin.context;
        if (context != null) {
            // ContextCompat uses startForegroundService on Android 8.0 and later and plain
            // startService before that; the started service is then expected by Android to call
            // startForeground within a short time.
            ContextCompat.startForegroundService(context, this.serviceIntent);
            Log.e("FlutterRalsavoPlugin", "Service start request sent");
            return Unit.INSTANCE;
        }
        // A null context means the plugin's context was never set; this call throws
        // UninitializedPropertyAccessException, so the throw below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }
}
