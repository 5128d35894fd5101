package collections;

import core.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {
    /** A map in the order of its pairs. */
    public static Map mapOf(Pair... pairs) {
        Map map = new LinkedHashMap(pairs.length);
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
