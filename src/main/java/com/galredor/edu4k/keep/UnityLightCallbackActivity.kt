/*
 * Implements the Android side of calls that a Unity player makes into this activity. It forwards
 * analytics and crash logs, saves a Base64 PNG to the gallery, answers device and app queries,
 * sets up the face-analysis engine, drives voice recording and vibration, and runs runtime
 * permission prompts. Many methods answer through a callback object passed in by the caller
 * instead of a return value. The permission flows share permissionReqCode and permissions with two
 * activity-result launchers: a first request shows PermissionDescDialog before the system prompt,
 * and a denial with no rationale to show opens PermissionDialog. One pending callback field is
 * held per permission kind, so a newer request replaces the older one.
 */
package com.galredor.edu4k.keep

import ai.pelvenia.see.PelveniaSee
import ai.pelvenia.see.Settings
import ai.pelvenia.see.SettingsBuilder
import analytics.params.AnalyticsParamsBuilder
import android.Manifest
import android.app.usage.StorageStatsManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.navercorp.nid.login.NidLoginManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.plugin.ApiHeaderCallback
import com.galredor.edu4k.plugin.CheckForAudioRecordPermissionCallback
import com.galredor.edu4k.plugin.CheckForCameraAccessPermissionCallback
import com.galredor.edu4k.plugin.CheckForDiskSpaceForInstallCallback
import com.galredor.edu4k.plugin.CheckForPhotoWritePermissionCallback
import com.galredor.edu4k.plugin.CheckForVersionUpdatedCallback
import com.galredor.edu4k.plugin.CheckNetworkCallback
import com.galredor.edu4k.plugin.GetAppSettingsDataCallback
import com.galredor.edu4k.plugin.SaveImageToPhotoAppCallback
import com.galredor.edu4k.plugin.StartForRecordAudioCallback
import com.galredor.edu4k.screen.PermissionDescDialog
import com.galredor.edu4k.screen.PermissionDialog
import com.unity3d.player.UnityPlayer
import app.log.Logger
import speech.VoiceRecognizer
import app.localdata.AnalyticsTracker
import app.localdata.AppUtils
import app.localdata.ErrorReporter
import app.localdata.PermissionChecker
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

abstract class UnityLightCallbackActivity : UnityObserveCallbackActivity() {

    companion object {
        const val WHAT_WAIT_BACK_TO_FINISH = 0
        const val SETTING_OFF = "off"
        const val SETTING_ON = "on"

        /**
         * Request codes tie a permission request to its pending callback and are matched in
         * returnPermissionCallback, onRequestPermissionsResult and both launchers, so they must
         * stay distinct; -1 in permissionReqCode means no request is pending.
         */
        const val REQUEST_CODE_MIC_PERMISSION = 10
        const val REQUEST_CODE_CAMERA_PERMISSION = 20
        const val REQUEST_CODE_STORAGE_PERMISSION = 30
    }

    /**
     * Lateinit, so a subclass must assign it before permissionCheckResult runs, because that
     * handler pauses and resumes it.
     */
    protected lateinit var mUnityPlayer: UnityPlayer

    /**
     * Must be assigned before sendFirebaseEventLog runs, which reads it without a check; an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Null until initializePelveniaSee or switchFaceAnalysisMode builds an engine from
     * getPelveniaSeeSettings.
     */
    protected var defaultPelveniaSee: PelveniaSee? = null

    /**
     * Created only by checkForAudioRecordPermission; startForRecordAudio reports error 9200 while
     * this is still null, so the permission check has to be called first.
     */
    private var voiceRecognizerHelper: VoiceRecognizer? = null

    /**
     * Runs on the main thread and overrides nothing, so only Runnables posted to it do any work.
     */
    protected val finishHandler = object : Handler(Looper.getMainLooper()) {}

    enum class LanguageKey(val key: String) {
        KOREAN("ko"),
    }

    /**
     * Stores the key in JuniverSchoolPref; getAppSettings still reports the KOREAN key, not this
     * stored value.
     */
    fun setLanguageKey(languageKey: String) {
        JuniverSchoolPref.languageKey = languageKey
    }

    fun sendEventLog(
        sceneName: String,
        eventAction: String,
        eventLabel: String?,
        eventCategory: String,
    ) {
        // A scene-category event also records a screen view, except for scene C0363; the event
        // itself is sent in every case.
        if (eventCategory == "scene" && sceneName != "C0363") {
            AnalyticsTracker.trackScreen(sceneName)
        }
        AnalyticsTracker.sendEventWithLabel(sceneName, eventCategory, eventAction, eventLabel)
    }

    fun sendEventTimingLog(sceneName: String, eventAction: String, sec: Float) {
        // sec.toLong() drops the fraction, so 2.9 seconds is sent as 2.
        AnalyticsTracker.sendEventWithValue(sceneName, "unity", eventAction, sec.toLong())
    }

    // Each Unity log goes to the crash-log reporter at the severity its name says, with module
    // "unity".
    fun sendInfoLog(errorCode: String, errorMessage: String, location: String) {
        ErrorReporter.logInfo(null, errorCode, errorMessage, location, "unity")
    }

    fun sendWarnLog(errorCode: String, errorMessage: String, location: String) {
        ErrorReporter.logWarning(null, errorCode, errorMessage, location, "unity")
    }

    fun sendErrorLog(errorCode: String, errorMessage: String, location: String) {
        ErrorReporter.logError(null, errorCode, errorMessage, location, "unity")
    }

    fun sendDebugLog(errorCode: String, errorMessage: String, location: String) {
        ErrorReporter.logDebug(null, errorCode, errorMessage, location, "unity")
    }

    // Fatal is the reporter's exception level (FATAL).
    fun sendFatalLog(errorCode: String, errorMessage: String, location: String) {
        ErrorReporter.logException(null, errorCode, errorMessage, location, "unity")
    }

    fun getTempDirectoryPath() {

    }

    /**
     * Decodes the Base64 text into a bitmap and writes it as PNG into the sketchbook folder, under
     * DCIM through MediaStore on Q and later or under the external storage root on older versions,
     * then reports true or false through the callback.
     */
    fun saveImageToPhotoApp(
        encodedImageString: String,
        callback: SaveImageToPhotoAppCallback
    ) {
        // The name has one-second resolution, so two saves in the same second get the same name;
        // below Q the older file is deleted and replaced.
        fun getFileName(): String {
            return SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Date()) + ".png"
        }

        // Below Q, writing to shared storage needs the storage permission, so without it the save
        // is refused at once with a toast and a false result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionChecker.hasStoragePermission(this)) {
                ErrorReporter.logError(null, "파일저장", "권한획득하지 않음",
                    UnityLightCallbackActivity::class.simpleName ?: "")
                Toast.makeText(this, R.string.storage_permission_toast, Toast.LENGTH_SHORT).show()
                callback.onComplete(false)
                return
            }
        }
        val imageByteArray = Base64.decode(encodedImageString, Base64.DEFAULT)
        // decodeByteArray returns null for bytes it cannot decode; the compress call then throws
        // inside the try, and the save is reported as failed.
        val bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.size)
        val filename = getFileName()
        var fos: OutputStream? = null
        var imageUri: Uri? = null
        var image: File
        try {
            // Android Q 이상은 MediaStore를 통해서 저장하도록 한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val relativeLocation =
                    Environment.DIRECTORY_DCIM + File.separator + resources.getString(R.string.sketchbook_directory_name)

                val resolver: ContentResolver = this.contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                // The data written below is PNG, so the row is typed image/png (not "image/jpg").
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                contentValues.put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    relativeLocation
                )
                // The !! turns a failed insert into a NullPointerException caught below; imageUri
                // then stays null, so the cleanup has no row to delete.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!

                // On Q and later this File is only a path label; the bytes go through the
                // MediaStore output stream.
                image = File(relativeLocation, filename)
                Objects.requireNonNull(imageUri)
                fos = resolver.openOutputStream(imageUri)
            } else {
                val storageDir = File(
                    Environment.getExternalStorageDirectory().toString() + File.separator +
                            resources.getString(R.string.sketchbook_directory_name))
                // mkdir creates only the last folder and its result is not checked, so a failure
                // shows up when the file is created and is handled by the catch.
                if (!storageDir.exists()) {
                    storageDir.mkdir()
                }
                image = File(storageDir, filename)
                if (image.exists()) image.delete()
                image.createNewFile()
                fos = FileOutputStream(image)
            }
            // openOutputStream can return null; throwing here sends that case down the same
            // failure path.
            if (fos == null) throw NullPointerException()
            // PNG is lossless, so the quality argument 0 does not lower image quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)
            fos.close()
            // On older versions the media scanner broadcast makes the new file show up in the
            // gallery; on Q and later the MediaStore row already exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(image)
                this.sendBroadcast(intent)
            }
            callback.onComplete(true)
        } catch (e: Exception) {
            // The stream is closed and the unfinished media row removed, so a failed save leaves
            // nothing behind.
            runCatching { fos?.close() }
            imageUri?.let { runCatching { contentResolver.delete(it, null, null) } }
            ErrorReporter.logError(e, "파일저장",
                "저장실패", UnityLightCallbackActivity::class.simpleName ?: "")
            callback.onComplete(false)
        }
    }

    // Unity 의 UIInterfaceOrientation 값으로 변환한다.
    fun getUIInterfaceOrientation(): Int {
        // Example: SCREEN_ORIENTATION_REVERSE_LANDSCAPE gives 4, and unspecified, sensor or any
        // other value falls back to portrait, 1.
        val unityOrientation = when (requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> 1
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> 2
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> 3
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> 4
            else -> 1
        }
        return unityOrientation
    }

    fun getAndroidApiLevel(): Int {
        return Build.VERSION.SDK_INT
    }

    fun getServerHostURLString(): String {
        return "https://apis.example/juniverschool/juniver-webi-hmac/"
    }

    fun sendMessage(message: String?) {
        // Shows an alert with a fixed title and the given text; no buttons are set on the builder.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("인사말")
            .setMessage(message)
        val dialog = builder.create()
        dialog.show()
    }

    fun getSchoolAPIHeader(callback: ApiHeaderCallback) {
        // Always answers with two empty strings.
        callback.onComplete("", "")
    }

    fun isLogin(): Boolean = NidLoginManager.isLoggedIn()

    fun didCheckedForVersionUpdate() {
        // Storing the built-in version name makes later checkForVersionUpdated calls report false.
        JuniverSchoolPref.appVersionName = "1.15.4.1"
    }

    fun requestLogout() {
        ErrorReporter.logWarning(null, "logout", "logout","requestLogout()")
        NidLoginManager.logout(this, null)
    }

    fun checkNetwork(callback: CheckNetworkCallback) {
        callback.onComplete(AppUtils.getNetworkType())
    }

    fun checkForDiskSpaceForInstall(callback: CheckForDiskSpaceForInstallCallback) {
        // Reads the total and free bytes of the default internal volume; if the
        // StorageStatsManager service is unavailable, it reports 0 and 0.
        val storageStatsManager: StorageStatsManager? =
            ContextCompat.getSystemService(this, StorageStatsManager::class.java)
        val totalBytes = storageStatsManager?.getTotalBytes(StorageManager.UUID_DEFAULT)
        val freeBytes = storageStatsManager?.getFreeBytes(StorageManager.UUID_DEFAULT)
        if (totalBytes == null || freeBytes == null) {
            callback.onComplete(0, 0)
            return
        }
        callback.onComplete(totalBytes, freeBytes)
    }

    fun getAppSettings(callback: GetAppSettingsDataCallback) {
        // Each boolean preference is sent as the string on or off, and the language is always the
        // KOREAN key.
        callback.onComplete(
            if (JuniverSchoolPref.useMeteredNetwork) "on" else "off",
            if (JuniverSchoolPref.isPlayBackgroundSound) "on" else "off",
            LanguageKey.KOREAN.key
        )
    }

    fun closeUnityAppView() {
        // finish() runs only inside the block given to AppUtils.runIfNotRelease.
        AppUtils.runIfNotRelease {
            finish()
        }
    }

    /**
     * Read by getPelveniaSeeSettings on each call, so a change reaches only an engine built
     * afterwards.
     */
    private var performanceMode: Settings.PerformanceMode = Settings.PerformanceMode.ACCURATE_98

    fun getPelveniaSeeSettings(): Settings = SettingsBuilder()
        .setNumberOfThreads(4)
        .setPerformanceMode(performanceMode) // Choose FAST, ACCURATE_98, ACCURATE_106 based on whether you are targeting speed or accuracy
        .setIntermittentInformationRatio(1)
        .build()

    /**
     * Modes 0, 1 and 2 select ACCURATE_106, ACCURATE_98 and FAST; any other value returns false
     * and leaves both the mode and the current engine untouched. A valid mode always replaces the
     * engine, even when the mode is unchanged.
     */
    fun switchFaceAnalysisMode(analysisMode: Int): Boolean {
        performanceMode = when (analysisMode) {
            0 -> Settings.PerformanceMode.ACCURATE_106
            1 -> Settings.PerformanceMode.ACCURATE_98
            2 -> Settings.PerformanceMode.FAST
            else -> return false
        }
        defaultPelveniaSee = null
        defaultPelveniaSee = PelveniaSee(this, getPelveniaSeeSettings())
        return true
    }

    fun initializePelveniaSee() {
        // Creates an engine only when none exists, so after switchFaceAnalysisMode the switched
        // engine is kept.
        if (defaultPelveniaSee == null) {
            defaultPelveniaSee = PelveniaSee(this, getPelveniaSeeSettings())
        }
    }

    /**
     * The lambda given to putUnityParams reports the raw text to the crash-log reporter. DebugMode
     * false is added only when putUnityParams returns normally; if it throws, an error parameter
     * is added instead. The caller logs the event in either case.
     */
    private fun parseEventParams(params: AnalyticsParamsBuilder, rawParams: String){
        try {
            params.putUnityParams(rawParams) {
                ErrorReporter.logError(null, "sendFirebaseEventLog",
                    "type not found $rawParams", "parseEventParams")
                Logger.log("error")
            }
            params.putString("DebugMode", false.toString())
        } catch (e: Exception) {
            Logger.log("parse error")
            ErrorReporter.logError(e, "sendFirebaseEventLog",
                "parse error $rawParams", "parseEventParams")
            params.putString("error", "parse error")
        }
    }

    fun sendFirebaseEventLog(eventName: String, eventParams: String) {
        // The raw parameter text is written to the app log in full before parsing.
        Logger.log("eventName = $eventName, params = $eventParams")
        val analytics = firebaseAnalytics
        val params = AnalyticsParamsBuilder()
        parseEventParams(params, eventParams)
        analytics.logEvent(eventName, params.build())
    }

    //region checkForAudioRecordPermission 기능

    private var audioRecordPermissionCallback: CheckForAudioRecordPermissionCallback? = null

    /**
     * If recording permission is already held, reports true at once. Otherwise it keeps the
     * callback and the caller's Looper, so permissionCheckResult can answer on the caller's
     * thread. It then shows the explanation dialog first, or goes straight to the system request
     * once that dialog has been seen.
     */
    fun checkForAudioRecordPermission(
        callback: CheckForAudioRecordPermissionCallback,
    ) {
        if (voiceRecognizerHelper == null) {
            voiceRecognizerHelper = VoiceRecognizer()
        }
        voiceRecognizerHelper?.let { recognizerHelper ->
            if (recognizerHelper.hasRecordPermission() == false) {
                unityLooper = Looper.myLooper()
                this.audioRecordPermissionCallback = callback

                // The dialog's result handler sets showPermissionAudio and then makes the system
                // request from the stored permissions and permissionReqCode.
                if (JuniverSchoolPref.showPermissionAudio == false) {
                    permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
                    permissionReqCode = REQUEST_CODE_MIC_PERMISSION

                    val intent = Intent(this, PermissionDescDialog::class.java)
                    intent.putExtra("message", R.string.record_audio_permission_desc)
                    showPermissionDescDialog.launch(intent)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        REQUEST_CODE_MIC_PERMISSION
                    )
                }
            } else {
                callback.onComplete(true)
            }
        }
    }
    //endregion


    //region checkForCameraAccessPermission 기능

    private var cameraAccessPermissionCallback: CheckForCameraAccessPermissionCallback? = null

    /**
     * Follows the same flow as the audio check, but no Looper is recorded, so later answers arrive
     * on the main thread.
     */
    fun checkForCameraAccessPermission(
        callback: CheckForCameraAccessPermissionCallback,
    ) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            callback.onComplete(true)
            return
        }

        this.cameraAccessPermissionCallback = callback

        if (JuniverSchoolPref.showPermissionCamera == false) {
            permissions = arrayOf(Manifest.permission.CAMERA)
            permissionReqCode = REQUEST_CODE_CAMERA_PERMISSION

            val intent = Intent(this, PermissionDescDialog::class.java)
            intent.putExtra("message", R.string.camera_permission_desc)
            showPermissionDescDialog.launch(intent)
        } else {
            // This branch sets neither permissions nor permissionReqCode;
            // onRequestPermissionsResult sets the code only when it opens PermissionDialog.
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CODE_CAMERA_PERMISSION
            )
        }
    }
    //endregion


    //region checkForPhotoWritePermission 기능

    private var photoWritePermissionCallback: CheckForPhotoWritePermissionCallback? = null

    fun checkForPhotoWritePermission(
        callback: CheckForPhotoWritePermissionCallback,
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q 이상은 권한 필요 없다. (MediaStore 이용)
            callback.onComplete(true)
            return
        }
        // Below Q, both read and write are requested, but onRequestPermissionsResult judges the
        // outcome by WRITE_EXTERNAL_STORAGE alone.
        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            callback.onComplete(true)
            return
        }

        this.photoWritePermissionCallback = callback

        if (JuniverSchoolPref.showPermissionStorage == false) {
            // The flag is set before the dialog opens and is set again by the dialog's result
            // handler.
            JuniverSchoolPref.showPermissionStorage = true
            permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            permissionReqCode = REQUEST_CODE_STORAGE_PERMISSION

            val intent = Intent(this, PermissionDescDialog::class.java)
            intent.putExtra("message", R.string.storage_permission_desc)
            showPermissionDescDialog.launch(intent)
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_CODE_STORAGE_PERMISSION
            )
        }
    }
    //endregion


    //region StartForRecordAudio 기능

    private var startForRecordAudioCallback: StartForRecordAudioCallback? = null

    /**
     * Without permission it reports error 9400, and a failed start or a missing recognizer reports
     * 9200. On success the recognizer gets the callback and the caller's Looper, and no answer is
     * sent from here.
     */
    fun startForRecordAudio(callback: StartForRecordAudioCallback) {

        voiceRecognizerHelper?.let { recognizerHelper ->
            if (recognizerHelper.hasRecordPermission() == false) {
                startForRecordAudioReturnCallback(
                    callback,
                    "error",
                    "9400",
                    "recognizer permission error"
                )
                return
            }
            recognizerHelper.setCallback(callback)

            if (recognizerHelper.start() == false) {
                startForRecordAudioReturnCallback(
                    callback,
                    "error",
                    "9200",
                    "recognizer initialize error"
                )
            } else {
                this.startForRecordAudioCallback = callback
                recognizerHelper.setLooper(Looper.myLooper())
            }
        } ?: kotlin.run {
            startForRecordAudioReturnCallback(
                callback,
                "error",
                "9200",
                "recognizer NullPointException"
            )
        }
    }

    // 호출한 스레드의 Looper 가 있으면 100ms 뒤에 그 스레드에서 결과를 돌려준다.
    private fun startForRecordAudioReturnCallback(
        startForRecordAudioCallback: StartForRecordAudioCallback,
        stateString: String,
        errorCodeString: String,
        errorMessageString: String
    ) {
        // Without a Looper the callback runs at once on the current thread; the third argument is
        // always 0.
        Looper.myLooper()?.let {
            Handler(it).postDelayed({
                startForRecordAudioCallback.onComplete(stateString, errorCodeString, 0, errorMessageString)
            }, 100)
        } ?: startForRecordAudioCallback.onComplete(
            stateString,
            errorCodeString,
            0,
            errorMessageString
        )
    }

    fun stopForRecordAudio() {

        // The recognizer is released and shut down only while it is running, but stop() is called
        // in every case; the field is not cleared, so the same instance is reused later.
        voiceRecognizerHelper?.let { recognizerHelper ->
            if (recognizerHelper.isRunning()) {
                recognizerHelper.release()
                recognizerHelper.shutdown()
            }
            recognizerHelper.stop()
        }
    }
    //endregion


    //region checkForVersionUpdated 기능

    fun checkForVersionUpdated(
        callback: CheckForVersionUpdatedCallback,
    ) {
        // Reports true only when a stored version name exists and differs from the built-in one;
        // an empty name is first replaced by the built-in one, and the result is false.
        var result = true
        if (JuniverSchoolPref.appVersionName.length == 0) {
            val versionString = "1.15.4.1"
            JuniverSchoolPref.appVersionName = versionString
            result = false
        } else if (JuniverSchoolPref.appVersionName == "1.15.4.1") {
            result = false
        }
        callback.onComplete(result)
    }

    // duration 은 초 단위(최대 8초), amplitude 는 0~1 을 255 단계로 변환한다. (0 이하는 -1)
    fun startForVibrateDevice(duration: Float, amplitude: Float) {
        // Example: a duration of 2.5 gives 2500 ms and 12 gives 8000. An amplitude of 0.5 gives
        // 127.5, truncated to 127, while 1.5 gives 255 and 0 gives -1.
        val durationMs = if (duration > 8.0f) 8000 else (duration * 1000)
        val amplitudeLevel = if (amplitude <= 0.0f) -1 else if (amplitude > 1.0f) 255 else (amplitude * 255)
        AppUtils.vibrate(this, durationMs.toLong(), amplitudeLevel.toInt())
    }
    //endregion


    private fun returnPermissionCallback(requestCode: Int, isGranted: Boolean) {
        // Routes a result to the pending callback for that code; an unknown code or a null
        // callback does nothing. Callbacks are not cleared, so a later result for the same code
        // reaches the same object.
        when (requestCode) {
            REQUEST_CODE_MIC_PERMISSION -> {
                audioRecordPermissionCallback?.onComplete(isGranted)
            }
            REQUEST_CODE_CAMERA_PERMISSION -> {
                cameraAccessPermissionCallback?.onComplete(isGranted)
            }
            REQUEST_CODE_STORAGE_PERMISSION -> {
                photoWritePermissionCallback?.onComplete(isGranted)
            }
        }
    }

    /**
     * Code of the request whose dialog is in progress, or -1 when none is; both result launchers
     * read it.
     */
    private var permissionReqCode = -1

    /**
     * Permissions that the explanation dialog requests once it closes; it keeps the last set
     * assigned.
     */
    private var permissions: Array<String>? = null

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var permission: String?
        when (requestCode) {
            REQUEST_CODE_MIC_PERMISSION -> permission = Manifest.permission.RECORD_AUDIO
            REQUEST_CODE_CAMERA_PERMISSION -> permission = Manifest.permission.CAMERA
            REQUEST_CODE_STORAGE_PERMISSION -> permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            else -> {
                val screenName = javaClass.simpleName
                ErrorReporter.logWarning(null, "requestCode 없음", "permission requestCode 없음",
                    screenName)
                return
            }
        }
        // Each code is checked against one permission. If granted, it reports true; if denied with
        // a rationale available, it reports false. Otherwise PermissionDialog opens, and
        // permissionCheckResult answers when that dialog closes.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            returnPermissionCallback(requestCode, true)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            returnPermissionCallback(requestCode, false)
        } else {
            permissionReqCode = requestCode
            val intent = Intent(this, PermissionDialog::class.java)
            intent.putExtra("request_code", requestCode)
            permissionCheckResult.launch(intent)
        }
    }

    /**
     * Registered as the activity is constructed, because the Activity Result API requires
     * registration before the activity starts. Whatever the dialog returns, the handler marks the
     * explanation as shown and makes the system request with the stored permissions and code.
     */
    private val showPermissionDescDialog =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (permissionReqCode) {
                REQUEST_CODE_MIC_PERMISSION -> JuniverSchoolPref.showPermissionAudio = true
                REQUEST_CODE_CAMERA_PERMISSION -> {
                    JuniverSchoolPref.showPermissionCamera = true
                }
                REQUEST_CODE_STORAGE_PERMISSION -> JuniverSchoolPref.showPermissionStorage = true
            }

            if (permissions != null) {
                ActivityCompat.requestPermissions(this, permissions!!, permissionReqCode)
            } else {
                ErrorReporter.logWarning(null, "권한확인", "권한 요청 코드 없음",
                    UnityLightCallbackActivity::class.simpleName ?: "")
            }
        }

    /**
     * When PermissionDialog closes, reports whether the permission is held now. The microphone
     * answer is posted to unityLooper when one was recorded, while camera and storage answers run
     * on the main thread.
     */
    private val permissionCheckResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (permissionReqCode) {
                REQUEST_CODE_MIC_PERMISSION -> {
                    unityLooper?.let {
                        Handler(it).post {
                            audioRecordPermissionCallback?.onComplete(PermissionChecker
                                .hasRecordAudioPermission(this))
                        }
                    } ?: run {
                        audioRecordPermissionCallback?.onComplete(PermissionChecker
                            .hasRecordAudioPermission(this))
                    }
                }
                REQUEST_CODE_CAMERA_PERMISSION -> {
                    cameraAccessPermissionCallback?.onComplete(PermissionChecker
                        .hasCameraPermission(this))
                }
                REQUEST_CODE_STORAGE_PERMISSION -> {
                    photoWritePermissionCallback?.onComplete(PermissionChecker
                        .hasStoragePermission(this))
                }
            }
            // Resetting to -1 marks no request as pending.
            permissionReqCode = -1

            // Unity is paused at once and resumed 500 ms later, both on the main thread.
            Handler(Looper.getMainLooper()).post { mUnityPlayer.pause() }
            Handler(Looper.getMainLooper()).postDelayed({ mUnityPlayer.resume() }, 500)
        }
}
