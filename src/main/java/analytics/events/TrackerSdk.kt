/*
 * Holds process-wide tracker configuration and identity in one singleton reached through
 * getInstance. init must run first: it fills the lateinit fields, derives the device id and
 * sampling bucket, builds the user agent, reads an optional collector domain from manifest
 * meta-data and creates the first session id. Later calls read that state. baseUrl and getHeaders
 * shape outgoing requests, and getProperties merges default id properties with caller-set custom
 * ones. updateAdid and fetchAppSetId put advertising and app-set ids into both the headers and the
 * default properties. Event counting and session timing reset together on each updateSessionId.
 */
package analytics.events

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import app.delivery.LogCache
import app.event.SamplingConfig
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import telemetry.core.AdvertisingIdClient
import telemetry.core.ClientIdGenerator
import telemetry.core.DeviceInfo
import telemetry.core.TrackerLogger

class TrackerSdk private constructor() {
    lateinit var deviceInfo: DeviceInfo
        private set
    lateinit var appContext: Context
        private set
    lateinit var appID: String
        private set
    lateinit var nLogCorp: String
        private set
    lateinit var nLogService: String
        private set
    private var customBaseUrl: String? = null
    private val domainMetaDataKey = "com.navercorp.ntracker.collector_domain"

    /**
     * DEBUG always uses staging and ignores any custom domain, while RELEASE prefers the manifest
     * domain. appID is appended only once init has set it, so a read before init yields the bare
     * base.
     */
    val baseUrl: String
        get() {
            val base = when (phase) {
                Phase.DEBUG -> BASE_URL_STG
                Phase.RELEASE -> customBaseUrl ?: BASE_URL
            }

            return if (this::appID.isInitialized) {
                base + appID
            } else {
                base
            }
        }

    companion object {
        private val TAG = TrackerSdk::class.java.simpleName
        private val instance: TrackerSdk = TrackerSdk()
        /**
         * Reading getInstance here works because instance is declared above and companion
         * properties initialize in declaration order.
         */
        private val BASE_URL = if (getInstance().isExtension) "https://ext-collector.example/nlog/sdk/v1/" else "https://collector.example/nlog/sdk/v1/"
        private val BASE_URL_STG = if (getInstance().isExtension) "https://ext-collector-stg.example/nlog/sdk/v1/" else "https://collector-stg.example/nlog/sdk/v1/"

        fun getInstance() = instance
    }

    /**
     * These keys are the property names stored in defaultProperties, and setCustomProperty refuses
     * them as custom names.
     */
    enum class DataKey(val key: String) {
        DEVICEID("ni"),
        SSAID("ssaid"),
        ADID("adid"),
        APPSETID("idfv")
    }

    lateinit var loggingOptions: Set<LoggingOption>
        private set
    private lateinit var samplingInfo: SamplingConfig
    var phase = Phase.RELEASE
        private set
    var deviceId: String = ""
        private set
    var sessionId: String = ""
        private set
    var adid: String = ""
        private set
    var appSetId: String = ""
        private set
    /**
     * Written by init, updateAdid and the app-set success listener. ConcurrentHashMap lets those
     * writes come from other threads.
     */
    private val defaultProperties = ConcurrentHashMap<String, Any?>()
    private val customProperties = ConcurrentHashMap<String, Any?>()
    // 빌드 flavor 그룹이 ntrackerExt 인지 여부
    val isExtension = "ntracker".contentEquals("ntrackerExt")
    private var cookieProvider: CookieProvider = NullCookieProvider()

    private lateinit var userAgent: String

    /**
     * Wall-clock time when the singleton was built. It never changes, so every session id shares
     * the same prefix.
     */
    private val startTime = System.currentTimeMillis()

    /**
     * Monotonic base for elapsedSeconds, reset by updateSessionId.
     */
    private var sessionStartElapsedTime = SystemClock.elapsedRealtime()
    val elapsedSeconds: Long
        get() = (SystemClock.elapsedRealtime() - sessionStartElapsedTime) / 1000

    /**
     * Example: startTime/1000 = 32 gives "10". 100 seconds later the duration 100 becomes "34",
     * padded to "00034", so sessionId is "1000034". abs keeps the duration positive if the wall
     * clock moves back, and any larger duration stays at "vvvvv".
     */
    fun updateSessionId() {
        eventCount.set(0)
        sessionStartElapsedTime = SystemClock.elapsedRealtime()
        val stringStartTime = (startTime / 1000L).toString(32)  // 세션 시작
        // 33554431 = 32^5 - 1 : 5자리 32진수 최대값
        val durationSec = abs((System.currentTimeMillis() - startTime) / 1000L).coerceAtMost(33554431L)
        val stringDurationSec = durationSec.toString(32).padStart(5, '0')   // 경과 시간 (5자리)
        sessionId = stringStartTime + stringDurationSec
    }

    private val startElapsedTime = SystemClock.elapsedRealtime()
    /**
     * Reset to zero in updateSessionId and raised by incrementEventCount.
     */
    private val eventCount = AtomicInteger(0)
    val eventCountSinceStart: Int
        get() = eventCount.get()

    @Synchronized
    fun setCookieProvider(cookieProvider: CookieProvider) {
        this.cookieProvider = cookieProvider
    }

    @Synchronized
    fun setCustomProperty(name: String, value: Any?) {
        // A name equal to any DataKey key is refused with a warning so it cannot clash with a
        // built-in id. A null value removes the entry.
        val bypass = DataKey.values().firstOrNull { it.key == name }
        if (bypass != null) {
            TrackerLogger.instance.warn(TAG, "cannot use name. ('$name' is used as default name)")
            return
        }
        if (value == null) {
            customProperties.remove(name)
        } else {
            customProperties[name] = value
        }
    }

    private val connectionHeader = "Connection"
    private val cookieHeader = "Cookie"
    private val userAgentHeader = "User-Agent"
    private val adidHeader = "da-dd"
    private val appSetIdHeader = "da-dv"

    fun isSampled(eventType: String): Boolean {
        // Requires init, otherwise the lateinit samplingInfo throws.
        return samplingInfo.isSampled(eventType)
    }

    // 옵션 포함 여부만 확인하며 별도 처리는 하지 않는다.
    fun checkIabEnabled() {
        val iabOption = loggingOptions.contains(LoggingOption.COLLECT_IAB)
        if (!iabOption) {
            return
        }
    }

    fun updateAdid() {
        // Calls from the main thread are logged and ignored, so this must run on a worker thread.
        // A null id is stored as an empty string, which is still sent as a header.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TrackerLogger.instance.error(TAG, "'UpdateADID' Must be called from Worker Thread!!")
            return
        }

        if (!loggingOptions.contains(LoggingOption.DISABLE_ADID)) {
            adid = AdvertisingIdClient.instance.getAdvertisingIdInfo(appContext)?.id ?: ""
            defaultProperties[DataKey.ADID.key] = adid
            TrackerLogger.instance.debug(TAG, "ADID is $adid")
        }
    }

    fun fetchAppSetId(complete: () -> Unit) {
        try {
            // Every handled path calls complete: success after storing the id, failure, Play
            // services unavailable, or Play services classes absent.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
                val appSetClient = AppSet.getClient(appContext)
                appSetClient.appSetIdInfo.addOnSuccessListener { info ->
                    appSetId = info.id
                    defaultProperties[DataKey.APPSETID.key] = appSetId

                    TrackerLogger.instance.infoIfDebug(TAG, "appSetID is ${info.id} (scope: ${if (info.scope == AppSetIdInfo.SCOPE_APP) "APP" else "DEVELOPER"})")
                    complete()
                }.addOnFailureListener {
                    TrackerLogger.instance.infoIfDebug(TAG, "appSetID update failed.")
                    complete()
                }
            } else {
                complete()
            }
        } catch (e: NoClassDefFoundError) {
            // A Play services class missing at run time raises NoClassDefFoundError, not
            // ClassNotFoundException.
            complete()
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun init(
        context: Context?,
        appID: String,
        corp: String,
        service: String,
        loggingOption: Set<LoggingOption>,
        phase: Phase,
    ) {
        // A null context leaves every lateinit field unset, so later calls that read them throw.
        if (context == null) {
            TrackerLogger.instance.error(TAG, "App Context is NULL. NTracker Init Fail.")
            return
        }

        this.deviceInfo = DeviceInfo(context)
        this.appContext = context

        this.appID = appID
        this.nLogCorp = corp
        this.nLogService = service
        this.loggingOptions = loggingOption
        this.phase = phase
        this.deviceId = ClientIdGenerator.instance.generateClientId(context)
        // deviceId must be set before this line because the sampling bucket is derived from it.
        this.samplingInfo = SamplingConfig(ClientIdGenerator.instance.computeSampleBucket(deviceId))

        userAgent = "nApps (Android ${deviceInfo.osVersion}; ${Build.MANUFACTURER} ${deviceInfo.model}; $appID; ${deviceInfo.appVersion})"

        // A missing meta-data bundle, a missing key or any lookup exception leaves customBaseUrl
        // null, so baseUrl falls back to the default. A host value is wrapped into an https URL
        // with the same path as the defaults.
        customBaseUrl = try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData.getString(domainMetaDataKey)
                .also {
                    TrackerLogger.instance.debug(TAG, "custom collector domain : [$it]")
                }
                ?.let {
                    "https://$it/nlog/sdk/v1/"
                }
        } catch (e: Exception) {
            null
        }
        defaultProperties[DataKey.DEVICEID.key] = deviceId
        defaultProperties[DataKey.SSAID.key] = deviceInfo.androidId

        // Runs last so the session starts after all identity fields are set. It also resets the
        // event count.
        updateSessionId()
    }

    @Synchronized
    fun getProperties(withCustomProperty: Boolean): Map<String, Any?> {
        // On a key clash the right-hand defaultProperties wins. Without custom properties the live
        // map itself is returned, not a copy.
        return if (withCustomProperty) customProperties + defaultProperties else defaultProperties
    }

    fun getHeaders(queueType: LogCache.LogType): Map<String, String> {
        // Anonymous requests carry no ids or cookie. Other queues send adid and appSetId even
        // while they are still empty. The Cookie header appears only when the provider returns
        // non-null, because listOfNotNull drops the null pair.
        return if (queueType == LogCache.LogType.ANONYMOUS) {
            // 비회원 이벤트 전송 시에는 헤더를 추가하지 않도록 한다.
            mapOf(
                connectionHeader to "close",
                userAgentHeader to userAgent,
            )
        } else {
            val cookie2 = cookieProvider.getCookie2()
            listOfNotNull(
                connectionHeader to "close",
                userAgentHeader to userAgent,
                adidHeader to adid,
                appSetIdHeader to appSetId,
                cookie2?.let { cookieHeader to it },
            ).toMap()
        }
    }

    /**
     * Default provider, so no Cookie header is sent until setCookieProvider is called.
     */
    class NullCookieProvider : CookieProvider {
        override fun getCookie2(): String? = null
    }

    fun incrementEventCount() {
        eventCount.incrementAndGet()
    }
}
