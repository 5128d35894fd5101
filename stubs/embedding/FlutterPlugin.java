// Stand-in for Flutter's plugin interfaces (FlutterPlugin, ActivityAware, ActivityResultListener).
package embedding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import messaging.Messenger;

public interface FlutterPlugin {
    /**
     * Flutter passes a single binding holding both of these.
     */
    void onAttachedToEngine(Context applicationContext, Messenger messenger);

    void onAttachedToActivity(Activity activity);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
