/*
 * Sends the logout-finished local broadcast and checks that a receiver clears the selected kid id
 * to -1 and removes the cached kid data. The test registers no receiver itself, so the app must
 * have registered one by the time the application has started. The receiver runs on the main
 * looper, which is why the test idles it before reading the preferences.
 */
package app.localdata

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.RuntimeEnvironment
import com.galredor.edu4k.common.JuniverSchoolPref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginStateManagerTest {

    @Test
    fun logoutBroadcastClearsTheChosenKidOnceTheAppHasStarted() {
        JuniverSchoolPref.latestKidId = 7
        LocalDataHelper.setCachedData("{\"kidId\":7}")

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
            .sendBroadcast(Intent("com.nhn.android.nid.logout.finished"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(-1, JuniverSchoolPref.latestKidId)
        assertEquals(null, LocalDataHelper.getCachedData())
    }
}
