package e2;

import kotlin.jvm.functions.Function0;

/**
 * A lazy value: the factory runs once, on the first a().
 */
public final class e_2 {
    private Function0<?> factory;
    private Object value;

    public e_2(Function0<?> factory) {
        this.factory = factory;
    }

    public synchronized Object a() {
        if (factory != null) {
            value = factory.invoke();
            factory = null;
        }
        return value;
    }
}
