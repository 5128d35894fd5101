package collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ListUtils {
    /** A sorted copy. */
    public static List sortedWith(Iterable items, Comparator comparator) {
        List copy = toList(items);
        copy.sort(comparator);
        return copy;
    }

    public static List toList(Iterable items) {
        List copy = new ArrayList();
        for (Object item : items) {
            copy.add(item);
        }
        return copy;
    }
}
