/*
 * Checks isAtLeastTiramisu under Robolectric: true at the runner's default SDK level, and at SDK
 * 32 true only for the Tiramisu codename, not for REL or the older S codename.
 */
package app.compat

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class SdkVersionUtilTest {
    @Test
    fun tiramisuFromSdk33AndByCodenameAt32() {
        assertEquals(true, SdkVersionUtil.isAtLeastTiramisu())
        setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        val answers = listOf("REL", "Tiramisu", "S").map {
            setStaticField(Build.VERSION::class.java, "CODENAME", it)
            SdkVersionUtil.isAtLeastTiramisu()
        }
        assertEquals(listOf(false, true, false), answers)
    }
}
