/*
 * Checks AppUtils.isNoticeApplicable against the app and OS version bounds on a notice. An empty
 * bound sets no limit, and a notice must pass every bound that is set.
 */
package app.localdata

import android.os.Build
import app.model.PopUpNotice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app is 1.15.4.1 (manifest); the Robolectric device runs Android 15. Both bounds are inclusive. */
@RunWith(RobolectricTestRunner::class)
class NoticeApplicableTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun applicable(minApp: String = "", maxApp: String = "", minOs: String = "", maxOs: String = "") =
        AppUtils.isNoticeApplicable(context, PopUpNotice(minAppVersion = minApp, maxAppVersion = maxApp,
            minOsVersion = minOs, maxOsVersion = maxOs))

    @Test
    fun appVersionBounds() {
        assertEquals("1.15.4.1", AppUtils.getAppVersionName())
        assertTrue(applicable())
        assertTrue(applicable(minApp = "1.15.4.1", maxApp = "1.15.4.1"))
        // "1.9" must count as below the app version, so versions are compared part by part as
        // numbers: 9 < 15 in the second part, while plain string order would put "1.9" above.
        assertTrue(applicable(minApp = "1.9", maxApp = "2"))
        assertFalse(applicable(minApp = "1.16"))
        assertFalse(applicable(maxApp = "1.15.4"))
    }

    @Test
    fun osVersionBounds() {
        assertEquals("15", Build.VERSION.RELEASE)
        // Device version 15 passes a maximum of "15.0", so a trailing zero part does not put the
        // bound below the device.
        assertTrue(applicable(minOs = "15", maxOs = "15.0"))
        assertTrue(applicable(minOs = "8.1", maxOs = "16"))
        assertFalse(applicable(minOs = "15.1"))
        assertFalse(applicable(maxOs = "14"))
        // A passing app bound does not make up for a failing OS bound.
        assertFalse(applicable(minApp = "1.0", maxOs = "14"))
    }
}
