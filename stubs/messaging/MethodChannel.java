// Stand-in for Flutter's MethodChannel: a handler for Dart's calls, and invokeMethod for calls to Dart.
package messaging;

public final class MethodChannel {
    private final Messenger messenger;
    private final String name;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(Messenger.MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        // callback is never called; Flutter passes it Dart's answer.
        messenger.toDart("call", name, method, arguments);
    }
}
