package F0;

import java.util.Comparator;
import java.util.Map;

/** Orders maps by the selected key, ignoring case. */
public final class d implements Comparator<Map> {
    public final c_2 selector;

    public d(c_2 selector) {
        this.selector = selector;
    }

    @Override
    public int compare(Map first, Map second) {
        return String.CASE_INSENSITIVE_ORDER.compare(selector.select(first), selector.select(second));
    }
}
