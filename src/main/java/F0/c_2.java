package F0;

import java.util.Map;

/** Selects the key that launcher apps are ordered by: kind 0 is "title". */
public final class c_2 {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    public String select(Map app) {
        return (String) app.get("title");
    }
}
