/*
 * Bridges the Unity player and native Android screens and services. Unity-facing methods receive a
 * callback and keep it in a field or in requestKeyMap. They then start a web page, an API call or
 * an image analysis and complete that callback later. Background results are posted to
 * unityLooper, the Looper of the thread that made the last request, whenever one was recorded.
 * Pages are opened through openWebView and return through startForResult, which tells Unity the
 * page closed, pushes current settings and then either handles the result type or refreshes the
 * kid profile. The three login-related callbacks are answered together by sendUnityCallback and
 * cleared afterwards.
 */
package com.galredor.edu4k.keep

import ai.pelvenia.see.Document
import ai.pelvenia.see.face.Options
import ai.pelvenia.see.face.OptionsBuilder
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.api.SchoolApiClient
import com.bumptech.glide.Glide
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.navercorp.nid.login.NidLoginManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.graphicsengine.EstimationRequest
import com.galredor.edu4k.graphicsengine.HumanPoseEngine
import com.galredor.edu4k.graphicsengine.Vector2F
import com.galredor.edu4k.plugin.FaceImageAnalysisCallback
import com.galredor.edu4k.plugin.GetAppInfoCallback
import com.galredor.edu4k.plugin.GetUserInfoDataCallback
import com.galredor.edu4k.plugin.OpenNativeLoginViewCallback
import com.galredor.edu4k.plugin.OpenParentMainPageCallback
import com.galredor.edu4k.plugin.OpenParentReviewForCurriculumPage
import com.galredor.edu4k.plugin.OpenSettingsPage
import com.galredor.edu4k.plugin.OpenTermsForSocialStatisticsCallback
import com.galredor.edu4k.plugin.PoseImageRecognitionCallback
import com.galredor.edu4k.plugin.RequestAPICallback
import com.galredor.edu4k.plugin.StartForFaceRecognitionCallback
import com.galredor.edu4k.plugin.TextImageRecognitionCallback
import com.galredor.edu4k.screen.ErrorPageLayout
import com.galredor.edu4k.screen.WebViewActivity
import app.databinding.ActivityUnityPlayerBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.localdata.AnalyticsEvent
import app.localdata.AppUtils
import app.localdata.ErrorReporter
import app.localdata.LocalDataHelper
import app.localdata.NetworkUtils
import app.localdata.PopUpImageNoticeDialog
import app.localdata.TermsDialog
import app.localdata.logEvent
import app.logger.AppLogger
import app.log.Logger
import settings.ItemViewModel
import app.ui.AppGlobals
import app.ui.WebViewActivityBase
import vision.CombinedResult
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/**
 * viewBinding is assigned only in addUnityPlayer, and getKidProfile reads it when offline, so
 * addUnityPlayer must run first. humanPoseEngine is protected lateinit, so it must be assigned
 * before analysisForPoseImage reads it, or the read throws.
 */
abstract class UnityInterfaceActivity : UnityLightCallbackActivity() {

    // bind
    protected lateinit var viewBinding: ActivityUnityPlayerBinding

    // delegates

    private val itemViewModel: ItemViewModel by viewModels()

    // callbacks
    private var openNativeLoginViewCallback: OpenNativeLoginViewCallback? = null
    /**
     * Each field holds one pending request; a new call overwrites the earlier callback, and this
     * one, openNativeLoginViewCallback and getUserInfoDataCallback are cleared together by
     * sendUnityCallback.
     */
    private var openParentMainPageCallback: OpenParentMainPageCallback? = null
    private var parentReviewCallback: OpenParentReviewForCurriculumPage? = null
    private var getUserInfoDataCallback: GetUserInfoDataCallback? = null
    /**
     * Read by returnFaceAnalysis when a result arrives, so a result goes to whichever face
     * callback was registered last.
     */
    private var imageAnalysisCallback: FaceImageAnalysisCallback? = null
    private var poseImageRecognitionCallback: PoseImageRecognitionCallback? = null
    private var textImageRecognitionCallback: TextImageRecognitionCallback? = null

    /**
     * Set on the first curriculum scene load, so the notice pop-ups appear at most once per
     * activity instance.
     */
    private var didShowedImagePopUp = false
    protected lateinit var humanPoseEngine: HumanPoseEngine
    protected var applyInterpolation = false

    /**
     * Kid id captured when the activity is constructed; sendUnityCallback compares it with the
     * stored preference to detect a kid switch, then updates it.
     */
    private var localLatestKidId = JuniverSchoolPref.latestKidId

    /**
     * Options used for every face run in analysisForFaceImage; the requested information is OR-ed
     * bit flags, and of the results only contour points and Euler angles are copied into the JSON.
     */
    private val faceOptions: Options = OptionsBuilder()
        .setBoundingBoxThreshold(0.7f)
        .setInformationToObtain(Options.TRACKING_IDS or (Options.CONTOURS or Options.MASKS or Options.EULER_ANGLES))
        .setResizeThreshold(320)
        .setMinimumBoundingBoxSize(0.1f)
        .build()

    private var openSettingsPage: OpenSettingsPage? = null

    /**
     * Shared by all instances; isLaunched is true from onCreate until onDestroy.
     */
    companion object {
        var safeInset = 0
        var isLaunched = false

        /**
         * Values the web page returns under EXTRA_RESULT_TYPE; startForResult switches on them and
         * treats a missing type as RESULT_NORMAL.
         */
        const val RESULT_DATA_DELETE = "delete"
        const val RESULT_DATA_DELETE_FROM_UNITY = "delete_unity"

        const val EXTRA_RESULT_TYPE = "result_type"
        const val EXTRA_ROUND_ID = "round_id"
        const val EXTRA_EVENT_NAME = "event_name"
        const val EXTRA_EVENT_BODY = "event_body"
        const val EXTRA_URL_STRING = "url_string"

        const val RESULT_DATA_REVIEW = "review"
        const val RESULT_NORMAL = "normal"
        const val RESULT_WEB_EVENT = "web_event"
        const val RESULT_SETTINGS = "settings"

        const val RESULT_CONTENTS_LIMIT = "contents_limit"

        /**
         * Names exchanged with Unity: didLoadedForSceneName matches scene names, and the sound and
         * cache commands are sent through unityControlCallback.
         */
        private const val START_UNITY_SPLASH = "startUnitySplash"
        private const val SCENE_NAME_CURRICULUM = "curriculum"
        private const val STOP_BACKGROUND_SOUND = "stop-backgroundSound"
        private const val START_BACKGROUND_SOUND = "start-backgroundSound"
        private const val CLEAR_UNITY_DOWNLOADED_CACHE = "clear-downloadedCache"
        private const val SCENE_NAME_CACHE_COMPLETE = "clearCacheComplete"
        private const val SCENE_NAME_MANAGE_LOCK = "manageLock"
        const val RESULT_KID_EDIT = "kid_edit"
        const val RESULT_KID_REGISTER = "kid_register"
        private const val SCENE_NAME_BACK = "back"
    }

    /**
     * Registered as a field initializer, which the Activity Result API requires before the
     * activity starts. On every return Unity is first told the native page closed and given
     * current settings. With a result Intent and a selected kid, each known type is handled and
     * returns early. RESULT_NORMAL and unknown types fall through to getKidProfile. A missing
     * Intent or a kid id of -1 leads to the signed-out path at the end.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        sendUnitySceneCallback(true)
        sendAppSettings()

        val data: Intent? = result.data
        data?.let {
            if (JuniverSchoolPref.latestKidId != -1) {
                // For example, an Intent with no type extra becomes RESULT_NORMAL, matches else
                // and ends in getKidProfile.
                when (it.getStringExtra(EXTRA_RESULT_TYPE) ?: RESULT_NORMAL) {
                    RESULT_DATA_DELETE -> {
                        Logger.debug("EXTRA_RESULT_TYPE == RESULT_DATA_DELETE")
                        unityControlCallback?.onComplete(CLEAR_UNITY_DOWNLOADED_CACHE)
                        return@registerForActivityResult
                    }
                    RESULT_DATA_REVIEW -> {
                        // Review data is sent only when roundId is 0 or more and the URL is
                        // non-empty. A missing round extra reads as -1, so that case yields
                        // onComplete(false, "").
                        val roundId: Int = it.getIntExtra(EXTRA_ROUND_ID, -1)
                        val urlString = it.getStringExtra(EXTRA_URL_STRING)
                        if (roundId > -1 && !urlString.isNullOrEmpty()) {
                            val reviewData = ReviewResultData(JuniverSchoolPref.latestKidId, roundId, urlString)
                            parentReviewCallback?.onComplete(true, Gson().toJson(reviewData))
                        } else {
                            parentReviewCallback?.onComplete(false, "")
                        }
                        return@registerForActivityResult
                    }
                    RESULT_WEB_EVENT -> {
                        val eventName = it.getStringExtra(EXTRA_EVENT_NAME) ?: ""
                        val body = it.getStringExtra(EXTRA_EVENT_BODY) ?: ""
                        webEventCallback?.onComplete(eventName, body)
                        // Only the body length is reported, not the body content.
                        ErrorReporter.reportInfo(tag = "web_event", message = "eventName = $eventName, bodyLength = ${body.length}", methodName = "UnityInterfaceActivity:startForResult")
                        return@registerForActivityResult
                    }

                    RESULT_DATA_DELETE_FROM_UNITY -> {
                        Logger.debug("EXTRA_RESULT_TYPE == RESULT_DATA_DELETE_FROM_UNITY")
                        unityControlCallback?.onComplete(CLEAR_UNITY_DOWNLOADED_CACHE)
                        return@registerForActivityResult
                    }

                    // Opens the lock-management scene with an empty scene option, then answers
                    // pending login callbacks from cached data without refetching the profile.
                    RESULT_CONTENTS_LIMIT -> {
                        val body = JsonObject()
                        body.addProperty(JSON_PROPERTY_SCENE_OPTION, "")
                        sceneEventCallback?.onComplete(SCENE_NAME_MANAGE_LOCK, "$body")
                        sendUnityCallback()
                        return@registerForActivityResult
                    }
                    RESULT_SETTINGS -> {
                        // The callback is cleared, so a later SCENE_NAME_CACHE_COMPLETE opens the
                        // clear-cache page instead of settings.
                        openSettingsPage?.onComplete(true)
                        openSettingsPage = null
                        return@registerForActivityResult
                    }

                    else -> { }
                }

                getKidProfile()

                return@registerForActivityResult
            }
        }

        // Signed-out path: the analytics user id and the kid id (-1) are reset before logout, then
        // pending login callbacks receive false with empty user info.
        firebaseAnalytics.setUserId(null)
        AppUtils.setKidIdAnalytics(-1)
        if (NidLoginManager.isLoggedIn()) {
            NidLoginManager.logout(this, null)
        }

        sendUnityCallback(false, "")

    }

    /**
     * Completion handler for every request made with requestSchoolAPI or
     * requestUploadForSocialStatistic. The result is posted to unityLooper, the callback stored
     * under requestKey is completed and the entry is removed, so a key is answered at most once.
     * If no looper was recorded, the result is only reported as an error and no callback runs.
     */
    private val onResult: (String, String, String, String, String, String) -> Unit = { requestKey: String, apiResult: String, httpStatusCode: String, errorCode: String, errorMessage: String, jsonResponseString: String ->
        unityLooper?.let {
            Handler(it).post {
                requestKeyMap[requestKey]?.onComplete(requestKey, apiResult, httpStatusCode, errorCode, errorMessage, jsonResponseString)
                requestKeyMap.remove(requestKey)
            }
        } ?: run {
            ErrorReporter.reportError(methodName = "onResult", message = "requestKey = $requestKey", tag = "unityLooper")
        }
    }

    /**
     * For example, roundId 7 opens parentReviewUrl() + "?round=7". The answer arrives later
     * through the RESULT_DATA_REVIEW branch of startForResult.
     */
    fun openParentReviewForCurriculumPage(curriculumId: Int, roundId: Int, callback: OpenParentReviewForCurriculumPage) {

        parentReviewCallback = callback
        val url = WebViewActivityBase.parentReviewUrl() + "?round=$roundId"

        openWebView(url)

    }

    /**
     * Records the caller's looper for onResult and stores the callback under requestKey. A second
     * request with the same key replaces the pending callback. An empty contentType is sent as
     * application/json.
     */
    fun requestSchoolAPI(requestKey: String, path: String, requestMethod: String, jsonData: String?, contentType: String, callback: RequestAPICallback) {

        unityLooper = Looper.myLooper()

        requestKeyMap[requestKey] = callback

        // strip only the leading slash
        val adjustedPath = if (path.startsWith("/")) {
            path.replaceFirst("/", "")
        } else {
            path
        }

        Logger.debug("path = $path, method = $requestMethod, contentType = $contentType")

        SchoolApiClient.requestApi(this, requestKey, adjustedPath, requestMethod, jsonData, contentType.ifEmpty { "application/json" }, onResult)
    }

    /**
     * Uses the same looper, requestKeyMap and onResult path as requestSchoolAPI, so request keys
     * share one namespace with API calls.
     */
    fun requestUploadForSocialStatistic(requestKey: String, courseCode: String, createDate: String, contentType: String, filename: String, fileBytes: ByteArray, callDate: Int, ticks: Int, cycleNo: Int, callback: RequestAPICallback) {

        unityLooper = Looper.myLooper()

        requestKeyMap[requestKey] = callback
        SchoolApiClient.uploadFile(requestKey, courseCode, createDate, contentType, filename, fileBytes, callDate, ticks, cycleNo, onResult)
    }

    fun openTermsForSocialStatistics(agreeType: String, courseCode: String, eulaId: String?, callback: OpenTermsForSocialStatisticsCallback) {

        // The dialog is created on the UI thread because the caller may be on another thread. Its
        // result goes to the callback directly, not through unityLooper.
        runOnUiThread {
            TermsDialog(this, agreeType, courseCode) { updated: Boolean, agreementStatus: String ->
                Logger.debug("updated: $updated, agreementStatus: $agreementStatus")
                callback.onComplete(updated, agreementStatus)
            }.show()
        }
    }

    fun startForFaceRecognition(callback: StartForFaceRecognitionCallback) {
        Logger.debug("startForFaceRecognition")
    }

    fun stopForFaceRecognition() {
        Logger.debug("stopForFaceRecognition")
    }

    /**
     * Decodes captureBytes and runs face detection with faceOptions on Dispatchers.Default. On
     * success it returns JSON with the bitmap size, contour points and Euler angles. Without a
     * face engine it reports failure immediately on the calling thread.
     */
    fun analysisForFaceImage(imageOrientation: Int, captureBytes: ByteArray, imageHeight: Int, callback: FaceImageAnalysisCallback) {

        unityLooper = Looper.myLooper()
        imageAnalysisCallback = callback

        val pelveniaSee = defaultPelveniaSee
        if (pelveniaSee == null) {
            returnFaceAnalysis(imageOrientation, false, "")
            return
        }

        CoroutineScope(Dispatchers.Default).launch {
            val bitmap = captureBytes.run { BitmapFactory.decodeByteArray(this, 0, size) }
            val output = pelveniaSee.run(bitmap, faceOptions)

            // The pose and OCR slots get empty results, so only faceResult carries data.
            val combinedResult = CombinedResult(
                faceResult = output,
                poseResult = ai.pelvenia.see.body.Result(ByteArray(0)),
                ocrResult = ai.pelvenia.see.ocr.Result(Document())
            )

            // No face found: status false with an empty message, posted to the caller's looper
            // when one was recorded, otherwise delivered on the worker thread.
            if (combinedResult.faceResult.faces.isEmpty()) {

                unityLooper?.let {
                    Handler(it).post {
                        returnFaceAnalysis(imageOrientation, false, "")
                    }
                } ?: run {
                    returnFaceAnalysis(imageOrientation, false, "")
                }

                return@launch
            }

            val jsonFace = JsonObject().run {
                val bounds = JsonObject()
                bounds.addProperty(JSON_PROPERTY_WIDTH, bitmap.width)
                bounds.addProperty(JSON_PROPERTY_HEIGHT, bitmap.height)
                this.add(JSON_PROPERTY_IMAGE_BOUNDS, bounds)

                combinedResult.faceResult.faces.forEach { face ->
                    this.add(JSON_PROPERTY_FACE_LANDMARKS, Gson().toJsonTree(face.contour.points))
                    this.add(JSON_PROPERTY_EULER_ANGLE, Gson().toJsonTree(face.eulerAngle))
                }

                this
            }

            // postDelayed with a 0 ms delay queues the result on the caller's looper just like
            // post.
            unityLooper?.let {
                Handler(it).postDelayed({
                    returnFaceAnalysis(imageOrientation, true, jsonFace.toString())
                }, 0)
            } ?: run {
                returnFaceAnalysis(imageOrientation, true, jsonFace.toString())
            }
        }
    }

    private fun returnFaceAnalysis(imageOrientation: Int, status: Boolean, message: String) {
        imageAnalysisCallback?.onComplete(status, imageOrientation, message)
    }

    /**
     * Decodes only the first captureBytesLength bytes, then estimates the pose on
     * Dispatchers.Default. When no looper was recorded, the callback runs directly on that worker
     * thread.
     */
    fun analysisForPoseImage(imageOrientation: Int, captureBytes: ByteArray, captureBytesLength: Int, callback: PoseImageRecognitionCallback) {

        poseImageRecognitionCallback = callback
        unityLooper = Looper.myLooper()

        CoroutineScope(Dispatchers.Default).launch {

            val bitmap = BitmapFactory.decodeByteArray(captureBytes, 0, captureBytesLength)

            val request = EstimationRequest()
            request.bitmap = bitmap

            val estimationResponse = humanPoseEngine.estimate(request)

            var message = ""
            var allZero = true

            val pointerList = ArrayList<Vector2F?>()

            // A position of exactly (0,0) counts as missing and becomes null, so the list keeps
            // one entry per position. For example, [(0,0),(12.5,40)] gives [null,(12.5,40)] and
            // sets allZero to false.
            estimationResponse.denormalizedPositions2D.toList().forEach { vec2F ->
                if (vec2F.x != 0f || vec2F.y != 0f) {
                    allZero = false
                    pointerList.add(vec2F)
                } else {
                    pointerList.add(null)
                }
            }

            val humanPoseDotDataModel = HumanPoseDotDataModel(estimationResponse.isAbnormalPose, estimationResponse.threshold, pointerList)
            // If every position was (0,0), the message stays "" and the callback receives an empty
            // string instead of JSON.
            if (!allZero) {
                message = Gson().toJson(humanPoseDotDataModel)
            }

            unityLooper?.let {
                Handler(it).postDelayed({
                    poseImageRecognitionCallback?.onComplete(imageOrientation, message)
                }, 0)
            } ?: run {
                poseImageRecognitionCallback?.onComplete(imageOrientation, message)
            }
        }
    }

    fun requestForTextImageRecognition(language: String, encodedImageString: String, callback: TextImageRecognitionCallback) {

        textImageRecognitionCallback = callback
        unityLooper = Looper.myLooper()

        // Each OCR request logs an analytics event before the call. The status and response are
        // posted to the looper recorded on the line above.
        logEvent(AnalyticsEvent.PELVENIA_OCR)
        SchoolApiClient.requestOcr(language, encodedImageString) { status: Int, jsonResponseString: String ->
            unityLooper?.let {
                Handler(it).post {
                    textImageRecognitionCallback?.onComplete(status, jsonResponseString)
                }
            }
        }
    }

    fun openSelectKidsPage() {
        openWebView(LocalDataHelper.getKidSelectUrl())
    }

    fun openRegistKidsPage() {
        openWebView(WebViewActivityBase.getKidRegisterUrl())
    }

    /**
     * The callback waits until the web page returns RESULT_SETTINGS. "OPEN_SETTINGS" is passed
     * unchanged as the extra_url value, like "OPEN_LOGIN" in openNativeLoginView.
     */
    fun openSettingsPage(callback: OpenSettingsPage) {
        openSettingsPage = callback
        openWebURL("OPEN_SETTINGS")
    }

    fun openWebURL(url: String) {
        openWebView(url)
    }

    /**
     * With no kid selected, it answers false immediately. Otherwise the callback waits for
     * getKidProfile, which answers through sendUnityCallback or the offline error page.
     */
    fun getUserInfo(callback: GetUserInfoDataCallback) {

        if (JuniverSchoolPref.latestKidId == -1) {
            callback.onComplete(false, "")
            return
        }

        this.getUserInfoDataCallback = callback

        getKidProfile()
    }

    fun openParentMainPage(callback: OpenParentMainPageCallback) {

        // Answered by sendUnityCallback once the web page returns and the profile is refreshed or
        // sign-out is handled.
        openParentMainPageCallback = callback

        openWebView(WebViewActivityBase.getMainUrl())
    }

    /**
     * Sets the content view and places the Unity player inside it. getKidProfile and the splash
     * lookup in didLoadedForSceneName depend on this layout.
     */
    fun addUnityPlayer() {
        viewBinding = ActivityUnityPlayerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        viewBinding.unityLayout.addView(mUnityPlayer.rootView)
    }

    /**
     * Answers synchronously with a fixed version string, the package name, a logger attribute
     * ("unknown" when absent) and the saved language key.
     */
    fun getAppInfo(callback: GetAppInfoCallback) {

        val version = "1.15.4.1"
        val appId = packageName
        val nelo = AppLogger.requireLogger().getAttribute("NeloInstallID") ?: "unknown"
        val lang = JuniverSchoolPref.languageKey

        callback.onComplete(version, appId, nelo, lang)
    }

    fun isTopUnityScene(): Boolean {
        return true
    }

    /**
     * Called when Unity reports a loaded scene; names without a branch are ignored.
     */
    fun didLoadedForSceneName(sceneName: String) {

        when (sceneName) {
            START_UNITY_SPLASH -> {

                // The splash views are looked up with !!, so this throws if the current layout
                // lacks either id. Each view fades out over 100 ms in startHideAnim.
                CoroutineScope(Dispatchers.Main).launch {
                    CoroutineScope(Dispatchers.Main).launch {
                        val splashBgImg: View = findViewById<View>(R.id.splashBackGround)!!
                        val chaImg: ImageView = findViewById<ImageView>(R.id.splashCharacter)!!

                        startHideAnim(splashBgImg)
                        startHideAnim(chaImg)
                    }
                }

            }

            // If a settings callback is still pending, settings is reopened; otherwise the
            // clear-cache-complete page opens.
            SCENE_NAME_CACHE_COMPLETE -> {
                openWebURL(
                    if (openSettingsPage != null) {
                        "OPEN_SETTINGS"
                    } else {
                        WebViewActivityBase.clearCacheCompleteUrl()
                    })
            }

            SCENE_NAME_CURRICULUM -> {

                 if (!didShowedImagePopUp) {
                     didShowedImagePopUp = true
                     // reverse() reorders the shared AppGlobals.imageNotices list in place. Each
                     // notice then loads in its own coroutine, so dialogs appear as their images
                     // finish loading.
                     AppGlobals.imageNotices.reverse()

                     AppGlobals.imageNotices.forEach { popUpNoticeResp ->

                         CoroutineScope(Dispatchers.Default).launch {

                             // Glide's submit().get() blocks, which is why it runs on
                             // Dispatchers.Default. Cancellation, execution failure or
                             // interruption reports an error and skips only that notice.
                             val noticeBitmap: Bitmap? = try {
                                 Glide.with(this@UnityInterfaceActivity)
                                     .asBitmap()
                                     .load(popUpNoticeResp.imageUrl)
                                     .submit()
                                     .get()
                             } catch (e: CancellationException) {
                                 ErrorReporter.reportError(tag = "CancellationException", message = "CancellationException", methodName = "PopUpImageNoticeDialog/glide.get")
                                 return@launch
                             } catch (e: ExecutionException) {
                                 ErrorReporter.reportError(tag = "ExecutionException", message = "ExecutionException", methodName = "PopUpImageNoticeDialog/glide.get")
                                 return@launch
                             } catch (e: InterruptedException) {
                                 ErrorReporter.reportError(tag = "InterruptedException", message = "InterruptedException", methodName = "PopUpImageNoticeDialog/glide.get")
                                 return@launch
                             }

                             if (noticeBitmap != null) {
                                 withContext(Dispatchers.Main) {
                                     // Applicability is checked on the main thread just before the
                                     // dialog is shown.
                                     if (AppUtils.isNoticeApplicable(this@UnityInterfaceActivity, popUpNoticeResp)) {
                                         PopUpImageNoticeDialog(popUpNoticeResp, noticeBitmap, this@UnityInterfaceActivity).show()
                                     }
                                 }
                             }
                         }
                     }
                 }
            }

            // Back press needs a confirming second press. The first press shows a toast and queues
            // a message for 2000 ms. A second press while that message is still queued finishes
            // the activity. Presses 1.5 s apart exit, while presses 2.5 s apart show the toast
            // again.
            SCENE_NAME_BACK -> {

                if (!finishHandler.hasMessages(WHAT_WAIT_BACK_TO_FINISH)) {
                    val toast = Toast.makeText(this, getString(R.string.main_back_press_popup_message), Toast.LENGTH_SHORT)
                    toast.show()
                    finishHandler.sendMessageDelayed(finishHandler.obtainMessage(WHAT_WAIT_BACK_TO_FINISH, toast), 2000)
                } else {
                    finish()
                }
            }

            else -> {}
        }

    }

    /**
     * The callback is kept until sendUnityCallback answers it. When already logged in,
     * checkAgreement may supply a non-empty id, which is opened instead of the login page.
     */
    fun openNativeLoginView(callback: OpenNativeLoginViewCallback) {

        this.openNativeLoginViewCallback = callback

        if (NidLoginManager.isLoggedIn()) {
            LocalDataHelper.checkAgreement(this, javaClass.simpleName) { eulaId: String? ->
                if (!eulaId.isNullOrEmpty()) {
                    openWebView(eulaId)
                } else {
                    openWebView("OPEN_LOGIN")
                }
            }
        } else {
            openWebView("OPEN_LOGIN")
        }


    }

    /**
     * On each resume, Unity's background sound is started or stopped to match the saved
     * preference.
     */
    override fun onResume() {
        super.onResume()

        val playBackgroundSound = JuniverSchoolPref.isPlayBackgroundSound
        unityControlCallback?.run {
            if (playBackgroundSound) {
                onComplete(START_BACKGROUND_SOUND)
            } else {
                onComplete(STOP_BACKGROUND_SOUND)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        isLaunched = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * firebaseAnalytics is assigned here, before startForResult or getKidProfile use it. A true
     * value from retryLiveData triggers a profile refetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isLaunched = true

        firebaseAnalytics = Firebase.analytics

        itemViewModel.retryLiveData.observe(this) { retry ->
            if (retry) {
                getKidProfile()
            }
        }
    }

    /**
     * Tells Unity a native page is starting (false). startForResult sends true on return, so each
     * call is paired with one return notification.
     */
    private fun openWebView(url: String) {
        sendUnitySceneCallback(false)

        startForResult.launch(Intent(this, WebViewActivity::class.java).apply {
            putExtra("extra_url", url)
        })
    }

    /**
     * Offline, the error page is shown: retry calls getKidProfile again, while back logs out and
     * answers pending callbacks with false. Online, the analytics school and kid ids are set, then
     * the profile request completes through sendUnityCallback().
     */
    private fun getKidProfile() {

        if (!NetworkUtils.isNetworkAvailable()) {

            viewBinding.errorPageLayout.run {

                setBackButtonCallback { retry: Boolean ->
                    visibility = View.GONE

                    if (retry) {
                        getKidProfile()
                    } else {
                        NidLoginManager.logout(this@UnityInterfaceActivity, null)
                        sendUnityCallback(false, "")
                    }
                }

                showError(ErrorPageLayout.ErrorType.NETWORK_NOT_FOUND)
                visibility = View.VISIBLE
            }

            return
        }

        AppUtils.setUserSchoolId(firebaseAnalytics)
        AppUtils.setKidIdAnalytics(JuniverSchoolPref.latestKidId)

        LocalDataHelper.requestKidsProfile(this, javaClass.simpleName) {
            sendUnityCallback()
        }
    }

    private fun sendUnityCallback() {

        // A changed kid is reported to the login-info observer with the new profile.
        if (localLatestKidId != JuniverSchoolPref.latestKidId) {
            localLatestKidId = JuniverSchoolPref.latestKidId
            loginInfoChangedCallback?.onComplete(LocalDataHelper.getCachedData() ?: "")
        }

        // Logged in requires both the login SDK state and a kid id of 0 or more. An empty cached
        // profile also forces false and a logout, so kid 3 with no cached data yields (false, "").
        var isLoggedIn = NidLoginManager.isLoggedIn() && JuniverSchoolPref.latestKidId > -1
        var cachedData = LocalDataHelper.getCachedData() ?: ""

        if (cachedData.isEmpty()) {
            isLoggedIn = false
            NidLoginManager.logout(this, null)
        }

        sendUnityCallback(isLoggedIn, cachedData)
    }

    /**
     * Every pending login-related callback receives the same values, and all three are cleared
     * afterwards, so each request is answered once.
     */
    private fun sendUnityCallback(isLoggedIn: Boolean, userInfo: String) {

        openNativeLoginViewCallback?.let {
            Logger.debug("login view = $isLoggedIn, $userInfo")
            it.onComplete(isLoggedIn, userInfo)
        }
        openParentMainPageCallback?.let {
            Logger.debug("parent main = $isLoggedIn, $userInfo")
            it.onComplete(isLoggedIn, userInfo)
        }
        getUserInfoDataCallback?.let {
            Logger.debug("getUserInfo = $isLoggedIn, $userInfo")
            it.onComplete(isLoggedIn, userInfo)
        }

        openNativeLoginViewCallback = null
        openParentMainPageCallback = null
        getUserInfoDataCallback = null
    }

    private fun sendAppSettings() {
        // Sends the network and sound preferences as "on" or "off", along with the KOREAN language
        // key.
        appSettingsChangedCallback?.run {
            onComplete(
                if (JuniverSchoolPref.useMeteredNetwork) "on" else "off",
                if (JuniverSchoolPref.isPlayBackgroundSound) "on" else "off",
                UnityLightCallbackActivity.LanguageKey.KOREAN.key
            )
        }
    }

    private fun startHideAnim(imgView: View) {

        // Fades alpha to 0 over 100 ms, then sets the view to GONE so it no longer takes layout
        // space.
        imgView.animate().alpha(0f).setDuration(100).setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)

            imgView.visibility = View.GONE
        } })
    }

    // test

    fun mockRequestSchoolAPI(requestKey: String, path: String, requestMethod: String, jsonData: String?, contentType: String, callback: RequestAPICallback) {
        // Answers synchronously with a success status of 200 and the DummyCurriculum.json asset,
        // without recording a looper or touching requestKeyMap.
        callback.onComplete(requestKey, "SUCCESS", "200", "", "", AppUtils.readAsset("DummyCurriculum.json"))
    }
}
