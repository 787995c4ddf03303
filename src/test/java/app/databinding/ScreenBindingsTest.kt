/*
 * Checks the generated bindings of the splash, Unity player and web screens under Robolectric. One
 * BackTestActivity, built through setup(), serves as the inflater's owner, the content host and
 * the view model. A click on the bound back button therefore shows up as the activity finishing.
 * The data binding tests drive the paused main looper with idle(), because a binding's first pass
 * is posted and runs only once its root is attached to a window. The tablet test switches resource
 * qualifiers to reach the second generated Impl.
 */
package app.databinding

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import app.ui.WebViewActivityBase
import com.galredor.edu4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The screen bindings that hold the error pages: splash and Unity (view binding), and the web screens'
 * data bindings: the layout's Impl is chosen, its views mapped, its first pass sets the back button.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenBindingsTest {
    /**
     * An otherwise empty subclass, so Robolectric can build a concrete activity with
     * WebViewActivityBase's behaviour, which the bindings accept as their view model.
     */
    class BackTestActivity : WebViewActivityBase()

    /**
     * JUnit makes a new test object for each test method, so each test gets a fresh activity and a
     * finish in one test cannot leak into another.
     */
    private val activity = Robolectric.buildActivity(BackTestActivity::class.java).setup().get()

    /**
     * Runs every task queued on the paused main looper, which is where the data binding passes are
     * scheduled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun splashAndUnityScreens() {
        ActivitySplashBinding.inflate(activity.layoutInflater).run { assertUnder(root, errorPageLayout, lottieView, webView) }
        ActivityUnityPlayerBinding.inflate(activity.layoutInflater).run {
            assertUnder(root, errorPageLayout, splashBackground, splashCharacter, unityLayout)
            // the splash covers the player: drawn after it
            assertTrue(root.indexOfChild(splashCharacter) > root.indexOfChild(unityLayout))
            // The error page is inflated hidden in the Unity layout.
            assertEquals(View.GONE, errorPageLayout.visibility)
        }
    }

    @Test
    fun webviewBindingRunsItsBindingsOnceAttachedAndRoutesBackToTheViewModel() {
        val binding = ActivityWebviewBinding.inflate(activity.layoutInflater)
        // On the default configuration inflate must return the phone layout's Impl; the sw600dp
        // test below expects a different class.
        assertTrue(binding is ActivityWebviewBindingImpl)
        assertEquals(R.id.webView, binding.webView.id)
        assertEquals(R.id.frameLayout, binding.frameLayout.id)
        assertEquals(R.id.errorPageLayout, binding.errorPageLayout.id)
        assertEquals(R.id.connectivityErrorPageLayout, binding.connectivityErrorPageLayout.id)
        assertEquals(R.id.backButton, binding.backButton.id)
        // The binding stores itself as its root's tag, which is how the binding is found again
        // from the root view.
        assertSame(binding, binding.root.tag)

        // the pass waits until the root is in a window
        idle()
        // Idling alone must not run the pass before the root is attached: the binding stays
        // pending and the back button has no listener yet.
        assertTrue(binding.hasPendingBindings())
        assertFalse(binding.backButton.hasOnClickListeners())
        activity.setContentView(binding.root)
        idle()
        assertFalse(binding.hasPendingBindings())
        assertTrue(binding.backButton.hasOnClickListeners())

        // without a view model the click does nothing; with one it navigates back (closes this screen)
        binding.backButton.performClick()
        assertFalse(activity.isFinishing)
        // Setting the view model marks the binding dirty again, so idle() runs another pass before
        // the click can reach the activity.
        binding.viewModel = activity
        idle()
        binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletLayoutGetsItsOwnImplAndTheWebViewSizing() {
        val binding = ActivityWebviewBinding.inflate(activity.layoutInflater)
        // With the sw600dp qualifier the inflater picks the tablet resource, and that resource has
        // its own generated Impl.
        assertTrue(binding is ActivityWebviewAltBindingImpl)
        assertTrue(activity.resources.getDimensionPixelSize(R.dimen.web_view_height) > 0)
        // Runs the pending pass at once instead of waiting for attachment; the click after
        // setViewModel is then expected to finish the activity with no idle() in between.
        binding.executePendingBindings()
        binding.setViewModel(activity)
        binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun kidsInfoBindingNestsTheWebViewAndRoutesBack() {
        val binding = KidsInfoWebviewBinding.inflate(activity.layoutInflater)
        assertTrue(binding is KidsInfoWebviewBindingImpl)
        // the screen relayouts each level: root > scrollView > webViewLayout > webView
        assertSame(binding.root, binding.scrollView.parent)
        assertTrue(binding.scrollView is ScrollView)
        assertSame(binding.scrollView, binding.webViewLayout.parent)
        assertTrue(binding.webViewLayout is LinearLayout)
        assertSame(binding.webViewLayout, binding.webView.parent)

        // The root is attached and idled first, so the initial pass has run before the view model
        // is set and the button is clicked.
        activity.setContentView(binding.root)
        idle()
        binding.setViewModel(activity)
        binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
