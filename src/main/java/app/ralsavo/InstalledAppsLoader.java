/*
 * Builds the list of installed apps for the caller and delivers it through the reply result on the
 * main thread. It leaves out this app and any package whose name starts with com.android. execute
 * queries PackageManager, filters in two passes, and turns each remaining app into a map with
 * packageName, appName and isSystemApp. It then sorts by appName and posts a ResultPoster. Any
 * exception along the way is instead posted to the main looper together with the result and the
 * error.
 */
package app.ralsavo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import common.CommonUtils;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class InstalledAppsLoader extends suspending.SuspendBlock implements functions.BinaryFunction {
    public final FlutterRalsavoPlugin plugin;
    public final results.ReplyResult result;

    public InstalledAppsLoader(FlutterRalsavoPlugin plugin, results.ReplyResult result, Continuation continuation) {
        super(2, continuation);
        this.plugin = plugin;
        this.result = result;
    }

    @Override // functions.BinaryFunction
    public final Object invoke(Object scope, Object continuation) {
        coroutinecore.Scope coroutineScope = (coroutinecore.Scope) scope;
        return ((InstalledAppsLoader) create((Continuation) continuation, coroutineScope)).execute(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new InstalledAppsLoader(this.plugin, this.result, continuation);
    }

    @Override
    public final Object execute(Object previousResult) {
        CommonUtils.throwOnFailure(previousResult);
        try {
            Context context = this.plugin.context;
            // The context null check sits inside the try, so a context that was never set ends on
            // the error path instead of escaping execute.
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            Intrinsics.checkNotNullExpressionValue(installedApplications, "getInstalledApplications(...)");
            ArrayList<ApplicationInfo> otherApps = new ArrayList<>();
            for (ApplicationInfo app : installedApplications) {
                if (!Intrinsics.areEqual(app.packageName, this.plugin.context.getPackageName())) {
                    otherApps.add(app);
                }
            }
            ArrayList<ApplicationInfo> userApps = new ArrayList<>();
            for (ApplicationInfo app : otherApps) {
                // The prefix test is case-sensitive and looks only at the package name; for
                // example, com.android.settings is dropped, while other apps flagged as system
                // remain and are reported with isSystemApp true.
                if (!app.packageName.startsWith("com.android.")) {
                    userApps.add(app);
                }
            }
            ArrayList<Map> appMaps = new ArrayList<>(userApps.size());
            for (ApplicationInfo applicationInfo : userApps) {
                try {
                    String label = packageManager.getApplicationLabel(applicationInfo).toString();
                    String packageName = applicationInfo.packageName;
                    // isSystemApp is true whenever the FLAG_SYSTEM bit is set in flags, whatever
                    // the other bits are.
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    appMaps.add(MapsKt.mapOf(new Pair("packageName", packageName), new Pair("appName", label), new Pair("isSystemApp", isSystemApp)));
                } catch (Exception unused) {
                    // Without a label the package name is used as the app name
                    String packageName = applicationInfo.packageName;
                    appMaps.add(MapsKt.mapOf(new Pair("packageName", packageName), new Pair("appName", packageName), new Pair("isSystemApp", (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)));
                }
            }
            // Sorting ignores case, so appName values "alarm", "Maps" and "notes" come out in that
            // order, instead of "Maps" first as a plain string compare would give.
            List sortedApps = CollectionsKt.sortedWith(appMaps, Comparator.comparing((Map app) -> (String) app.get("appName"), String.CASE_INSENSITIVE_ORDER));
            // The reply is handed to the main looper instead of being sent from whatever thread
            // runs execute.
            new Handler(Looper.getMainLooper()).post(new callbacks.ResultPoster(this.result, sortedApps, 1));
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new tasks.TaskRunnable(14, this.result, e));
        }
        return Unit.INSTANCE;
    }
}
