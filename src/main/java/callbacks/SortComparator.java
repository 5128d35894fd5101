package callbacks;

import java.util.Comparator;
import java.util.Map;

/** Kind 3 orders the installed-app maps by appName, ignoring case. */
public final class SortComparator implements Comparator<Map> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map first, Map second) {
        return String.CASE_INSENSITIVE_ORDER.compare((String) first.get("appName"), (String) second.get("appName"));
    }
}
