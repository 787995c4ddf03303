/*
 * Drives UnityPlayerActivity's Unity-facing methods under Robolectric through AppHost, which
 * starts activities, steps the main looper and passes results between screens. Each test calls a
 * bridge method with a callback object, advances the host until the callback fires, and checks the
 * answer. It also checks side effects: log reports, permission dialogs, media-store rows, share
 * intents and calls recorded on the UnityPlayer view. Preferences, shadowed system services and a
 * scripted microphone source feed the code under test. The @After hook clears the audio source so
 * that one test's microphone input never reaches the next test.
 */
package com.galredor.edu4k.keep

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.View
import app.logger.AppLogger
import app.logger.LogTestSupport
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.plugin.CheckForAudioRecordPermissionCallback
import com.galredor.edu4k.plugin.CheckForCameraAccessPermissionCallback
import com.galredor.edu4k.plugin.FaceImageAnalysisCallback
import com.galredor.edu4k.plugin.GetAppSettingsDataCallback
import com.galredor.edu4k.plugin.NetworkChangedCallback
import com.galredor.edu4k.plugin.PoseImageRecognitionCallback
import com.galredor.edu4k.plugin.SaveImageToPhotoAppCallback
import com.galredor.edu4k.plugin.ShareImageCallback
import com.galredor.edu4k.plugin.StartForRecordAudioCallback
import com.galredor.edu4k.plugin.shareImage
import com.galredor.edu4k.screen.PermissionDescDialog
import com.galredor.edu4k.screen.PermissionDialog
import com.galredor.edu4k.screen.UnityPlayerActivity
import com.galredor.edu4k.start.AppHost
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import stubs.server.logcollector.LogCollector
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

/** The device side of the Unity bridge, called on the Unity screen as Unity calls it. */
@RunWith(RobolectricTestRunner::class)
class UnityBridgeTest {
    /**
     * With autoLaunch false, the host starts no screen of its own, so the Unity activity started
     * below is the one under test.
     */
    private val host = AppHost(autoLaunch = false)
    private val unity = host.start(android.content.Intent(host.app, UnityPlayerActivity::class.java)) as UnityPlayerActivity
    /**
     * Looked up on every read: the UnityPlayer view is the first child of unityLayout on the
     * activity that UnityPlayer currently holds. Its recorded calls show the pause and resume.
     */
    private val player get() = UnityPlayer.currentActivity!!.findViewById<android.view.ViewGroup>(R.id.unityLayout)!!.getChildAt(0) as UnityPlayer

    @After
    fun microphoneOff() = ShadowAudioRecord.clearSource()

    /** A PNG as a camera frame would be: white, with a skin-coloured oval figure when [figure]. */
    private fun png(figure: Boolean): ByteArray {
        // 120x160 pixels. With figure, the oval is centred at (60, 80) with half-widths 30 and 60,
        // so it covers x 30..90 and y 20..140. Every other pixel is -1, opaque white.
        val image = BufferedImage(120, 160, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until 160) for (x in 0 until 120) {
            val dx = (x - 60) / 30.0
            val dy = (y - 80) / 60.0
            image.setRGB(x, y, if (figure && dx * dx + dy * dy <= 1.0) 0xFFF0C8AA.toInt() else -1)
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    @Test
    fun unityLogsReachTheLogCollectorEachAtItsSeverity() {
        // The log capture starts before any Unity log call, so all five entries are recorded.
        LogTestSupport.start()
        unity.sendInfoLog("U1", "unity info", "scene")
        unity.sendWarnLog("U2", "unity warn", "scene")
        unity.sendErrorLog("U3", "unity error", "scene")
        unity.sendDebugLog("U4", "unity debug", "scene")
        unity.sendFatalLog("U5", "unity fatal", "scene")
        // Flushing pushes buffered entries out, so LogCollector.await can find each one by its
        // body.
        AppLogger.flush()
        // Reports are awaited by body in a fixed order, so each list entry pairs a call with the
        // level and module that the collector received, whatever order they arrived in.
        val reports = listOf("info", "warn", "error", "debug", "fatal").map { level ->
            LogCollector.await { it.optString("body") == "unity $level" }!!.let { it.getString("logLevel") + " " + it.getString("module") }
        }
        assertEquals(listOf("INFO unity", "WARN unity", "ERROR unity", "DEBUG unity", "FATAL unity"), reports)
    }

    @Test
    fun appSettingsFollowThePreferences() {
        // Both preferences are set before the call. The answer reports true as "on" and false as
        // "off", and with no language stored it gives "ko".
        JuniverSchoolPref.useMeteredNetwork = true
        JuniverSchoolPref.isPlayBackgroundSound = false
        var settings = listOf<String>()
        unity.getAppSettings(object : GetAppSettingsDataCallback {
            override fun onComplete(useMeteredNetwork: String, playBackgroundSound: String, languageKey: String) { settings = listOf(useMeteredNetwork, playBackgroundSound, languageKey) }
        })
        assertEquals(listOf("on", "off", "ko"), settings)
    }

    @Test
    fun networkChangeIsReportedWhenConnectivityDrops() {
        val seen = mutableListOf<String>()
        unity.observeForNetworkChanged(object : NetworkChangedCallback { override fun onComplete(networkType: String) { seen += networkType } })
        val connectivity = shadowOf(host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork!!
        // Marking the default network inactive and calling onLost on every registered callback
        // acts as a connectivity drop. Stepping runs the posted work, and every report must say
        // "disabled".
        connectivity.setDefaultNetworkActive(false)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        host.step()
        assertTrue(seen.isNotEmpty() && seen.all { it == "disabled" })
    }

    @Test
    fun destroyedScreenStopsWatchingTheNetwork() {
        val seen = mutableListOf<String>()
        unity.observeForNetworkChanged(object : NetworkChangedCallback { override fun onComplete(networkType: String) { seen += networkType } })
        val manager = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork!!
        // a network lost while still online: the screen polls until it is offline
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        host.step()
        // After finish, network watching must stop: the later loss while offline, plus 500 ms of
        // stepping, must produce no report at all.
        unity.finish()
        host.step()
        shadowOf(manager).setDefaultNetworkActive(false)
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        host.step(500)
        assertEquals(emptyList<String>(), seen)
    }

    @Test
    fun cameraDeniedThenGrantedInTheSettings() {
        var answer: Boolean? = null
        unity.checkForCameraAccessPermission(object : CheckForCameraAccessPermissionCallback {
            override fun onComplete(isGranted: Boolean) { answer = isGranted }
        })
        host.step()
        // first time: the explanation, then the system request
        val desc = host.start(host.startsOf(PermissionDescDialog::class.java).single())
        assertTrue(host.texts(host.dialog()!!.window!!.decorView).contains(unity.getString(R.string.camera_permission_desc)))
        // Confirming the explanation and returning its result makes the Unity screen record the
        // explanation as shown and then request the camera permission.
        host.dialog()!!.findViewById<View>(R.id.positiveBtn)!!.performClick()
        host.returnResult(desc, unity)
        assertTrue(JuniverSchoolPref.showPermissionCamera)
        assertEquals(UnityLightCallbackActivity.REQUEST_CODE_CAMERA_PERMISSION, shadowOf(unity).lastRequestedPermission.requestCode)

        // denied for good: the "go to settings" screen, where the user grants it
        unity.onRequestPermissionsResult(20, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        host.step()
        val dialog = host.start(host.startsOf(PermissionDialog::class.java).single())
        assertTrue(host.texts(host.dialog()!!.window!!.decorView).contains(unity.getString(R.string.camera_permission_message)))
        host.dialog()!!.findViewById<View>(R.id.positiveBtn)!!.performClick()
        host.step()
        val settings = host.started.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The permission is granted before the settings screen returns, so the check made on
        // return finds it held.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(dialog).receiveResult(settings, Activity.RESULT_CANCELED, null)
        host.returnResult(dialog, unity)
        // Stepping lets the recheck after return run. The answer is true, and the last two player
        // calls are pause then resume.
        host.step(600)
        assertEquals(true, answer)
        assertEquals(listOf("pause", "resume"), player.calls.takeLast(2))
    }

    /** The device's media store, as far as the save uses it: the rows with their values. */
    class MediaStoreProvider : ContentProvider() {
        val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The values are copied so the row stays as inserted. The returned id is the row
            // count, so the first insert gives id 1, the uri the tests register an output stream
            // for.
            rows += ContentValues(values)
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun savedPngLandsInMediaStoreAsPng() {
        // Registered under the media-store authority, so the app's insert adds a row here.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val written = ByteArrayOutputStream()
        // Bytes written to the uri with id 1, which the first insert returns, are collected in
        // written.
        shadowOf(unity.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written)
        var saved: Boolean? = null
        unity.saveImageToPhotoApp(Base64.encodeToString(png(figure = true), Base64.DEFAULT), object : SaveImageToPhotoAppCallback {
            override fun onComplete(result: Boolean) { saved = result }
        })
        // The answer is checked without stepping, so the save must report before
        // saveImageToPhotoApp returns.
        assertEquals(true, saved)
        val row = media.rows.single()
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE))
        // The row must be a PNG filed under the DCIM folder, and the image bytes must have reached
        // the registered stream.
        assertTrue(row.getAsString(MediaStore.Images.Media.RELATIVE_PATH).startsWith("DCIM/"))
        assertTrue(written.size() > 0)
    }

    @Test
    fun sharedImageOpensTheShareSheetAndAnswers() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val written = ByteArrayOutputStream()
        shadowOf(unity.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written)
        val counts = mutableListOf<Int>()
        val callback = object : ShareImageCallback { override fun onShareComplete(count: Int) { counts += count } }
        // One share with image bytes and one with null. The callback gets 1 and then 0, in call
        // order.
        shareImage(png(figure = true), null, callback)
        shareImage(null, null, callback)
        host.step()
        assertEquals(listOf(1, 0), counts)
        assertTrue(written.size() > 0)
        // Only one activity is started, the chooser. Its EXTRA_INTENT is the send intent, so the
        // null share started nothing.
        val send = host.started.single().getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(android.content.Intent.ACTION_SEND to "image/png", send.action to send.type)
    }

    @Test
    fun faceImageGivesAFaceAndABlankImageNone() {
        // Face analysis is initialised on the Unity screen before the first analysisForFaceImage
        // call.
        unity.initializePelveniaSee()
        val answers = mutableListOf<Pair<Boolean, String>>()
        val callback = object : FaceImageAnalysisCallback {
            override fun onComplete(status: Boolean, imageOrientation: Int, message: String) { answers += status to message }
        }
        unity.analysisForFaceImage(0, png(figure = true), 160, callback)
        // Each analysis answers asynchronously, so the test waits for one answer before sending
        // the next image.
        host.runUntil { answers.size == 1 }
        unity.analysisForFaceImage(0, png(figure = false), 160, callback)
        host.runUntil { answers.size == 2 }

        val face = JsonParser.parseString(answers[0].second).asJsonObject
        assertTrue(answers[0].first)
        // The reported width equals the PNG's 120 pixels, and at least one landmark is found on
        // the oval.
        assertEquals(120, face["imageBounds"].asJsonObject["width"].asInt)
        assertTrue(face["faceLandmarks"].asJsonArray.size() > 0)
        // The all-white image is answered with false and an empty message.
        assertEquals(false to "", answers[1])
    }

    @Test
    fun poseImageGivesPoints() {
        var answer: String? = null
        // The buffer has eight extra zero bytes after the PNG, but the length passed is the PNG's
        // own size.
        unity.analysisForPoseImage(0, png(figure = true).let { it + ByteArray(8) }, png(figure = true).size, object : PoseImageRecognitionCallback {
            override fun onComplete(imageOrientation: Int, message: String) { answer = message }
        })
        host.runUntil { answer != null }
        val points = JsonParser.parseString(answer).asJsonObject["bodyPoints"].asJsonArray
        // There are always 16 body points; points not found are JSON null, so at least one must be
        // present.
        assertEquals(16, points.size())
        assertTrue(points.any { !it.isJsonNull })
    }

    @Test
    fun voiceWithoutPermissionAnswersTheError() {
        val events = mutableListOf<String>()
        val voice = object : StartForRecordAudioCallback {
            override fun onComplete(state: String, errorCode: String, volumeLevel: Int, message: String) {
                events += "$state $errorCode $volumeLevel $message".trim()
            }
        }
        val permission = object : CheckForAudioRecordPermissionCallback { override fun onComplete(isGranted: Boolean) {} }
        unity.checkForAudioRecordPermission(permission)
        // RECORD_AUDIO is never granted here, so recording answers with one error event: state,
        // code, level and message joined by spaces.
        unity.startForRecordAudio(voice)
        host.runUntil { events.isNotEmpty() }
        assertEquals("error 9400 0 recognizer permission error", events.single())
    }

    @Test
    fun voiceGivesTheLevelThenTheResult() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // the microphone hears a 440 Hz voice for half a second, then quiet
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var pos = 0
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInShorts) {
                    // At 16000 samples per second, 8000 samples of a 440 Hz sine with amplitude
                    // 8000 last half a second. Every sample after that is 0, and each read fills
                    // the whole request.
                    audioData[offsetInShorts + i] = if (pos < 8000) (8000 * sin(2 * PI * 440 * pos / 16000)).toInt().toShort() else 0
                    pos++
                }
                return sizeInShorts
            }
        })
        val events = mutableListOf<String>()
        var granted: Boolean? = null
        unity.checkForAudioRecordPermission(object : CheckForAudioRecordPermissionCallback {
            override fun onComplete(isGranted: Boolean) { granted = isGranted }
        })
        unity.startForRecordAudio(object : StartForRecordAudioCallback {
            override fun onComplete(state: String, errorCode: String, volumeLevel: Int, message: String) {
                events += state
            }
        })
        // the recognizer's thread reports the result and its going inactive one after the other
        host.runUntil(15) { "cancel" in events || "error" in events }
        assertEquals(true, granted)
        // Level reports come first as "recording"; dropping them leaves only the final events.
        assertEquals("recording", events.first())
        // the result, then the recognizer going inactive (answered as "cancel", as the code maps it)
        assertEquals(listOf("complete", "cancel"), events.dropWhile { it == "recording" })
    }
}
