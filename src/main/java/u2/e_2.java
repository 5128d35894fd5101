package u2;

import java.util.regex.Pattern;

/** A regular expression. */
public final class e_2 {
    public final Pattern f;

    public e_2(String pattern) {
        this.f = Pattern.compile(pattern);
    }
}
