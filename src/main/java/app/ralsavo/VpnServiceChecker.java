/*
 * Answers, as a Boolean, whether a running service whose class name contains BoxService or
 * VPNService is visible through ActivityManager. It uses the same match as ServiceRunningChecker
 * but has a single FALSE exit after the scan. invoke makes a copy bound to the continuation and
 * runs execute.
 */
package app.ralsavo;

import android.app.ActivityManager;

import java.util.Iterator;
import java.util.List;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class VpnServiceChecker extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final ActivityManager activityManager;

    public VpnServiceChecker(ActivityManager activityManager, Continuation continuation) {
        super(2, continuation);
        this.activityManager = activityManager;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((VpnServiceChecker) create((Continuation) continuation, coroutineScope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new VpnServiceChecker(this.activityManager, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        // The whole list is requested with Integer.MAX_VALUE; on recent Android versions only the
        // caller's own services appear in it, so other apps' services are not seen.
        List<ActivityManager.RunningServiceInfo> runningServices = this.activityManager.getRunningServices(Integer.MAX_VALUE);
        Intrinsics.checkNotNullExpressionValue(runningServices, "getRunningServices(...)");
        if (!runningServices.isEmpty()) {
            Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningServiceInfo info = it.next();
                String className = info.service.getClassName().toString();
                Intrinsics.checkNotNullExpressionValue(className, "getClassName(...)");
                // The first service matching either substring ends the scan with TRUE; matching is
                // case-sensitive, so x.VPNService matches and x.VpnService does not.
                if (className.contains("BoxService")) {
                    return Boolean.TRUE;
                }
                String className2 = info.service.getClassName().toString();
                Intrinsics.checkNotNullExpressionValue(className2, "getClassName(...)");
                if (className2.contains("VPNService")) {
                    return Boolean.TRUE;
                }
            }
        }
        // Reached for an empty list as well as for a scan that finds no match.
        return Boolean.FALSE;
    }
}
