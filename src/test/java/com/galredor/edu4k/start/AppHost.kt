/*
 * Drives the app under Robolectric in place of a device. The constructor creates the manifest's
 * content providers. launch and start build activities and keep their controllers in activities.
 * step is the body of every run loop: it moves the main looper on, drains the started intents into
 * started (launching the app's own ones when autoLaunch is set), destroys finishing activities and
 * finishes web pages. runUntil repeats step until a real-time deadline. finishPages records each
 * WebView, client and URL in finishedLoads, so each page is fetched and reported finished once.
 * describe, texts and snapshot read and draw the screens, and the companion starts the servers and
 * signs users in.
 */
package com.galredor.edu4k.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.navercorp.nid.login.network.repository.NidRepository
import com.navercorp.nid.login.referrer.NidLoginEntryPoint
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.collector.CollectorServer
import stubs.server.login.NidLoginServer
import stubs.server.logcollector.LogCollector
import stubs.server.nlog.NlogPage
import stubs.server.school.SchoolServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Plays Android's part around the app under Robolectric, for the tests and the start command: starts the
 * stand-in servers, launches the manifest's launcher, runs the main looper, starts the activities the app
 * starts (when [autoLaunch]), ends finished ones, lets headless web views finish their pages the way a
 * device's WebView would (fetch the page, keep its cookies, report onPageFinished), and describes and draws
 * screens.
 */
class AppHost(var autoLaunch: Boolean = true) {
    /**
     * The application every activity here is built against; its shadow also queues the intents the
     * app starts.
     */
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Controllers in launch order. They stay listed after their activity finishes, so top can skip
     * finishing ones and step can tear each one down.
     */
    val activities = mutableListOf<ActivityController<out Activity>>()

    /** Every intent the app started, in order (launched or not). */
    val started = mutableListOf<Intent>()
    /**
     * The key is view, client and URL together. Loading a new URL or setting a new client makes
     * the same WebView unfinished again, while later steps on an unchanged page do nothing.
     */
    private val finishedLoads = HashSet<Triple<WebView, WebViewClient?, String>>()

    init {
        // A device creates the manifest's content providers (Firebase's initializer among them) as the
        // process starts; Robolectric leaves that to the host.
        @Suppress("DEPRECATION")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            // Runs once for each provider the manifest lists, and not at all when the list is
            // null. Each class must load from the test classpath, or Class.forName throws.
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
    }

    /** The activity on top: the last launched one that is not finishing. */
    val top: Activity? get() = activities.lastOrNull { !it.get().isFinishing }?.get()

    /**
     * Throws a NullPointerException when the manifest declares no launcher activity.
     */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity {
        // Only explicit intents can be started: the component must be set and must name an
        // Activity subclass, or this throws.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start, resume and visible before its
        // controller is added, so the new activity becomes top.
        return Robolectric.buildActivity(type, intent).setup().also { activities += it }.get()
    }

    /**
     * One turn of the device: the main looper runs what is due within [ms] of its clock, background threads
     * get a moment, started activities are recorded (and launched), finished ones destroyed, and loaded pages
     * finished.
     */
    fun step(ms: Long = 50) {
        // Moves the looper clock on by ms and runs what falls due. For example, work posted 3000
        // ms ahead runs after 60 default steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // A short real sleep gives background threads, such as network calls, time to post their
        // answers between looper turns.
        Thread.sleep(5)
        while (true) {
            // Each call removes one intent from the shadow's queue, so every started intent is
            // recorded exactly once.
            val intent = shadowOf(app).nextStartedActivity ?: break
            started += intent
            // Intents for other packages are only recorded and never launched. With autoLaunch
            // false, nothing is launched here.
            if (autoLaunch && intent.component?.packageName == app.packageName) start(intent)
        }
        // The isDestroyed test keeps an activity from being paused, stopped and destroyed again on
        // later steps.
        activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Only the view trees of activities that are not finishing are searched for web views.
        activities.filter { !it.get().isFinishing }.forEach { finishPages(it.get().window.decorView) }
    }

    /** Steps until [done] holds; fails after [seconds] of real time. */
    fun runUntil(seconds: Int = 20, done: () -> Boolean) {
        // The limit is wall-clock time, not the looper clock that step moves 50 ms per turn.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            // Checked before each step, and the message names the activity on top to show where
            // the run stopped.
            check(System.currentTimeMillis() < end) { "not reached within $seconds s; on ${top?.javaClass?.simpleName}" }
            step()
        }
    }

    /** Hands the result [from] finished with to the activity that started it. */
    fun returnResult(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    /** The started intents for [type]. */
    fun startsOf(type: Class<*>): List<Intent> = started.filter { it.component?.className == type.name }

    private fun finishPages(root: View) {
        if (root is WebView) {
            // A WebView that has loaded nothing is skipped now and looked at again on the next
            // step.
            val url = shadowOf(root).lastLoadedUrl ?: return
            val client = shadowOf(root).webViewClient
            // add returns false for a triple already seen, so a page is finished only once.
            if (finishedLoads.add(Triple(root, client, url))) {
                // The "http" prefix also matches https. Other schemes skip the fetch and go
                // straight to onPageFinished.
                if (url.startsWith("http")) fetchKeepingCookies(url)
                client?.onPageFinished(root, url)
            }
        } else if (root is ViewGroup) {
            for (i in 0 until root.childCount) finishPages(root.getChildAt(i))
        }
    }

    /** What the device's WebView does with a page: send the stored cookies, store the ones it sets. */
    private fun fetchKeepingCookies(url: String) {
        // The same cookie store the app's web views use, so cookies set here are visible to the
        // app.
        val cookies = CookieManager.getInstance()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Sends the cookies stored for this URL, if any, as one Cookie header.
            cookies.getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
            // Reading responseCode sends the request. The body is never read.
            connection.responseCode
            // Header names are matched ignoring case, and each Set-Cookie value is stored under
            // the page URL.
            connection.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten()
                .forEach { cookies.setCookie(url, it) }
            connection.disconnect()
        } catch (e: java.io.IOException) {
            // The failure is printed and swallowed, so finishPages still reports onPageFinished
            // for a page that did not load.
            println("  (page $url not loaded: $e)")
        }
    }

    /** The dialog showing on top, if any. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** "Name: text | text" of an activity (and the dialog over it). */
    fun describe(activity: Activity): String {
        val texts = texts(activity.window.decorView)
        // The dialog part comes from the latest showing dialog, found globally rather than through
        // this activity.
        val dialog = dialog()?.let { " + dialog: " + texts(it.window!!.decorView).joinToString(" | ") }.orEmpty()
        // For example, "Name: a | b + dialog: c". A screen with no texts gives just the class
        // name.
        return activity.javaClass.simpleName + (if (texts.isEmpty()) "" else ": " + texts.joinToString(" | ")) + dialog
    }

    /** The visible texts under [view], with the visible game, animation and web views named in brackets. */
    fun texts(view: View): List<String> = when {
        // A hidden or fully transparent view hides its whole subtree.
        view.visibility != View.VISIBLE || view.alpha == 0f -> emptyList()
        view is UnityPlayer -> listOf("[Unity player]")
        // Checked before the ViewGroup case, because a WebView is a ViewGroup. Only the bracketed
        // URL is given, never its children.
        view is WebView -> listOf("[web page ${shadowOf(view).lastLoadedUrl ?: "blank"}]")
        view is LottieAnimationView -> listOf("[animation]")
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Blank or whitespace-only texts are dropped. Buttons count, since Button extends
        // TextView.
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        else -> emptyList()
    }

    /** Draws [view] (laid out at the screen size if it is not yet) into a PNG. */
    fun snapshot(view: View, file: File): File {
        // createBitmap rejects a zero size. A view never laid out is therefore measured exactly at
        // the display size first.
        if (view.width == 0 || view.height == 0) {
            val metrics = view.resources.displayMetrics
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        // ARGB_8888 keeps transparency in the drawn PNG.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    companion object {
        /** The stand-in servers, fresh: school, login, the nlog page, the analytics and crash-log collectors. */
        fun startServers() {
            // start() returns the server, so it is reset at once. Each run begins without earlier
            // state.
            SchoolServer.start().reset()
            NidLoginServer.start(); NidLoginServer.reset()
            NlogPage.start().requests.clear()
            CollectorServer.start()
            // The two collectors are only started here, so whatever they already received stays.
            LogCollector.start()
        }

        /**
         * Signs [user] in through the sign-in path as the login screen does (NidRepository.login, staying
         * signed in), after adding the account on the login stand-in.
         */
        fun login(user: String) {
            // Started again so login also works without startServers. The password comes from the
            // name; for example, "kid" gets "kid-password".
            NidLoginServer.start()
            NidLoginServer.addAccount(user, "$user-password")
            val result = NidRepository.login(RuntimeEnvironment.getApplication(), user, "$user-password", null, null,
                true, true, NidLoginEntryPoint.LOGIN_VIEW, null)
            // A null result or a failed sign-in fails the check, quoting the server's result text.
            check(result?.isLoginSuccess == true) { "sign-in of $user failed: ${result?.mLoginResultInfo?.mResultText}" }
        }
    }
}
