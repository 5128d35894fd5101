/*
 * Checks whether the user must grant VPN consent and, if so, opens the system consent screen from
 * the plugin's activity. execute returns TRUE only when that screen was started. It returns FALSE
 * when consent already exists, when no activity is attached, or when anything throws. It never
 * answers result itself and leaves it stored in plugin.pendingVpnResult.
 */
package app.ralsavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class VpnPermissionRequester extends suspending.SuspendBlock implements functions.BinaryFunction {
    /**
     * Holds the value passed to create; execute does not read it.
     */
    public Object coroutineScope;
    public final FlutterRalsavoPlugin plugin;
    public final messaging.MethodResult result;

    public VpnPermissionRequester(FlutterRalsavoPlugin plugin, messaging.MethodResult result, Continuation continuation) {
        super(2, continuation);
        this.plugin = plugin;
        this.result = result;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((VpnPermissionRequester) create((Continuation) continuation, coroutineScope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        VpnPermissionRequester vpnPermissionRequester = new VpnPermissionRequester(this.plugin, this.result, continuation);
        vpnPermissionRequester.coroutineScope = value;
        return vpnPermissionRequester;
    }

    @Override
    public final Object execute(Object previousResult) {
        boolean requested = false;
        CommonUtils.throwOnFailure(previousResult);
        try {
            Log.e("FlutterRalsavoPlugin", "Preparing VPN service");
            Context context = this.plugin.context;
            // Because this check is inside the try, a missing context is caught below, logged, and
            // ends as FALSE.
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            // VpnService.prepare returns an Intent when consent is still needed and null when this
            // app is already the allowed VPN.
            Intent prepareIntent = VpnService.prepare(context);
            if (prepareIntent != null) {
                Log.e("FlutterRalsavoPlugin", "VPN preparation returned an intent, need permission");
                Activity activity = this.plugin.activity;
                if (activity != null) {
                    Log.e("FlutterRalsavoPlugin", "Starting VPN permission request activity");
                    // Assigning before launching puts the result in place before the consent
                    // screen can finish; it also overwrites any result left by an earlier request.
                    this.plugin.pendingVpnResult = this.result;
                    activity.startActivityForResult(prepareIntent, this.plugin.vpnRequestCode);
                    requested = true;
                } else {
                    Log.e("FlutterRalsavoPlugin", "Activity unavailable for permission request");
                }
            } else {
                Log.e("FlutterRalsavoPlugin", "VPN preparation returned null, permission already granted");
            }
        } catch (Exception e) {
            Log.e("FlutterRalsavoPlugin", "Error preparing VPN: " + e.getMessage(), e);
            e.getMessage();
        }
        return Boolean.valueOf(requested);
    }
}
