package q2;

import checks.Checks;

/** Same thing as checks.Checks. */
public final class h {
    public static boolean a(Object first, Object second) {
        return Checks.areEqual(first, second);
    }

    public static void b(Object value) {
        Checks.checkNotNull(value, "value");
    }

    public static void d(Object value, String expression) {
        Checks.checkNotNull(value, expression);
    }

    public static void e(Object value, String parameter) {
        Checks.checkNotNull(value, parameter);
    }
}
