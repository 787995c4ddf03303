/*
 * Shows a force-update notice dialog and measures its texts with native graphics, so widths and
 * line breaks come from real text layout rather than zero-sized views. After the main looper is
 * idled, the latest dialog's decor view is searched. The title, the message and the positive
 * button must each be at least 200 dp wide, and the message must fit on one line.
 */
package app.localdata

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.model.PopUpNotice
import com.galredor.edu4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The notice dialog shown as the splash shows it, measured and laid out as a device draws it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PopUpNoticeDialogTest {

    @Test
    fun forceUpdateNoticeDrawsItsTextsAtAReadableWidth() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val notice = PopUpNotice(1, "SYSTEM", "Update", "A new version is out", url = "https://store.example/edu4k", forceYn = "Y")
        PopUpNoticeDialog(notice, PopUpNoticeDialog.DialogType.FORCE_UPDATE, activity).show()
        shadowOf(Looper.getMainLooper()).idle()
        val window = ShadowDialog.getLatestDialog().window!!.decorView
        val message = window.findViewById<TextView>(R.id.messageTextView)!!
        // Converts 200 dp to pixels with the display density: at density 1.0 this is 200 px, and
        // at 2.0 it is 400 px.
        val readable = (200 * activity.resources.displayMetrics.density).toInt()
        assertTrue("message view ${message.width} px wide", message.width >= readable)
        // A single line shows that the short message was not wrapped into a narrow column.
        assertEquals(1, message.layout.lineCount)
        assertTrue(window.findViewById<TextView>(R.id.titleTextView)!!.width >= readable)
        assertTrue(window.findViewById<TextView>(R.id.positiveBtn)!!.width >= readable)
    }
}
