package E;

import android.os.ext.SdkExtensions;

public final class d {
    public static int b(int sdk) {
        return SdkExtensions.getExtensionVersion(sdk);
    }
}
