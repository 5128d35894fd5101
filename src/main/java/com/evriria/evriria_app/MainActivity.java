package com.evriria.evriria_app;

import B1.b_2;

import F0.c_2;

import I1.d;

import T1.r_2;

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

import f2.f_2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import q2.h;

import u2.e_2;
import u2.m_2;

public final class MainActivity extends d {

    public static final e_2 authValidator = new e_2("[A-Za-z0-9_-]{1,128}");
    public r_2 channel;
    public String pendingAuthLink;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Accepts evriria://auth/<session> or evriria://auth?session_id=<session>
    public static String extractAuthSession(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        String val = null;
        String sessionId = null;
        if (uri != null) {
            if (h.a(uri.getScheme(), "evriria") && h.a(uri.getHost(), "auth")) {
                List pathSegments = uri.getPathSegments();
                h.d(pathSegments, "getPathSegments(...)");
                // A path segment wins over session_id. The query parameter is read only when the
                // path has no segments.
                sessionId = (String) (pathSegments.isEmpty() ? null : pathSegments.get(0));
                if (sessionId == null) {
                    sessionId = uri.getQueryParameter("session_id");
                }
            }

            val = sessionId;
        }
        if (val == null) {
            return null;
        } else {
            // The whole session value must match the authValidator pattern, since matches() is
            // used rather than find(); anything else yields null, so no unchecked value leaves
            // this method.
            return authValidator.f.matcher(val).matches() ? val : null;
        }
    }

    public final List queryLauncherApps(boolean includeIcons) {
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN")
                .addCategory("android.intent.category.LAUNCHER");
        h.d(intent, "addCategory(...)");
        PackageManager pm = packageManager;
        h.b(pm);
        // API 33 and up use the other queryIntentActivities overload.
        List result = Build.VERSION.SDK_INT >= 33
                ? pm.queryIntentActivities(intent, b_2.g())
                : pm.queryIntentActivities(intent, 0);
        h.b(result);
        ArrayList apps = new ArrayList<>();
        Iterator resultIterator = ((Iterable) result).iterator();

        while (resultIterator.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) resultIterator.next();
            ActivityInfo info = resolveInfo.activityInfo;
            Map map = null;
            if (info != null) {
                String packageName = info.packageName;
                if (packageName != null) {
                    CharSequence charSequence = resolveInfo.loadLabel(packageManager);
                    String title = charSequence != null
                            ? m_2.Y(charSequence.toString()).toString()
                            : null;
                    if (title == null) {
                        title = "";
                    }

                    // A blank label falls back to the package name, so the title is never empty.
                    if (title.length() == 0) {
                        title = packageName;
                    }

                    // The iconBase64 key is always present. Its value stays empty when icons are
                    // not requested, the drawable is null, or rendering throws.
                    Object icon = "iconBase64";
                    Object iconBase64 = new String();

                    try {
                        if (includeIcons) {
                            Drawable drawable = resolveInfo.loadIcon(packageManager);
                            if (drawable != null) {
                                int size = 48;
                                // The icon is 48 dp in pixels with a floor of 48. For example,
                                // density 2.75 gives 132 px, while 0.75 gives 36 and is raised to
                                // 48.
                                int density = (int)(48 * this.getResources().getDisplayMetrics().density);
                                size = density >= 48 ? density : 48;
                                Bitmap created = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                                h.d(created, "createBitmap(...)");
                                Bitmap bitmap = created;
                                Canvas canvas = new Canvas(bitmap);
                                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                drawable.draw(canvas);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 92 has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 92, stream);
                                // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
                                String base64 = Base64.encodeToString(stream.toByteArray(), 2);
                                h.b(base64);
                                iconBase64 = base64;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    map = f2.r_2.V(new e2.b_2[]{new e2.b_2("title", title),
                            new e2.b_2("processName", packageName), new e2.b_2("path", packageName),
                            new e2.b_2((String) icon, (String) iconBase64)});
                }
            }

            if (map != null) {
                apps.add(map);
            }
        }

        // Keep only the first entry per package
        HashSet seen = new HashSet<>();
        ArrayList distinct = new ArrayList<>();
        Iterator appsIterator = apps.iterator();

        while (appsIterator.hasNext()) {
            Object element = appsIterator.next();
            Map it = (Map) element;
            String key = (String) it.get("processName");
            // A package can expose several launcher activities. Only the first one is kept,
            // because add() returns false for a package already seen.
            if (seen.add(key)) {
                distinct.add(element);
            }
        }

        c_2 order = new c_2(0);
        return f_2.q0(distinct, new F0.d(order));
    }

    @Override
    public final void configureFlutterEngine(I1.FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        this.channel = new r_2(engine.messenger, "com.evriria.evriria_app/app");
        this.channel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "getLauncherApps":
                    boolean includeIcons = Boolean.TRUE.equals(call.argument("includeIcons"));
                    this.executor.execute(() -> {
                        List apps = queryLauncherApps(includeIcons);
                        this.runOnUiThread(() -> result.success(apps));
                    });
                    break;
                case "getAuthLink":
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
        // This interrupts any running task so that none outlives the activity.
        this.executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        h.e(intent, "intent");

        super.onNewIntent(intent);
        // This lets later getIntent() calls see the new link rather than the launch intent.
        this.setIntent(intent);
        String authLink = extractAuthSession(intent);
        if (authLink != null) {
            // The link is stored even when it is also sent now, so it stays available while
            // channel is null.
            this.pendingAuthLink = authLink;
            r_2 currentChannel = this.channel;
            if (currentChannel != null) {
                currentChannel.a("authLink", authLink, null);
            }
        }
    }


}
