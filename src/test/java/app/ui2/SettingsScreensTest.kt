/*
 * Opens WebViewActivity in its OPEN_SETTINGS mode through WebTestSupport.launch and works the
 * parents' settings list held in R.id.frameLayout. Rows are built by calling the adapter directly
 * instead of scrolling the RecyclerView, so a test can reach any row by its position. Some rows
 * finish the activity with a result_type extra. Others replace the list fragment in the same
 * container, so shown() reads whichever fragment is current after idle().
 */
package app.ui2

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.screen.WebTestSupport.idle
import com.galredor.edu4k.screen.WebTestSupport.launch
import com.galredor.edu4k.screen.WebTestSupport.request
import com.galredor.edu4k.screen.WebTestSupport.signIn
import com.galredor.edu4k.screen.WebTestSupport.waitFor
import com.galredor.edu4k.screen.WebViewActivity
import com.navercorp.nid.login.NidLoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import settings.SettingsAdapter

/** The parents' settings list inside WebViewActivity (OPEN_SETTINGS) and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /**
     * Fields are set up in declaration order for each test, so the list fragment must already be
     * in the container once launch returns.
     */
    private val activity: WebViewActivity = launch(WebViewActivity::class.java, WebViewActivity.OPEN_SETTINGS)
    private val list = shown<SettingsListFragment>()
    private val recycler = list.requireView().findViewById<RecyclerView>(R.id.parentsettingRecyclerView)!!
    private val adapter = recycler.adapter as SettingsAdapter

    /**
     * The cast is unchecked, so a wrong T fails only where the result is used; shown<Any>() reads
     * the fragment without assuming its type.
     */
    private inline fun <reified T> shown(): T = activity.supportFragmentManager.findFragmentById(R.id.frameLayout) as T

    /** The row at [position], created and bound by the adapter as the list does. */
    private fun row(position: Int): View {
        // Uses the position's view type, since each kind of row has its own holder class.
        val holder = adapter.onCreateViewHolder(recycler, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    private fun resultType() = shadowOf(activity).resultIntent?.getStringExtra("result_type")

    @Test
    fun rowsInOrderWithTheDeveloperRowOutsideRelease() {
        val names = (0 until adapter.itemCount).map {
            // Each row is named by its holder class minus the ViewHolder suffix. The positions
            // used below follow this order: for example, 8 is version info and 10 is withdrawal.
            adapter.onCreateViewHolder(recycler, adapter.getItemViewType(it))::class.java.simpleName.removeSuffix("ViewHolder")
        }
        assertEquals(listOf("LoginInfo", "Bgm", "ContentsLimit", "LteData", "ContentDelete", "Help", "PrivacyPolicy",
            "OpenSourceLicense", "VersionInfo", "Logout", "Withdrawal", "DeveloperMode"), names)
        assertEquals("1.15.4.1", row(8).findViewById<TextView>(R.id.versionTextView)!!.text.toString())
    }

    @Test
    fun backgroundSoundSwitchStoresThePreference() {
        JuniverSchoolPref.isPlayBackgroundSound = true
        // The background sound row reuses the lteSwitchBtn id, and a click flips the stored
        // preference from true to false. Row 3 flips useMeteredNetwork from false to true in the
        // same way.
        val switch = row(1).findViewById<CompoundButton>(R.id.lteSwitchBtn)!!
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(JuniverSchoolPref.isPlayBackgroundSound)

        JuniverSchoolPref.useMeteredNetwork = false
        row(3).findViewById<CompoundButton>(R.id.lteSwitchBtn)!!.performClick()
        assertTrue(JuniverSchoolPref.useMeteredNetwork)
    }

    @Test
    fun contentsLimitFinishesWithItsResult() {
        row(2).performClick()
        // Contents limit finishes at once with RESULT_OK and shows no screen of its own.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("contents_limit", resultType())
    }

    @Test
    fun contentDeleteConfirmFinishesWithDeleteUnityAndCancelGoesBack() {
        // Opening the delete screen replaces the list, and idle() lets the fragment transaction
        // commit before shown() reads it.
        val open = { row(4).findViewById<View>(R.id.contentDataDeleteTextView)!!.performClick(); idle() }
        open()
        // Cancel puts the list back into the container.
        shown<ContentsDataDeleteFragment>().requireView().findViewById<View>(R.id.cancelButton)!!.performClick()
        idle()
        assertTrue(shown<Any>() is SettingsListFragment)

        open()
        shown<ContentsDataDeleteFragment>().requireView().findViewById<View>(R.id.confirmButton)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals("delete_unity", resultType())
    }

    @Test
    fun licenceRowShowsTheRawText() {
        row(7).performClick()
        idle()
        val text = shown<OpenSourceLicenseFragment>().requireView().findViewById<TextView>(R.id.textView)!!.text.toString()
        val raw = activity.resources.openRawResource(R.raw.opensource).bufferedReader().readLines()
        // The fragment is expected to show every raw line followed by a newline, the last line
        // included.
        assertEquals(raw.joinToString("") { "$it\n" }, text)
    }

    @Test
    fun closeInUnityModeFinishesWithSettings() {
        // In this mode the close button finishes the activity with result_type "settings".
        list.requireView().findViewById<View>(R.id.parentSettingCloseBtn)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals("settings", resultType())
    }

    @Test
    fun loginInfoOpensTheAccountScreenAndComingBackSignedOutRefreshesAndCloses() {
        row(0).findViewById<View>(R.id.idTextView)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The account screen is started for result with request code 9000. The RESULT_OK reply
        // arrives while the user is still signed out, which gives the login_fail toast and a
        // "normal" result.
        assertEquals(9000, started.requestCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals("normal", resultType())
    }

    @Test
    fun logoutSuccessFinishesTheActivity() {
        signIn()
        row(9).performClick()
        // Logout completes asynchronously, so waitFor polls until the activity finishes before the
        // login state is checked.
        waitFor("logout") { activity.isFinishing }
        assertFalse(NidLoginManager.isLoggedIn())
    }

    @Test
    fun withdrawalPageSuccessUrlLogsOutAndFinishes() {
        signIn()
        JuniverSchoolPref.serverType = "real"
        row(10).performClick()
        idle()
        val web = shown<WebViewFragment>().requireView().findViewById<WebView>(R.id.webView)!!
        assertEquals("https://stg1.app.example/withdrawal?origin=app", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // Links inside the withdrawal flow stay in the WebView (false). The success URL is
        // intercepted (true), and it starts the logout that finishes the activity.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://stg1.app.example/withdrawal/step2")))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://jr.naver.com/withdrawal/success?done=1")))
        waitFor("withdrawal logout") { activity.isFinishing }
        assertFalse(NidLoginManager.isLoggedIn())
    }
}
