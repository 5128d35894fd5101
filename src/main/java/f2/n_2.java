package f2;

import java.util.Collections;
import java.util.List;

public final class n_2 {
    public static final List f = Collections.emptyList();
}
