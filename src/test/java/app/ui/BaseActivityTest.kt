/*
 * Calls openAppSettings on a BaseActivity and reads the next started intent from the Robolectric
 * shadow. The test expects the system app-details settings action with a package URI carrying this
 * app's id.
 */
package app.ui

import android.net.Uri
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    @Test
    fun openAppSettingsOpensTheDetailsPageOfThisPackage() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.openAppSettings()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals(Uri.parse("package:com.galredor.edu4k"), started.data)
    }
}
