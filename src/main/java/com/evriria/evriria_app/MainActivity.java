/*
 * Serves a Flutter UI over a method channel with two answers: the device's launcher apps, and an
 * auth session id taken from evriria deep links. App queries run on one background thread, and
 * their replies are posted back on the UI thread. A link that arrives at launch is read from the
 * activity intent when it is asked for. A later link comes through onNewIntent, is stored in
 * pendingAuthLink and is pushed to Flutter once configureFlutterEngine has created the channel.
 */
package com.evriria.evriria_app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import embedding.FlutterActivity;
import embedding.FlutterEngine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import messaging.MethodChannel;

public final class MainActivity extends FlutterActivity {

    /**
     * Regex.matches checks the whole string, so only 1 to 128 letters, digits, underscores or
     * hyphens pass; anything longer or with other characters gives null.
     */
    public static final Regex authValidator = new Regex("[A-Za-z0-9_-]{1,128}");
    public MethodChannel channel;
    public String pendingAuthLink;
    /**
     * A single thread runs launcher queries one at a time off the UI thread; onDestroy shuts it
     * down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Accepts evriria://auth/<session> or evriria://auth?session_id=<session>
    public static String extractAuthSession(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        String sessionId = null;
        if (uri != null) {
            if (Intrinsics.areEqual(uri.getScheme(), "evriria") && Intrinsics.areEqual(uri.getHost(), "auth")) {
                List<String> pathSegments = uri.getPathSegments();
                Intrinsics.checkNotNullExpressionValue(pathSegments, "getPathSegments(...)");
                sessionId = pathSegments.isEmpty() ? null : pathSegments.get(0);
                if (sessionId == null) {
                    sessionId = uri.getQueryParameter("session_id");
                }
            }
        }
        if (sessionId == null) {
            return null;
        } else {
            return authValidator.matches(sessionId) ? sessionId : null;
        }
    }

    public final List queryLauncherApps(boolean includeIcons) {
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER");
        Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
        Intrinsics.checkNotNull(packageManager);
        // On API 33 and up, the ResolveInfoFlags overload is used; older releases take plain int
        // flags.
        List<ResolveInfo> result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
                : packageManager.queryIntentActivities(intent, 0);
        Intrinsics.checkNotNull(result);
        ArrayList<Map> apps = new ArrayList<>();

        for (ResolveInfo resolveInfo : result) {
            ActivityInfo info = resolveInfo.activityInfo;
            Map map = null;
            if (info != null) {
                String packageName = info.packageName;
                if (packageName != null) {
                    CharSequence charSequence = resolveInfo.loadLabel(packageManager);
                    String title = charSequence != null
                            ? StringsKt.trim(charSequence).toString()
                            : null;
                    if (title == null) {
                        title = "";
                    }

                    // A missing or blank label, after trimming, falls back to the package name, so
                    // the title is never empty.
                    if (title.length() == 0) {
                        title = packageName;
                    }

                    String iconBase64 = "";

                    // Any exception while rendering the icon leaves iconBase64 as an empty string
                    // instead of dropping the app.
                    try {
                        if (includeIcons) {
                            Drawable drawable = resolveInfo.loadIcon(packageManager);
                            if (drawable != null) {
                                // Converts 48dp to pixels: at density 2.0 this is 96, and the
                                // result is never below 48.
                                int density = (int)(48 * this.getResources().getDisplayMetrics().density);
                                int size = density >= 48 ? density : 48;
                                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
                                Canvas canvas = new Canvas(bitmap);
                                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                drawable.draw(canvas);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // PNG is lossless, so Bitmap.compress ignores the quality value
                                // 92.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 92, stream);
                                iconBase64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                                Intrinsics.checkNotNull(iconBase64);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // processName and path both carry the package name; processName is the key
                    // used for de-duplication below.
                    map = MapsKt.mapOf(new Pair("title", title),
                            new Pair("processName", packageName), new Pair("path", packageName),
                            new Pair("iconBase64", iconBase64));
                }
            }

            if (map != null) {
                apps.add(map);
            }
        }

        // Keep only the first entry per package
        HashSet<Object> seen = new HashSet<>();
        ArrayList<Map> distinct = new ArrayList<>();

        for (Map app : apps) {
            // HashSet.add returns false for a repeat, so a package with several launcher
            // activities keeps only its first one in query order.
            if (seen.add(app.get("processName"))) {
                distinct.add(app);
            }
        }

        // Titles are compared ignoring case, so "apple" sorts before "Banana".
        return CollectionsKt.sortedWith(distinct, Comparator.comparing((Map app) -> (String) app.get("title"), String.CASE_INSENSITIVE_ORDER));
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        this.channel = new MethodChannel(engine.messenger, "com.evriria.evriria_app/app");
        this.channel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getLauncherApps":
                    // A missing or non-boolean argument counts as false.
                    boolean includeIcons = Boolean.TRUE.equals(call.argument("includeIcons"));
                    this.executor.execute(() -> {
                        List apps = queryLauncherApps(includeIcons);
                        // The reply is posted back to the UI thread because the channel result is
                        // answered there.
                        this.runOnUiThread(() -> result.success(apps));
                    });
                    break;
                case "getAuthLink":
                    // A link stored by onNewIntent takes priority over the launch intent.
                    // pendingAuthLink is never cleared, so the same value keeps coming back.
                    result.success(this.pendingAuthLink != null ? this.pendingAuthLink : extractAuthSession(this.getIntent()));
                    break;
                default:
                    result.notImplemented();
            }
        });
        engine.add(new app.ralsavo.FlutterRalsavoPlugin());
    }

    @Override
    public final void onDestroy() {
        // shutdownNow stops the worker and discards queued queries before the activity is torn
        // down.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");

        super.onNewIntent(intent);
        // Replacing the intent means the getAuthLink fallback reads the newest intent.
        this.setIntent(intent);
        String authLink = extractAuthSession(intent);
        if (authLink != null) {
            this.pendingAuthLink = authLink;
            // Before configureFlutterEngine runs, the channel is null; the link is then only kept
            // in pendingAuthLink for a later getAuthLink call.
            if (this.channel != null) {
                this.channel.invokeMethod("authLink", authLink, null);
            }
        }
    }


}
