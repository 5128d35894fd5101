// Stand-in for Flutter's EventChannel.
package messaging;

public final class EventChannel {
    private final Messenger messenger;
    private final String name;

    public EventChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        // Stores the handler unwrapped in the messenger's map; Flutter instead wraps it to decode
        // listen and cancel calls.
        messenger.streamHandlers.put(name, handler);
    }
}
