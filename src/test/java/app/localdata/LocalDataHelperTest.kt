/*
 * Exercises LocalDataHelper against the server returned by SchoolTest.server(), which records
 * every request and lets a test add users, kids and notices or make calls fail. SchoolTest.await
 * turns the callback-based helpers into return values. Flows are collected on Dispatchers.IO while
 * SchoolTest.idleUntil keeps the main looper running. Tests sign in with SchoolTest.login and then
 * read JuniverSchoolPref.latestKidId and the cached kid JSON to see what each call stored.
 */
package app.localdata

import android.app.Activity
import app.api.SchoolTest
import app.ui.AppGlobals
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.plugin.KidsDataModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocalDataHelperTest {
    private val server = SchoolTest.server()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Returns the URL the agreement check hands to its callback, or null when the check ends
     * without one.
     */
    private fun checkAgreement(): String? = SchoolTest.await { done -> LocalDataHelper.checkAgreement(activity, "WebViewActivity") { done(it) } }

    /** Collects a flow off the main thread while the main looper delivers the callbacks. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun <T> collect(flow: Flow<T>): List<T> {
        val job = GlobalScope.async(Dispatchers.IO) { flow.toList() }
        // idleUntil keeps idling the main looper until the job finishes; getCompleted then returns
        // without suspending, and it throws if the job has not completed.
        SchoolTest.idleUntil { job.isCompleted }
        return job.getCompleted()
    }

    @Test
    fun agreedUserWithOneKidHasItSelected() {
        server.addUser("alice", agreed = true)
        val kid = server.addKid("alice", "Mina")
        SchoolTest.login("alice")
        assertNull(checkAgreement())
        // With exactly one kid, the check selects that kid and caches its profile.
        assertEquals(kid, JuniverSchoolPref.latestKidId)
        assertEquals("Mina", Gson().fromJson(LocalDataHelper.getCachedData(), KidsDataModel::class.java).nickname)
        // The paths give the order of the calls, with the shared webi-hmac prefix stripped:
        // agreement check first, then guardians, then kids.
        assertEquals(listOf("v1/agreement/check", "v1/school/guardians", "v1/school/kids"),
            server.requests.map { it.requestUrl!!.encodedPath.removePrefix("/school/webi-hmac/") })
    }

    @Test
    fun severalKidsOrNoneLeadToKidSelection() {
        server.addUser("bob", agreed = true)
        SchoolTest.login("bob")
        JuniverSchoolPref.latestKidId = 7
        // With no kids, the check returns the kid selection URL and resets latestKidId from 7 to
        // -1. With two kids it returns the selection page as well.
        assertEquals(LocalDataHelper.getKidSelectUrl(), checkAgreement())
        assertEquals(-1, JuniverSchoolPref.latestKidId)
        server.addKid("bob", "A"); server.addKid("bob", "B")
        assertEquals("https://learning.example/kids/select", checkAgreement())
    }

    @Test
    fun userWithoutAgreementGoesToTheAgreementPage() {
        server.addUser("carol", agreed = false)
        SchoolTest.login("carol")
        assertEquals("https://m.kids-school.example/agreement", checkAgreement())
        // A user without the agreement stops after the first request, so guardians and kids are
        // never fetched.
        assertEquals(1, server.requests.size)
    }

    @Test
    fun networkFailureOnEitherCallEndsTheCheckWithNoUrl() {
        server.addUser("gina", agreed = true)
        SchoolTest.login("gina")
        // The guardians call fails first and then the agreement call fails; each failure ends the
        // check with null instead of a URL.
        server.dropConnections("v1/school/guardians")
        assertNull(checkAgreement())
        server.dropConnections("v1/agreement/check")
        assertNull(checkAgreement())
    }

    @Test
    fun notSignedInGetsNoUrl() {
        assertNull(checkAgreement())
        // Without a login, the check still sends its one request, carries no Cookie header and
        // yields null.
        assertEquals(null, server.requests.single().getHeader("Cookie"))
    }

    @Test
    fun kidProfileIsCachedAndResetForAnUnknownKid() {
        server.addUser("dan", agreed = true)
        val kid = server.addKid("dan", "Joon", levelCode = "L2")
        SchoolTest.login("dan")
        JuniverSchoolPref.latestKidId = kid
        SchoolTest.await<Unit> { done -> LocalDataHelper.requestKidsProfile(activity, "UnityInterfaceActivity") { done(Unit) } }
        val cached = Gson().fromJson(LocalDataHelper.getCachedData(), KidsDataModel::class.java)
        assertEquals(kid, cached.id)
        assertEquals("L2", cached.level!!.current!!.code)

        // 999 matches none of this user's kids, so the profile request clears the kid id to -1 and
        // removes the cached data.
        JuniverSchoolPref.latestKidId = 999
        SchoolTest.await<Unit> { done -> LocalDataHelper.requestKidsProfile(activity, "UnityInterfaceActivity") { done(Unit) } }
        assertEquals(-1, JuniverSchoolPref.latestKidId)
        assertNull(LocalDataHelper.getCachedData())
    }

    @Test
    fun noticesAreParsedAndImageNoticesQueued() {
        AppGlobals.imageNotices.clear()
        server.addNotice(1, "SYSTEM", "Maintenance", "Back at 6", url = "https://help.example/", totalYn = "Y")
        server.addNotice(2, "IMAGE", "New course", "", imageUrl = "https://cdn.example/n.png")
        // getPopUpNotice emits a single list. The IMAGE notice is left out of it and queued in
        // AppGlobals.imageNotices instead; that shared list was cleared first so earlier tests
        // cannot add to it.
        val notices = collect(LocalDataHelper.getPopUpNotice()).single()
        assertEquals(listOf(1), notices.map { it.id })
        assertEquals("Back at 6", notices[0].message)
        assertEquals("Y", notices[0].totalYn)
        assertEquals("https://cdn.example/n.png", AppGlobals.imageNotices.single().imageUrl)
    }

    @Test
    fun metaDataFlowCompletesOnSuccessAndOnServerError() {
        // The flow emits one value: true on success and false after a 500. The posted body carries
        // the OS version and time zone from AppUtils.
        assertEquals(listOf(true), collect(LocalDataHelper.postMetaData()))
        val sent = server.metadata.single()
        assertEquals(AppUtils.getOsVersion(), sent["platformVersion"].asString)
        assertEquals(AppUtils.getTimeZoneId(), sent["timezone"].asString)
        server.failNext("v1/school/user/metadata", 500, "500")
        assertEquals(listOf(false), collect(LocalDataHelper.postMetaData()))
    }

    @Test
    fun socialAgreementIsStoredAndRead() {
        server.addUser("erin", agreed = true)
        val kid = server.addKid("erin", "Yuna")
        SchoolTest.login("erin")
        JuniverSchoolPref.latestKidId = kid
        assertEquals(true, SchoolTest.await { done -> LocalDataHelper.postSocialAgree("Y", "SE401") { done(it) } })
        assertEquals("Y", server.socialAgreements["$kid/SE401"])
        // A value other than "Y" is reported back as false.
        assertEquals(false, SchoolTest.await { done -> LocalDataHelper.postSocialAgree("maybe", "SE401") { done(it) } })
        LocalDataHelper.updateSocialAgreement("SE401")
        // updateSocialAgreement takes no callback, so the test waits until the third request
        // arrives and then checks that it carried the course code as allowCourse.
        SchoolTest.idleUntil { server.requests.size == 3 }
        assertEquals("SE401", server.requests.last().requestUrl!!.queryParameter("allowCourse"))
    }

    @Test
    fun developerDeleteKidsClearsTheAccount() {
        server.addUser("frank", agreed = true)
        server.addKid("frank", "Hana")
        SchoolTest.login("frank")
        SchoolTest.await<Unit> { done -> LocalDataHelper.deleteKids(activity) { done(Unit) } }
        assertTrue(server.user("frank")!!.kids.isEmpty())
        // Deleting kids empties the user's kid list on the server and reports success in a toast,
        // whose text is compared verbatim.
        assertEquals("kids 삭제 성공", ShadowToast.getTextOfLatestToast())
    }
}
