/*
 * Shows an image pop-up notice dialog with a 4x4 bitmap and checks that its hide-today button
 * dismisses it and records the hide for that notice id only. The main looper is idled after the
 * click, so any work the click posted there has run before isShowing is read.
 */
package app.localdata

import android.graphics.Bitmap
import app.model.PopUpNotice
import app.ui.BaseActivity
import com.galredor.edu4k.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImageNoticeHideTest {

    @Test
    fun hideButtonHidesThatNoticeForTheNextDays() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val dialog = PopUpImageNoticeDialog(PopUpNotice(id = 31, type = "IMAGE"),
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), activity)
        dialog.show()
        // The id is asserted not hidden before the click, so the later true result can only come
        // from the button.
        assertFalse(AppUtils.isPopUpHiddenToday(31))

        dialog.findViewById<android.view.View>(R.id.hideTodayButton)!!.performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(dialog.isShowing)
        assertTrue(AppUtils.isPopUpHiddenToday(31))
        // A different id stays unhidden, so the stored flag is keyed by notice id.
        assertFalse(AppUtils.isPopUpHiddenToday(32))
    }
}
