/*
 * Inflates view-binding classes with their layouts under a Robolectric AppCompat activity and
 * checks through assertUnder that every field the callers use is a non-null view inside the
 * binding's root. Rows are inflated against a FrameLayout parent without attaching, so their
 * layout params resolve against it; one case attaches to show the row then hangs under the parent.
 * Other tests check the error bind raises for a layout lacking a required view, and that string
 * resources accept the arguments the code formats into them.
 */
package app.databinding

import android.text.Html
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieCompositionFactory
import com.galredor.edu4k.R
import com.navercorp.nid.login.databinding.NidActivityOneTimeNumberBinding
import com.navercorp.nid.login.databinding.NidLogoutPopupBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Fails unless every value is a view attached somewhere under [root] (never the root itself). */
internal fun assertUnder(root: View, vararg views: View?) {
    // Walks each view's parent chain until it meets root or runs out; a detached view ends with
    // null and fails, and so does root itself, since its own chain never leads back to it.
    views.forEach { v ->
        assertNotNull(v)
        var p = v!!.parent
        while (p != null && p !== root) p = p.parent
        assertSame("$v is not under the root", root, p)
    }
}

/** Every view-binding class inflates its real layout and finds each view its callers use. */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {
    /**
     * A fresh activity per test; its inflater carries AppCompat's view handling.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * A parent used only to resolve row layout params; it is never attached to the activity.
     */
    private val parent = FrameLayout(activity)

    @Test
    fun settingsScreensAndRows() {
        // Full screens inflate without a parent; the rows below pass parent with attachToParent
        // false.
        ParentSettingBinding.inflate(inflater).run { assertUnder(root, parentSettingCloseBtn, parentSettingTextView, parentsettingRecyclerView) }
        ContentsDataDeleteBinding.inflate(inflater).run { assertUnder(root, cancelButton, closeButton, confirmButton, deleteTextView, linearLayout) }
        OpenSourceLicenseBinding.inflate(inflater).run { assertUnder(root, opensourceCloseBtn, opensourceTitle, textView) }
        WithdrawalBinding.inflate(inflater).run { assertUnder(root, webView, withdrawalCloseBtn) }
        LoginInfoItemBinding.inflate(inflater, parent, false).run { assertUnder(root, idTextView, loginInfoTextView) }
        ParentSettingContentDeleteItemBinding.inflate(inflater, parent, false).run {
            assertUnder(root, contentDataDeleteTextView, contentDataSubTextView, contentDataTextView)
        }
        HelpItemBinding.inflate(inflater, parent, false).run { assertUnder(root, helpTextView, helpArrow) }
        LogoutItemBinding.inflate(inflater, parent, false).run { assertUnder(root, textView) }
        // Every developer control must exist even though the row starts hidden.
        DeveloperModeItemBinding.inflate(inflater, parent, false).run {
            assertUnder(root, agreeDescText, currentServerTextView, deleteKidsBtn, deleteUserBtn, devButton, initSocialImageContents,
                realButton, se401SocialContentsDialog, se426SocialContentsVoiceDialog, se601SocialContentsVoiceDialog,
                se614SocialContentsVoiceDialog, se620SocialContentsVoiceDialog, serverLayout, stageButton, textView)
            // the row stays hidden until the adapter shows it
            assertSame(root, containerLayout)
            assertEquals(View.GONE, containerLayout.visibility)
        }
        ItemSwitchBinding.inflate(inflater, parent, false).run { assertUnder(root, lteSwitchBtn, switchTitleTextView) }
        ItemOpenSourceBinding.inflate(inflater, parent, false).run { assertUnder(root, titleTextView) }
        // attachToParent true adds the row to parent, and root still returns the row rather than
        // the parent.
        ItemVersionBinding.inflate(inflater, parent, true).run {
            assertUnder(root, versionTextView)
            assertSame(parent, root.parent)
        }
        // No field besides root is checked for this row.
        assertNotNull(ItemPrivacyBinding.inflate(inflater, parent, false).root)
    }

    @Test
    fun dialogsAndErrorPages() {
        // PopUpNoticeDialog inflates with a Dialog's inflater, which has no AppCompat factory
        JrSchoolDialogBinding.inflate(LayoutInflater.from(activity).cloneInContext(activity)).run {
            assertUnder(root, linearLayout, messageTextView, negativeBtn, positiveBtn, titleTextView)
        }
        TermsDialogBinding.inflate(inflater).run {
            assertUnder(root, contentView, titleText, yesButton, noButton, webView)
            // ConstraintSet clones the root: contentView is its direct child with an id
            assertSame(root, contentView.parent)
        }
        PopUpImageNoticeDialogBinding.inflate(inflater).run { assertUnder(root, imageView, closeButton, hideTodayButton) }
        ErrorPageBinding.inflate(inflater, parent, false).run { assertUnder(root, backBtnImageView, button, errorMessageTextView, errorTypeImageView) }
        ConnectivityErrorPageLayoutBinding.inflate(inflater, parent, false).run {
            assertUnder(root, backButton, retryButton, errorMessageView, lteChangeGroupLayout, lteStateChangeView)
        }
    }

    @Test
    fun signInScreens() {
        // These sign-in bindings inflate from the same activity and must resolve their drawables
        // to the app's resource ids.
        NidLogoutPopupBinding.inflate(inflater).run {
            assertUnder(root, nidLogoutPopupTitle, nidLogoutPopupCheckboxMessageRemoveId, nidLogoutPopupButtonClose, nidLogoutPopupButtonOk,
                nidLogoutPopupViewRemoveId, nidLogoutPopupViewRemoveAll, nidLogoutPopupImageRemoveId, nidLogoutPopupImageRemoveAll)
            // both check images start unchecked
            assertEquals(R.drawable.logout_icon_noncheck, shadowOf(nidLogoutPopupImageRemoveId.drawable).createdFromResId)
            assertEquals(R.drawable.logout_icon_noncheck, shadowOf(nidLogoutPopupImageRemoveAll.drawable).createdFromResId)
        }
        NidActivityOneTimeNumberBinding.inflate(inflater).run {
            assertUnder(root, nidActivityOneTimeNumberOtn, nidActivityOneTimeNumberDescription, nidActivityOneTimeNumberTime,
                nidActivityOneTimeNumberProgress, nidActivityOneTimeNumberButtonBack, nidActivityOneTimeNumberButtonHelp, viewFooter)
            // the activity sets seconds x 1.5 (a full minute is 90)
            assertEquals(90, nidActivityOneTimeNumberProgress.max)
        }
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        // A logout row lacks every view the error page needs.
        val otherRow = LogoutItemBinding.inflate(inflater, parent, false).root
        try {
            ErrorPageBinding.bind(otherRow)
            fail("bound a layout without the error page's views")
        } catch (e: NullPointerException) {
            // The message gives the id in full resource form, package, type and name.
            assertEquals("Missing required view with ID: com.galredor.edu4k:id/backBtnImageView", e.message)
        }
        // optional views never make bind fail
        assertEquals(null, LogoutItemBinding.bind(ItemPrivacyBinding.inflate(inflater, parent, false).root).textView)
    }

    @Test
    fun formattedStringsTakeTheCodesArguments() {
        val res = activity.resources
        // The format argument is placed at the end of the text after a fixed prefix.
        assertEquals("현재 서버 : DEV", res.getString(R.string.dev_current_server, "DEV"))
        // The one-time number is shown as two groups separated by a space, e.g. 1234 and 5678 give
        // 1234 5678.
        assertEquals("1234 5678", String.format(res.getString(R.string.nid_one_time_number_otn), "1234", "5678"))
        // The help link takes the locale as its last query parameter.
        assertTrue(String.format(res.getString(R.string.nid_url_help_otn), "ko_KR").endsWith("lang=ko_KR"))
        // texts given to Html.fromHtml after String.format keep their tags through getString
        for (id in listOf(R.string.nloginresource_logoutpopup_confirm_msg_detail_id, R.string.nloginglobal_logoutpopup_check_delete_id,
                R.string.nid_one_time_number_description)) {
            val html = Html.fromHtml(String.format(res.getString(id), "kid01"), Html.FROM_HTML_MODE_LEGACY) as Spanned
            assertTrue(html.toString().contains("kid01"))
            // Exactly one style span must survive, showing the markup passed through getString and
            // String.format intact.
            assertEquals(1, html.getSpans(0, html.length, StyleSpan::class.java).size)
        }
        // the splash animation is a valid Lottie file
        assertNotNull(LottieCompositionFactory.fromRawResSync(activity, R.raw.splash_character).value)
    }
}
