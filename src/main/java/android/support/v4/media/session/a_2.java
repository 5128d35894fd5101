package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import emoji.FontHelper;
import emoji.FontLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import workmodel.WorkId;

public final class a_2 {
    public static void Y(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void e0(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The emoji font config, or null when no emoji-font provider is installed. */
    public static FontLoader t(Context context) {
        List<ResolveInfo> providers = context.getPackageManager()
                .queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        if (providers.isEmpty()) {
            return null;
        }
        FontLoader config = new FontLoader(context);
        config.helper = new FontHelper(context, providers.get(0).providerInfo.authority);
        return config;
    }

    /** The id of a work spec. */
    public static WorkId y(String spec) {
        return new WorkId(spec);
    }
}
