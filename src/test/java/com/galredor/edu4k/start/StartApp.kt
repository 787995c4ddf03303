/*
 * Runs the app from its launcher until nothing changes for QUIET_MS of real time, printing and
 * drawing each new screen. Each loop turn calls step and then show(), which resets the quiet clock
 * whenever the description of the top screen changes. The first time a UnityPlayerActivity is on
 * top, its scene-loaded callback is called once, which also resets the clock.
 */
package com.galredor.edu4k.start

import com.galredor.edu4k.keep.UnityInterfaceActivity
import com.galredor.edu4k.screen.UnityPlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README "Starting the app"), not a test: its name keeps it out of the test run, and it
 * is run on its own with `mvn -B -q test -Dtest=StartApp`. With the stand-in servers up it launches the
 * manifest's launcher, runs the app until it settles, plays the device's part where one would act (web
 * pages finishing, Unity saying its first scene is up), and prints each screen it reaches with a PNG of it
 * under target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val host = AppHost()
    /**
     * Clears the screens of earlier runs when the object is built, so numbering restarts at 01.
     */
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    private var shown = 0
    /**
     * The last printed description. show() compares against it to skip screens it has already
     * shown.
     */
    private var last = ""

    @Test
    fun start() {
        AppHost.startServers()
        println("Starting ${host.app.packageName} (launcher ${host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!.component!!.className})")
        host.launch()
        var unitySplashPlayed = false
        var quietSince = System.currentTimeMillis()
        // Ends after 5 s without a new screen, so a screen whose text keeps changing keeps the
        // loop running.
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            host.step()
            if (show()) quietSince = System.currentTimeMillis()
            val unity = host.top as? UnityPlayerActivity
            // Fires once per run. The cast below throws unless the activity also implements
            // UnityInterfaceActivity.
            if (unity != null && !unitySplashPlayed) {
                // Unity's part: its first scene reports that it is up, and the splash cover fades.
                unitySplashPlayed = true
                println("  (Unity: didLoadedForSceneName(\"startUnitySplash\"))")
                (unity as UnityInterfaceActivity).didLoadedForSceneName("startUnitySplash")
                quietSince = System.currentTimeMillis()
            }
        }
        println("Settled on ${host.top?.javaClass?.simpleName}; screens in ${out.absolutePath}")
    }

    /** Prints and draws the top screen when it differs from the last one shown. */
    private fun show(): Boolean {
        val activity = host.top ?: return false
        val text = host.describe(activity)
        // Compared by text only, so a screen whose pixels change but whose text does not is not
        // drawn again.
        if (text == last) return false
        last = text
        // The counter gives the file names a sortable prefix; for example, the third screen's
        // files start with 03-.
        shown++
        val name = "%02d-%s".format(shown, activity.javaClass.simpleName)
        val dialog = host.dialog()
        val png = host.snapshot(activity.window.decorView, File(out, "$name.png"))
        // The dialog has its own window, so it is drawn into a second PNG.
        dialog?.let { host.snapshot(it.window!!.decorView, File(out, "$name-dialog.png")) }
        println("Screen $shown: $text\n  -> ${png.path}" + if (dialog != null) " (+ $name-dialog.png)" else "")
        return true
    }

    private companion object {
        const val QUIET_MS = 5000L
    }
}
