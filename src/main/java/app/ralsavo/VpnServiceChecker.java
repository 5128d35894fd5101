package app.ralsavo;

import android.app.ActivityManager;

import java.util.Iterator;
import java.util.List;

import common.CommonUtils;

/**
 * Returns TRUE if any running service's class name contains "BoxService" or "VPNService", and
 * FALSE otherwise. It also returns FALSE when nothing is running. On Android 8.0 and later the
 * list holds only this app's own services.
 */
public final class VpnServiceChecker extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final ActivityManager activityManager;

    public VpnServiceChecker(ActivityManager activityManager, continuations.ContinuationHandle continuation) {
        super(2, continuation);
        this.activityManager = activityManager;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((VpnServiceChecker) create((continuations.ContinuationHandle) continuation, coroutineScope)).execute(core.UnitValue.INSTANCE);
    }

    @Override
    public final continuations.ContinuationHandle create(continuations.ContinuationHandle continuation, Object value) {
        return new VpnServiceChecker(this.activityManager, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        // Integer.MAX_VALUE asks for the full list, so no match is missed to a cap.
        List<ActivityManager.RunningServiceInfo> runningServices = this.activityManager.getRunningServices(Integer.MAX_VALUE);
        checks.Checks.checkNotNull(runningServices, "getRunningServices(...)");
        if (!runningServices.isEmpty()) {
            Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningServiceInfo info = it.next();
                String className = info.service.getClassName().toString();
                checks.Checks.checkNotNull(className, "getClassName(...)");
                if (strings.StringUtils.contains(className, "BoxService")) {
                    return Boolean.TRUE;
                }
                // The class name is read again for the second pattern, so each check stands on its
                // own.
                String className2 = info.service.getClassName().toString();
                checks.Checks.checkNotNull(className2, "getClassName(...)");
                if (strings.StringUtils.contains(className2, "VPNService")) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}
