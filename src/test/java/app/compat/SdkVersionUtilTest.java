package app.compat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkVersionUtilTest {
    @Test
    public void tiramisuAtSdk35() {
        assertTrue(SdkVersionUtil.isAtLeastTiramisu());
    }

    @Test
    public void codenameDecidesAtSdk32() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", "REL");
        assertFalse(SdkVersionUtil.isAtLeastTiramisu());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", "Tiramisu");
        assertTrue(SdkVersionUtil.isAtLeastTiramisu());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", "S");
        assertFalse(SdkVersionUtil.isAtLeastTiramisu());
    }
}
