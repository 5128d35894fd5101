// Stand-in for Flutter's result type as the plugin's blocks take it: the same object as MethodResult.
package results;

public interface ReplyResult extends messaging.MethodResult {
}
