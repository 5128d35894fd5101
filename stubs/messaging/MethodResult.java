// Stand-in for Flutter's MethodChannel.Result: the answer to one call from Dart.
package messaging;

public interface MethodResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
