/*
 * Helpers shared by the web screen tests. idle and waitFor drive Robolectric's main looper, signIn
 * starts NidLoginServer and signs in through NidLoginActivity, and launch builds a screen with its
 * URL in extra_url. request and error build the WebResourceRequest and WebResourceError objects
 * passed to a WebViewClient. waitFor mixes looper idling with real sleeps because some work
 * finishes on other threads and only then posts back to the main thread.
 */
package com.galredor.edu4k.screen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import com.google.firebase.FirebaseApp
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.ui.NidLoginActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.login.NidLoginServer
import java.net.BindException
import java.time.Duration

/** What the web-screen tests share: the main looper, sign-in through the stand-in login screen, web requests. */
object WebTestSupport {
    /**
     * With ms above zero, the looper clock moves forward by that much and runs the delayed posts.
     * With 0, only what is already due runs.
     */
    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
    }

    /**
     * Polls for up to 15 s of wall time, idling the looper between 20 ms sleeps. The condition is
     * checked before the deadline, so a condition that turns true at the last moment still passes.
     * After the deadline the test fails with the given label.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Signs in as "parent" on the stand-in login screen (the login server sets the NID cookies). */
    fun signIn() {
        // Another test run on this machine may hold the stand-in port for a while: wait for it.
        val end = System.currentTimeMillis() + 180_000
        while (true) {
            // Only a BindException is retried, once a second for up to 180 s, after which that
            // exception is rethrown. Any other failure propagates at once.
            try { NidLoginServer.start(); break } catch (e: BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(1000)
            }
        }
        // Registers the parent account, whose credentials are then typed into the login screen.
        NidLoginServer.addAccount("parent", "pw")
        val login = Robolectric.buildActivity(NidLoginActivity::class.java).setup().get()
        login.idField.setText("parent")
        login.passwordField.setText("pw")
        login.loginButton.performClick()
        // the screen finishes on the main thread once the login thread has stored the cookies; reading them while
        // that thread writes races in Robolectric's cookie store
        waitFor("login") { login.isFinishing && NidLoginManager.isLoggedIn() }
    }

    fun <T : Activity> launch(cls: Class<T>, url: String?): T {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        // The URL travels as the extra_url extra, and a null URL is put in as-is, as the dev
        // screen tests do.
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("extra_url", url)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Idles once, so work posted during create and resume has run before the test inspects the
        // screen.
        idle()
        return activity
    }

    /**
     * A fixed GET request with no headers, no gesture and no redirect, in which only the URL and
     * the main-frame flag vary.
     */
    fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Overrides the two getters a WebViewClient reads from an error: the code and the description.
     */
    fun error(code: Int, description: String) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription(): CharSequence = description
    }
}
