package f2;

import java.util.Map;

/** Same thing as collections.MapUtils. */
public final class r_2 {
    public static Map V(e2.b_2[] pairs) {
        return collections.MapUtils.mapOf(pairs);
    }
}
