// Stand-in for Flutter's binary messenger and the Dart side: Dart's calls reach the handlers set on
// the channels, and all that the app sends to Dart (replies, errors, events, calls) is recorded in
// received and printed, one line each.
package messaging;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Messenger {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, results.ReplyResult result);
    }

    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, StreamHandler> streamHandlers = new HashMap<>();

    /** What the Dart side receives. */
    public void toDart(String kind, String channel, Object... parts) {
        StringBuilder line = new StringBuilder(kind).append(' ').append(channel);
        for (Object part : parts) {
            Object json = JSONObject.wrap(part);
            line.append(' ').append(json == null ? "null" : json);
        }
        received.add(line.toString());
        System.out.println(line);
    }

    /** Dart calls method on channel with JSON arguments. */
    public void call(String channel, String method, String arguments) throws Exception {
        Object args = arguments == null || arguments.isEmpty() ? null : fromJson(new JSONObject(arguments));
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            // With no handler, Flutter sends an empty reply, which Dart raises as a missing-plugin
            // error; here an error line is recorded.
            toDart("error", channel, method, "NO_HANDLER");
            return;
        }
        // The handler runs on the calling thread; Flutter delivers calls on the platform's main
        // thread.
        handler.onMethodCall(new MethodCall(method, args), new results.ReplyResult() {
            public void success(Object value) {
                toDart("reply", channel, method, value);
            }

            public void error(String code, String message, Object details) {
                // details is dropped; Flutter sends it to Dart with the code and message.
                toDart("error", channel, method, code, message);
            }

            public void notImplemented() {
                toDart("notImplemented", channel, method);
            }
        });
    }

    /** Dart listens to an event channel. */
    public void listen(String channel) {
        streamHandlers.get(channel).onListen(null, new EventSinkImpl(this, channel));
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }

    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
