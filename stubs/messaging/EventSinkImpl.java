// Stand-in for Flutter's event sink: each event goes to the Dart side.
package messaging;

public final class EventSinkImpl implements EventSink {
    private final Messenger messenger;
    private final String channel;

    public EventSinkImpl(Messenger messenger, String channel) {
        this.messenger = messenger;
        this.channel = channel;
    }

    @Override
    public void success(Object event) {
        messenger.toDart("event", channel, event);
    }
}
