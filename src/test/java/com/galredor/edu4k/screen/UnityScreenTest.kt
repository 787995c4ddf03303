/*
 * Builds UnityPlayerActivity with Robolectric and checks how it drives the UnityPlayer placed
 * first in its unityLayout container, whose calls list records each lifecycle call it receives. It
 * also checks the orientation observers registered on the activity, the splash cover that hides
 * after the startUnitySplash scene loads, and the two-press exit from the back scene. Timed
 * behaviour is advanced with idleFor on the main looper instead of real sleeps.
 */
package com.galredor.edu4k.screen

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.galredor.edu4k.R
import com.galredor.edu4k.plugin.ChangeScreenOrientationCallback
import com.galredor.edu4k.plugin.UIInterfaceOrientationCallback
import com.unity3d.player.UnityPlayer
import com.galredor.edu4k.start.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Unity screen: its player, the orientation observers, the splash cover and the back scene. */
@RunWith(RobolectricTestRunner::class)
class UnityScreenTest {
    private val host = AppHost(autoLaunch = false)
    /**
     * setup() runs create, start and resume, so the player has already seen resume before any test
     * body runs.
     */
    private val controller = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
    private val unity = controller.get()
    /**
     * The player is read as child 0 of unityLayout, so the activity must add it first.
     */
    private val player = unity.findViewById<ViewGroup>(R.id.unityLayout)!!.getChildAt(0) as UnityPlayer

    /**
     * Moves the main looper's clock forward by ms and runs the delayed posts that fall due in that
     * span.
     */
    private fun idle(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playerFollowsTheScreenAndOrientationReachesUnity() {
        assertSame(unity, UnityPlayer.currentActivity)
        assertTrue(player.calls.contains("resume"))
        var orientation = 0
        var landscape: Boolean? = null
        unity.observeForUIInterfaceOrientation(object : UIInterfaceOrientationCallback { override fun onComplete(o: Int) { orientation = o } })
        unity.observeForChangeScreenOrientationToLandscape(object : ChangeScreenOrientationCallback { override fun onComplete(isLandscape: Boolean) { landscape = isLandscape } })

        unity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Switches the resources to landscape before the configuration change, so the resources
        // and the new configuration agree.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(Configuration(unity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The UIInterfaceOrientation observer receives 3 for this landscape change.
        assertEquals(3, orientation)
        assertEquals(true, landscape)
        assertTrue(player.calls.contains("configurationChanged"))

        // Each lifecycle step is forwarded to the player: pause, then destroy, end up as the
        // latest recorded call.
        controller.pause()
        assertEquals("pause", player.calls.last())
        controller.stop().destroy()
        assertEquals("destroy", player.calls.last())
    }

    @Test
    fun splashCoverFadesWhenUnitySaysItsSceneIsUp() {
        val cover = unity.findViewById<View>(R.id.splashBackGround)!!
        assertEquals(View.VISIBLE, cover.visibility)
        unity.didLoadedForSceneName("startUnitySplash")
        // 500 ms of looper time covers the fade, after which both the cover and the character are
        // GONE.
        idle(500)
        assertEquals(View.GONE, cover.visibility)
        assertEquals(View.GONE, unity.findViewById<View>(R.id.splashCharacter)!!.visibility)
    }

    @Test
    fun backSceneExitsOnlyOnASecondPressWithinTwoSeconds() {
        // The first press shows the exit prompt toast. The 2.5 s idle lets the two-second window
        // lapse, so the second press only opens a new window and the third, inside it, finishes
        // the screen.
        unity.didLoadedForSceneName("back")
        assertEquals(unity.getString(R.string.main_back_press_popup_message), ShadowToast.getTextOfLatestToast())
        idle(2500)
        unity.didLoadedForSceneName("back")
        assertFalse(unity.isFinishing)
        unity.didLoadedForSceneName("back")
        assertTrue(unity.isFinishing)
    }
}
