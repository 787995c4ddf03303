package com.galredor.edu4k.screen

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.galredor.edu4k.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's error pages: what each shows and what its buttons do. */
@RunWith(RobolectricTestRunner::class)
class ErrorPagesTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()

    @Test
    fun connectivityPageHidesOnRetryAndOnBack() {
        val page = ConnectivityErrorPageLayout(activity, attrs)
        val retry = page.findViewById<AppCompatTextView>(R.id.button)!!
        assertEquals(activity.getString(R.string.retry), retry.text.toString())

        page.visibility = View.VISIBLE
        retry.performClick()
        assertEquals(View.GONE, page.visibility)

        page.visibility = View.VISIBLE
        page.findViewById<View>(R.id.backBtnImageView)!!.performClick()
        assertEquals(View.GONE, page.visibility)
    }
}
