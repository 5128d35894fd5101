package app.ralsavo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.CommonUtils;

/**
 * Lists installed apps for the caller, leaving out this app and every package whose name starts
 * with "com.android.". Each app becomes a map of packageName, appName and isSystemApp. The reply
 * is always posted to the main looper, success or error.
 */
public final class InstalledAppsLoader extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final FlutterRalsavoPlugin plugin;
    public final results.ReplyResult result;

    public InstalledAppsLoader(FlutterRalsavoPlugin plugin, results.ReplyResult result, continuations.ContinuationHandle continuation) {
        super(2, continuation);
        this.plugin = plugin;
        this.result = result;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((InstalledAppsLoader) create((continuations.ContinuationHandle) continuation, coroutineScope)).execute(core.UnitValue.INSTANCE);
    }

    @Override
    public final continuations.ContinuationHandle create(continuations.ContinuationHandle continuation, Object value) {
        return new InstalledAppsLoader(this.plugin, this.result, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        try {
            Context context = this.plugin.context;
            if (context == null) {
                checks.Checks.throwUninitialized("context");
                throw null;
            }
            PackageManager packageManager = context.getPackageManager();
            // 128 requests meta-data
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(128);
            checks.Checks.checkNotNull(installedApplications, "getInstalledApplications(...)");
            ArrayList otherApps = new ArrayList();
            for (Object app : installedApplications) {
                // Drops this app's own package so it never appears in its own list.
                if (!checks.Checks.areEqual(((ApplicationInfo) app).packageName, this.plugin.context.getPackageName())) {
                    otherApps.add(app);
                }
            }
            ArrayList userApps = new ArrayList();
            for (Object app : otherApps) {
                // This is a name-prefix filter only; system apps outside "com.android." still
                // pass, flagged through isSystemApp.
                if (!((ApplicationInfo) app).packageName.startsWith("com.android.")) {
                    userApps.add(app);
                }
            }
            // Initial capacity is taken from the filtered list, so it holds one map per remaining
            // app.
            ArrayList appMaps = new ArrayList(collections.IterableUtils.sizeOrDefault(userApps));
            Iterator it = userApps.iterator();
            while (it.hasNext()) {
                ApplicationInfo applicationInfo = (ApplicationInfo) it.next();
                // The try is per app, so one app whose label cannot be read does not lose the
                // whole list.
                try {
                    String label = packageManager.getApplicationLabel(applicationInfo).toString();
                    String packageName = applicationInfo.packageName;
                    // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
                    boolean isSystemApp = (applicationInfo.flags & 1) != 0;
                    appMaps.add(collections.MapUtils.mapOf(new core.Pair("packageName", packageName), new core.Pair("appName", label), new core.Pair("isSystemApp", Boolean.valueOf(isSystemApp))));
                } catch (Exception unused) {
                    // Without a label the package name is used as the app name
                    String packageName = applicationInfo.packageName;
                    appMaps.add(collections.MapUtils.mapOf(new core.Pair("packageName", packageName), new core.Pair("appName", packageName), new core.Pair("isSystemApp", Boolean.valueOf((applicationInfo.flags & 1) != 0))));
                }
            }
            // The order of the reply is set entirely by the comparator.
            List sortedApps = collections.ListUtils.sortedWith(appMaps, new callbacks.SortComparator(3));
            // Flutter method results must be sent on the main thread, so the sorted list is posted
            // there.
            new Handler(Looper.getMainLooper()).post(new callbacks.ResultPoster(this.result, sortedApps, 1));
        } catch (Exception e) {
            // Any failure, including a missing context, is reported as an error on the main thread
            // instead of escaping the coroutine.
            new Handler(Looper.getMainLooper()).post(new tasks.TaskRunnable(14, this.result, e));
        }
        return core.UnitValue.INSTANCE;
    }
}
