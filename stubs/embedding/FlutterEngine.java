// Stand-in for Flutter's engine: its messenger, and the plugins added to it.
package embedding;

import java.util.ArrayList;
import java.util.List;

import messaging.Messenger;

public final class FlutterEngine {
    public final Messenger messenger = new Messenger();
    final List<FlutterPlugin> plugins = new ArrayList<>();
    final FlutterActivity activity;

    FlutterEngine(FlutterActivity activity) {
        this.activity = activity;
    }

    /** Hands the plugin the application context, the messenger and the activity. */
    public void add(FlutterPlugin plugin) {
        // Adds duplicates too; Flutter skips a plugin class it already has.
        plugins.add(plugin);
        plugin.onAttachedToEngine(activity.getApplicationContext(), messenger);
        plugin.onAttachedToActivity(activity);
    }
}
