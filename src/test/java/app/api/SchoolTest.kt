package app.api

import android.os.Looper
import android.webkit.CookieManager
import com.navercorp.nid.login.cookie.NidCookieManager
import com.navercorp.nid.preference.NidLoginPreferenceManager
import org.robolectric.Shadows.shadowOf
import stubs.server.school.SchoolServer

/** Test support for the school API: the stand-in server, a signed-in user, and waiting for main-thread callbacks. */
object SchoolTest {
    private val NONE = Any()

    /** Starts the stand-in server for the school hosts with fresh state. */
    fun server(): SchoolServer = SchoolServer.start().also { it.reset() }

    /**
     * Signs [user] in as the sign-in SDK keeps it (a session cookie of the sign-in host and the account id),
     * plus the NID_AUT cookie by which the stand-in school server knows the user.
     */
    fun login(user: String) {
        val cookies = CookieManager.getInstance()
        cookies.setCookie(NidCookieManager.NID_URL, "NID_SES=session-$user")
        cookies.setCookie(NidCookieManager.NAVER_URL, "NID_AUT=$user")
        cookies.setCookie("https://.service.example", "NID_AUT=$user")
        NidLoginPreferenceManager.setAccountInfoNaverFullId(user)
    }

    /** Runs [start] and idles the main looper (where Retrofit calls back) until it hands over a value. */
    @Suppress("UNCHECKED_CAST")
    fun <T> await(start: ((T) -> Unit) -> Unit): T {
        var result: Any? = NONE
        start { result = it }
        return idleUntil { result !== NONE }.let { result as T }
    }

    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "no answer within 20 s" }
            Thread.sleep(5)
        }
    }
}
