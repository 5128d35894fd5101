package u2;

public final class m_2 {
    /** A trimmed copy. */
    public static CharSequence Y(CharSequence text) {
        return text.toString().trim();
    }
}
