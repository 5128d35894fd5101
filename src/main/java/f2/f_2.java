package f2;

import java.util.Comparator;
import java.util.List;

/** Same thing as collections.ListUtils. */
public final class f_2 {
    public static List q0(Iterable items, Comparator comparator) {
        return collections.ListUtils.sortedWith(items, comparator);
    }
}
