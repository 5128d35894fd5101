/*
 * Reports, as a Boolean, whether any running service visible through ActivityManager has a class
 * name containing BoxService or VPNService. invoke makes a copy bound to the continuation and runs
 * execute, which scans the running-service list once and returns on the first match.
 */
package app.ralsavo;

import android.app.ActivityManager;

import java.util.Iterator;
import java.util.List;

import common.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceRunningChecker extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final ActivityManager activityManager;

    public ServiceRunningChecker(ActivityManager activityManager, Continuation continuation) {
        super(2, continuation);
        this.activityManager = activityManager;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((ServiceRunningChecker) create((Continuation) continuation, coroutineScope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new ServiceRunningChecker(this.activityManager, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        // Integer.MAX_VALUE asks for every entry without a cap; on recent Android versions the
        // list covers only the caller's own services.
        List<ActivityManager.RunningServiceInfo> runningServices = this.activityManager.getRunningServices(Integer.MAX_VALUE);
        Intrinsics.checkNotNullExpressionValue(runningServices, "getRunningServices(...)");
        // An empty list gives FALSE, the same answer the loop would reach.
        if (runningServices.isEmpty()) {
            return Boolean.FALSE;
        }
        Iterator<ActivityManager.RunningServiceInfo> it = runningServices.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningServiceInfo info = it.next();
            String className = info.service.getClassName().toString();
            Intrinsics.checkNotNullExpressionValue(className, "getClassName(...)");
            // contains is case-sensitive, so a class named x.BoxService matches, but x.boxservice
            // or x.VpnService does not.
            if (className.contains("BoxService")) {
                return Boolean.TRUE;
            }
            String className2 = info.service.getClassName().toString();
            Intrinsics.checkNotNullExpressionValue(className2, "getClassName(...)");
            if (className2.contains("VPNService")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
