// Stand-in for Flutter's FlutterActivity: makes the engine in onCreate, lets the app configure it,
// and hands activity results to its plugins.
package embedding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FlutterActivity extends Activity {
    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine(this);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (FlutterPlugin plugin : engine.plugins) {
            // Stops at the first plugin that takes the result; Flutter offers it to every
            // listener.
            if (plugin.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
