// Stand-in for Flutter's MethodChannel: a handler for Dart's calls, and a (invokeMethod) for calls to Dart.
package T1;

import messaging.Messenger;

public final class r_2 {
    private final Messenger messenger;
    private final String name;

    public r_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(Messenger.MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public void a(String method, Object arguments, messaging.MethodResult callback) {
        messenger.toDart("call", name, method, arguments);
    }
}
