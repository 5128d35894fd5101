package B1;

import android.content.pm.PackageManager;

public final class b_2 {
    public static PackageManager.ResolveInfoFlags g() {
        return PackageManager.ResolveInfoFlags.of(0);
    }
}
