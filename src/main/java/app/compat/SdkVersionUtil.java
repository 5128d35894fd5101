/*
 * Tells whether the device runs Tiramisu or later. Release levels are compared by SDK_INT, and a
 * non-release build at the S_V2 level is judged by its codename. Loading the class also queries
 * several SDK extension versions when running on R or later.
 */
package app.compat;

import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public abstract class SdkVersionUtil {

    static {
        // getExtensionVersion exists only from R on, so each query is guarded by that check.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }

    public static final boolean isAtLeastTiramisu() {
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        // Only SDK_INT equal to S_V2 gets past here, since higher levels returned above.
        if (sdkInt < Build.VERSION_CODES.S_V2) {
            return false;
        }

        String codename = Build.VERSION.CODENAME;
        Intrinsics.checkNotNullExpressionValue(codename, "CODENAME");

        // A final release at S_V2 is not Tiramisu.
        if ("REL".equals(codename)) {
            return false;
        }

        // Pre-release builds are compared by their upper-cased codename.
        String codenameUpper = codename.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(codenameUpper, "toUpperCase(...)");

        // rank1 is 0 only when the codename is BAKLAVA, otherwise null.
        Integer rank1 = "BAKLAVA".compareTo(codenameUpper) == 0 ? Integer.valueOf(0) : null;

        String tiramisuUpper = "Tiramisu".toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(tiramisuUpper, "toUpperCase(...)");

        Integer rank2 = "BAKLAVA".compareTo(tiramisuUpper) == 0 ? Integer.valueOf(0) : null;

        if (rank1 != null && rank2 != null) {
            return rank1.compareTo(rank2) >= 0;
        } else if (
                (rank1 != null || rank2 == null) &&
                (rank1 == null || rank2 != null)
        ) {
            // With rank2 null, this path runs whenever rank1 is null. The codename is compared as
            // text, so TIRAMISU gives true and SV2 gives false.
            String rel = codename.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(rel, "toUpperCase(...)");

            String tiramisu = "Tiramisu".toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(tiramisu, "toUpperCase(...)");

            return rel.compareTo(tiramisu) >= 0;
        } else {
            // Reached for a BAKLAVA codename, returning true.
            return rank1 != null;
        }
    }
}
