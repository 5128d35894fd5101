package collections;

import java.util.Collection;

public final class IterableUtils {
    /** The collection's size, else 10. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
