// Stand-in for Flutter's EventChannel.EventSink.
package messaging;

public interface EventSink {
    /**
     * Only success here; Flutter's EventSink also has error and endOfStream.
     */
    void success(Object event);
}
