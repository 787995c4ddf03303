/*
 * Drives the app's analytics calls (logEvent, AnalyticsTracker, Tracker, the Unity activity and
 * activity lifecycles) and checks what reaches the local CollectorServer, which records each
 * request with its queue, headers, status and decoded payloads. The helpers hits and await flatten
 * those records into Hit values, one per payload, and poll them until a predicate matches. Each
 * test starts from a reset server and uses the tracker the Application already initialized, then
 * clears kidId so user properties never carry into the next test. Network state is switched
 * through Robolectric's ConnectivityManager shadow to exercise offline storage and later delivery.
 */
package analytics.events

import android.content.Intent
import android.net.ConnectivityManager
import androidx.fragment.app.FragmentActivity
import app.localdata.AnalyticsEvent
import app.localdata.AnalyticsTracker
import app.localdata.logEvent
import com.galredor.edu4k.screen.UnityPlayerActivity
import com.galredor.edu4k.start.AppHost
import com.galredor.edu4k.start.DeviceSecureSettings
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.collector.CollectorServer
import telemetry.core.EntryStore

/** The tracker started by the Application delivers the app's events to the stand-in collector. */
@RunWith(RobolectricTestRunner::class)
class CollectorDeliveryTest {
    /**
     * An empty activity whose lifecycle drives the session and screen events; its simple class
     * name is what those events report as screen_name.
     */
    class ProbeActivity : FragmentActivity()

    /**
     * One payload as the collector saw it: the request it came in, the payload object, and the
     * first element of its evts array, which is what the matchers inspect.
     */
    class Hit(val request: CollectorServer.Received, val payload: JsonObject, val event: JsonObject)

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on each access; setDefaultNetworkActive on this shadow is how the tests take the app
     * offline and bring it back.
     */
    private val network get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    @Before
    fun freshCollector() {
        CollectorServer.start()
        /**
         * The server is shared by every test, so reset clears earlier requests and await cannot
         * match a hit an earlier test produced.
         */
        CollectorServer.reset()
        // started by the Application (once per process: pom.xml runs this class in a JVM of its own)
        assertTrue(Tracker.isInitialized())
    }

    /**
     * kidId is a property of the shared tracker and would otherwise appear in the usr block of
     * every later test's events.
     */
    @After
    fun clearKidId() = Analytics.setUserProperty("kidId", null)

    @Test
    fun settingsScreenViewArrivesWithItsNameAndTheKidId() {
        // what AppUtils.setKidIdAnalytics(123) calls, then what the settings screen sends
        Analytics.setUserProperty("kidId", "123")
        // The assertion on ni below expects the MD5 of ANDROID_ID, so this attempt must leave ni
        // unchanged.
        Analytics.setUserProperty("ni", "taken") // reserved: refused
        // The provider's value must come back verbatim in the Cookie header of event requests;
        // anonymous requests carry no Cookie at all.
        Analytics.setProvider(object : CookieProvider {
            override fun getCookie2() = "NID_SES=probe"
        })
        logEvent(AnalyticsEvent.APP_SETTING)
        logEvent(AnalyticsEvent.APP_SETTING_BACKGROUND_SOUND_ON, "Y")
        // A timing event: it arrives as a trace whose end is the 350 given here and whose
        // action_name is the third argument.
        AnalyticsTracker.sendEventWithValue("유니티", "unity", "로딩", 350)

        // Matches on both type and screen name, because other calls in this and other tests also
        // produce screenview events.
        val view = await { it.event.str("type") == "screenview" && it.event.str("screen_name") == "앱 설정" }
        assertEquals("edu4k", view.request.appId)
        assertEquals("event", view.request.queue)
        assertTrue(view.request.headers.getValue("User-Agent").contains("; edu4k; 1.15.4.1)"))
        val usr = view.payload.getAsJsonObject("usr")
        assertEquals("123", usr.str("kidId"))
        // ni carries the MD5 hash of the device id, not the raw id.
        assertEquals(telemetry.core.Md5Hash.md5(DeviceSecureSettings.ANDROID_ID), usr.str("ni"))
        // no Play services here: the ad id and app-set id fall back to empty
        assertEquals("", usr.str("adid"))
        assertEquals("", view.request.headers["da-dd"])
        assertEquals("NID_SES=probe", view.request.headers["Cookie"])
        assertEquals("galredor", view.payload.str("corp"))
        assertEquals("edu4k", view.payload.getAsJsonObject("env").str("app_id"))
        // The id is characters 0-9 and a-v, a dot, then six digits; the session test later
        // compares the part before the dot with prev_session_id.
        assertTrue(view.event.str("nlog_id")!!.matches(Regex("[0-9a-v]+\\.\\d{6}")))

        val opened = await { it.event.str("act_act") == "앱 설정 열기" }
        assertEquals("scene", opened.event.str("act_cat"))
        // An event logged without a value leaves act_val out entirely rather than sending it
        // empty.
        assertFalse(opened.event.has("act_val"))
        val sound = await { it.event.str("act_act") == "앱 설정 > 배경음악 켜기" }
        assertEquals("Y", sound.event.str("act_val"))
        val timing = await { it.event.str("type") == "trace" }
        assertEquals(350, timing.event["end"].asInt)
        assertEquals("로딩", timing.event.str("action_name"))
    }

    @Test
    fun unityEventLogArrivesAsAScreenViewAndAnAction() {
        // start returns the activity it launched, cast here so sendEventLog can be called on it
        // directly.
        val unity = AppHost(autoLaunch = false).start(Intent(app, UnityPlayerActivity::class.java)) as UnityPlayerActivity
        // One call yields both a screen view and an action; the arguments surface as screen_name,
        // act_act, act_val and act_cat, as the assertions below show.
        unity.sendEventLog("C0101", "퀴즈 시작", "3", "scene")
        await { it.event.str("type") == "screenview" && it.event.str("screen_name") == "C0101" }
        val action = await { it.event.str("act_act") == "퀴즈 시작" }
        assertEquals(listOf("C0101", "scene", "3"), listOf("screen_name", "act_cat", "act_val").map { action.event.str(it) })
    }

    @Test
    fun conversionAndAnonymousEventsReachTheirQueues() {
        Tracker.logConversion("purchase", mapOf("amount" to 3))
        // The last argument is the immediate flag; the unwritable-log test below relies on true
        // waking delivery and false not doing so.
        Tracker.logEvent(mapOf("type" to "anon_probe"), nlog.event.LogPayload.LogType.ANONYMOUS, null, null, true)
        val conversion = await { it.event.str("conv_type") == "purchase" }
        assertEquals("custom.conversion", conversion.event.str("type"))
        assertEquals(3, conversion.event["amount"].asInt)
        // Conversion payloads also carry an svc_tags block whose na.site_id is the app id.
        assertEquals("edu4k", conversion.payload.getAsJsonObject("svc_tags").str("na.site_id"))
        val anonymous = await { it.event.str("type") == "anon_probe" }
        assertEquals("anonymous", anonymous.request.queue)
        // Anonymous logs go to their own queue with ni as the only user field, so kidId and ad ids
        // are dropped along with the cookie.
        assertEquals(setOf("ni"), anonymous.payload.getAsJsonObject("usr").keySet())
        assertEquals(null, anonymous.request.headers["Cookie"])
    }

    @Test
    fun unwritableLogIsDroppedAndALaterNonImmediateOneArrivesUnwoken() {
        // NaN has no JSON text: that one log is lost, not the dispatcher that hands logs on
        Tracker.logEvent(mapOf("type" to "nan_probe", "rate" to Double.NaN), nlog.event.LogPayload.LogType.EVENT, null, null, true)
        // Gives the dispatcher time to drop the NaN log and go idle, so the next log exercises the
        // idle path instead of riding on the first one's wake-up.
        Thread.sleep(2500)
        // delivery now waits for a log; a non-immediate one wakes nothing and goes out on the next pass
        Tracker.logEvent(mapOf("type" to "later_probe"), nlog.event.LogPayload.LogType.EVENT, null, null, false)
        await { it.event.str("type") == "later_probe" }
        // Checked only after later_probe arrived, so the NaN log had every chance to go out first.
        assertTrue(hits().none { it.event.str("type") == "nan_probe" })
    }

    @Test
    fun eventLoggedOfflineIsKeptAndDeliveredWhenTheNetworkIsBack() {
        // With no active network the event is kept in the tracker's NLOG_EVENT store instead of
        // being sent.
        network.setDefaultNetworkActive(false)
        AnalyticsTracker.sendEventWithLabel("앱 설정", "action", "offline", "1")
        // Two seconds give delivery time to try; nothing may reach the collector, yet the entry
        // must already be on disk.
        Thread.sleep(2000)
        assertTrue(hits().none { it.event.str("act_act") == "offline" })
        // Entries hold the event as JSON text, so the check searches for the serialized act_act
        // pair.
        val stored = EntryStore(TrackerSdk.getInstance().appContext, "NLOG_EVENT").getEntries()
        assertTrue(stored.any { it.data.contains("\"act_act\":\"offline\"") })

        network.setDefaultNetworkActive(true)
        // Robolectric forgets network callbacks between tests, so the app's next event wakes delivery
        AnalyticsTracker.sendEventWithLabel("앱 설정", "action", "online", "2")
        await { it.event.str("act_act") == "offline" }
        await { it.event.str("act_act") == "online" }
        // Delivery removes the stored entry, so the store no longer holds the offline event.
        assertTrue(EntryStore(TrackerSdk.getInstance().appContext, "NLOG_EVENT").getEntries()
            .none { it.data.contains("\"act_act\":\"offline\"") })
    }

    @Test
    fun serverErrorIsRetriedAfterTheBackoff() {
        // The next event request is answered with 503, recorded as that hit's status, which forces
        // one retry.
        CollectorServer.failEvents(1)
        AnalyticsTracker.sendEvent("앱 설정", "action", "retry")
        // 20 s instead of the default 10 s, because the retry first waits out a backoff.
        val delivered = await(20000) { it.request.status == 200 && it.event.str("act_act") == "retry" }
        // One failed attempt before success gives nlog_retry 1.
        assertEquals(1, delivered.event["nlog_retry"].asInt)
        assertTrue(hits().any { it.request.status == 503 && it.event.str("act_act") == "retry" })
    }

    @Test
    fun activityStartedAndStoppedGivesSessionStartAndEnd() {
        // setup runs create, start and resume; the first started activity opens a session and its
        // first screen reports screen_type 1.
        val first = Robolectric.buildActivity(ProbeActivity::class.java).setup()
        val start = await { it.event.str("type") == "session_start" }
        assertEquals("ProbeActivity", start.event.str("screen_name"))
        assertEquals("session_start", start.event.str("type"))
        val screen = await { it.event.str("type") == "screen_start" }
        assertEquals(1, screen.event["screen_type"].asInt)
        // While the session is open, heartbeats go to their own heartbeat queue; session_end later
        // counts them in heartbeat_cnt.
        await { it.request.queue == "heartbeat" && it.event.str("type") == "heartbeat" }

        // Pausing and stopping the only started activity ends the screen and then the session.
        first.pause().stop()
        await { it.event.str("type") == "screen_end" }
        val end = await { it.event.str("type") == "session_end" }
        assertEquals("ProbeActivity", end.event.str("screen_name"))
        assertTrue(end.event["heartbeat_cnt"].asInt >= 1)

        // the next session reports the one that ended
        Robolectric.buildActivity(ProbeActivity::class.java).setup().pause().stop()
        val next = await { it.event.str("type") == "session_start" && it.event.has("prev_session_id") }
        // prev_session_id is the ended session's nlog_id up to the dot, e.g. an id abc12.000123
        // gives abc12.
        assertEquals(end.event.str("nlog_id")!!.substringBefore('.'), next.event.str("prev_session_id"))
        assertEquals("session_end", next.event.str("prev_evt_type"))
    }

    @Test
    fun largeBatchArrivesDeflatedAndIntact() {
        network.setDefaultNetworkActive(false)
        // Thirty repeats make each label long, so the forty together form a batch large enough to
        // be deflated.
        val labels = (1..40).map { "묶음 $it " + "라벨".repeat(30) }
        labels.forEach { AnalyticsTracker.sendEventWithLabel("앱 설정", "batch", "bulk", it) }
        Thread.sleep(1000)
        network.setDefaultNetworkActive(true)
        // Back online, this one more event goes out in the same request as the stored forty.
        AnalyticsTracker.sendEventWithLabel("앱 설정", "batch", "bulk", "last")

        val last = await { it.event.str("act_val") == "last" }
        // The body was compressed and the request says so in Content-Encoding.
        assertTrue(last.request.deflated)
        assertEquals("deflate", last.request.headers["Content-Encoding"])
        val sent = last.request.events.filter { it.str("act_act") == "bulk" }.map { it.str("act_val") }
        // All forty labels must arrive in logging order, followed by last, within the request that
        // carried last.
        assertEquals(labels + "last", sent)
    }

    /**
     * A request may hold several payloads; each becomes one Hit whose event is the first element
     * of evts, so later elements are reached only through request.events.
     */
    private fun hits() = CollectorServer.received.flatMap { r -> r.payloads.map { Hit(r, it, it.getAsJsonArray("evts")[0].asJsonObject) } }

    /**
     * Polls every 100 ms until a hit matches or timeoutMs passes, returning the first match in
     * arrival order; on timeout the error lists every event received so far.
     */
    private fun await(timeoutMs: Long = 10000, match: (Hit) -> Boolean): Hit {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            hits().firstOrNull(match)?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("not received by the collector; got " + hits().map { it.event })
    }

    /**
     * Null for a missing key and for objects, arrays and JSON null, so comparisons never throw.
     */
    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
