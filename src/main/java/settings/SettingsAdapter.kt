/*
 * Builds the settings screen as a RecyclerView list of fixed rows, one per SettingItem, and each
 * row is drawn and wired by its own inner view holder. The items list fixes the row order.
 * getItemViewType returns the position, so onCreateViewHolder reads items[viewType] to pick a
 * holder class, and onBindViewHolder casts the holder by the same lookup. Rows act through shared
 * state: JuniverSchoolPref for switches and the server choice, NidLoginManager for login and
 * logout, the host fragment's managers for pushing fragments, and the host activity for finishing
 * with a result. The developer row chains asynchronous callbacks (kid deletion, logout, then
 * relaunch or process kill), and each later step runs from inside the earlier step's callback.
 */
package settings

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.commit
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nid.login.NidLoginManager
import com.navercorp.nid.login.callback.LogoutEventCallback
import com.navercorp.nid.login.cookie.NidCookieManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.screen.DevWebViewActivity
import com.galredor.edu4k.screen.SplashActivity
import com.galredor.edu4k.screen.WebViewActivity
import app.databinding.DeveloperModeItemBinding
import app.databinding.HelpItemBinding
import app.databinding.ItemOpenSourceBinding
import app.databinding.ItemPrivacyBinding
import app.databinding.ItemSwitchBinding
import app.databinding.ItemVersionBinding
import app.databinding.LogoutItemBinding
import app.databinding.LoginInfoItemBinding
import app.databinding.ParentSettingContentDeleteItemBinding
import app.localdata.AnalyticsEvent
import app.localdata.ErrorReporter
import app.localdata.LocalDataHelper
import app.localdata.TermsDialog
import app.localdata.TermsDialog.AgreementCode
import app.localdata.TermsDialog.AgreementType
import app.localdata.TermsDialog.DialogImageType
import app.localdata.logEvent
import app.localdata.AppUtils.openUrlOrToast
import app.localdata.AppUtils.runIfNotRelease
import app.logger.logD
import app.ui.AppGlobals
import app.ui2.ContentsDataDeleteFragment
import app.ui2.OpenSourceLicenseFragment
import app.ui2.SettingsListFragment
import app.ui2.WebViewFragment

/**
 * Adapter bound to one SettingsListFragment, which supplies the context, activity, fragment
 * manager and unity-mode flag that the click handlers use.
 */
class SettingsAdapter(
    val fragment: SettingsListFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each value maps to exactly one holder class in both when blocks below; WITHDRAWAL shares
     * LOGOUT's layout but has its own holder.
     */
    enum class SettingItem {
        LOGIN_INFO,
        LTE_DATA,
        CONTENT_DELETE,
        HELP,
        PRIVACY_POLICY,
        OPENSOURCE_LICENSE,
        VERSION_INFO,
        LOGOUT,
        DEVELOPER_MODE,
        WITHDRAWAL,
        BGM,
        CONTENTS_LIMIT
    }

    /**
     * Row order as shown on screen; index i is also the view type of position i, so reordering
     * this list reorders rows, and a new enum value needs a branch in both when blocks.
     */
    private var items = mutableListOf(
        SettingItem.LOGIN_INFO,
        SettingItem.BGM,
        SettingItem.CONTENTS_LIMIT,
        SettingItem.LTE_DATA,
        SettingItem.CONTENT_DELETE,
        SettingItem.HELP,
        SettingItem.PRIVACY_POLICY,
        SettingItem.OPENSOURCE_LICENSE,
        SettingItem.VERSION_INFO,
        SettingItem.LOGOUT,
        SettingItem.WITHDRAWAL,
    )

    /**
     * When runIfNotRelease runs its block, the developer row is appended last, giving 12 rows
     * instead of 11; it is added once at construction, so getItemCount stays fixed for the
     * adapter's life.
     */
    init {
        runIfNotRelease {
            items.add(SettingItem.DEVELOPER_MODE)
        }
    }

    // Kills every other process of this app, then the current one.
    private fun killAppProcesses() {
        val activityManager =
            AppGlobals.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcess = activityManager.runningAppProcesses
        runningProcess
            .filter {
                // Matching uid selects this app's processes; excluding the own pid keeps this
                // process alive until the loop has reached every other one.
                it.uid == Process.myUid() && it.pid != Process.myPid()
            }
            .forEach { Process.killProcess(it.pid) }
        // The current process is killed last because nothing after this call is expected to run.
        Process.killProcess(Process.myPid())
    }

    /**
     * Shorthand used by every inflate call in onCreateViewHolder.
     */
    private fun ViewGroup.layoutInflater(): LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int = items.size

    /**
     * Returning the position gives each row its own view type, e.g. position 3 gives type 3,
     * items[3] is LTE_DATA, and that yields an LteDataViewHolder; the cast in onBindViewHolder
     * relies on this pairing.
     */
    override fun getItemViewType(position: Int) = position

    /**
     * Looks up the item at pos and casts the holder to match; this holds because the holder was
     * created from items[viewType] with viewType equal to pos.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when (items[pos]) {
            SettingItem.LOGIN_INFO -> (holder as LoginInfoViewHolder).bind()
            SettingItem.LTE_DATA -> (holder as LteDataViewHolder).bind()
            SettingItem.CONTENT_DELETE -> (holder as ContentDeleteViewHolder).bind()
            SettingItem.HELP -> (holder as HelpViewHolder).bind()
            SettingItem.PRIVACY_POLICY -> (holder as PrivacyPolicyViewHolder).bind()
            SettingItem.OPENSOURCE_LICENSE -> (holder as OpenSourceLicenseViewHolder).bind()
            SettingItem.VERSION_INFO -> (holder as VersionInfoViewHolder).bindVersion()
            SettingItem.LOGOUT -> (holder as LogoutViewHolder).bind()
            SettingItem.WITHDRAWAL -> (holder as WithdrawalViewHolder).bind()
            SettingItem.DEVELOPER_MODE -> (holder as DeveloperModeViewHolder).bind()
            SettingItem.BGM -> (holder as BgmViewHolder).bind()
            SettingItem.CONTENTS_LIMIT -> (holder as ContentsLimitViewHolder).bind()
        }

        // Keeps RecyclerView from putting the holder into its pool for reuse, so each holder stays
        // with its row and listeners.
        holder.setIsRecyclable(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is an index into items (see getItemViewType), not a layout ID.
        return when (items[viewType]) {
            SettingItem.LOGIN_INFO -> LoginInfoViewHolder(
                LoginInfoItemBinding.inflate(parent.layoutInflater(), parent, false)
            )

            SettingItem.LTE_DATA -> LteDataViewHolder(
                ItemSwitchBinding.inflate(parent.layoutInflater(), parent, false)
            )

            SettingItem.CONTENT_DELETE -> ContentDeleteViewHolder(
                ParentSettingContentDeleteItemBinding.inflate(parent.layoutInflater(), parent, false)
            )
            SettingItem.HELP -> HelpViewHolder(
                HelpItemBinding.inflate(parent.layoutInflater(), parent, false)
            )
            SettingItem.PRIVACY_POLICY -> PrivacyPolicyViewHolder(
                ItemPrivacyBinding.inflate(parent.layoutInflater(), parent, false)
            )
            SettingItem.OPENSOURCE_LICENSE -> OpenSourceLicenseViewHolder(
                ItemOpenSourceBinding.inflate(parent.layoutInflater(), parent, false)
            )
            SettingItem.VERSION_INFO -> VersionInfoViewHolder(
                ItemVersionBinding.inflate(parent.layoutInflater(), parent, false)
            )
            SettingItem.LOGOUT -> LogoutViewHolder(
                LogoutItemBinding.inflate(parent.layoutInflater(), parent, false)
            )
            // Uses the same layout as LOGOUT; WithdrawalViewHolder replaces the label text in
            // bind.
            SettingItem.WITHDRAWAL -> WithdrawalViewHolder(
                LogoutItemBinding.inflate(parent.layoutInflater(), parent, false)
            )
            SettingItem.DEVELOPER_MODE -> DeveloperModeViewHolder(
                DeveloperModeItemBinding.inflate(parent.layoutInflater(), parent, false)
            )
            // Shares the switch layout with LTE_DATA; BgmViewHolder overwrites the title and
            // reuses lteSwitchBtn.
            SettingItem.BGM -> BgmViewHolder(
                ItemSwitchBinding.inflate(parent.layoutInflater(), parent, false)
            )

            // Shares the open-source row layout; ContentsLimitViewHolder overwrites the title.
            SettingItem.CONTENTS_LIMIT -> ContentsLimitViewHolder(
                ItemOpenSourceBinding.inflate(parent.layoutInflater(), parent, false)
            )
        }
    }

    inner class LoginInfoViewHolder(private val binding: LoginInfoItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // Shows the full ID only when logged in; otherwise the text is cleared, and the empty
            // field still accepts the click below.
            binding.idTextView.text = if (NidLoginManager.isLoggedIn()) {
                NidLoginManager.getNaverFullId()
            } else {
                ""
            }

            binding.idTextView.setOnClickListener {
                // 9000 is the request code; the result is delivered to the fragment's activity,
                // not to this adapter.
                NidLoginManager.startLoginInfoActivityForResult(
                    fragment.requireActivity(),
                    9000
                )
            }
        }
    }

    inner class LteDataViewHolder(private val binding: ItemSwitchBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            with(binding.lteSwitchBtn) {
                // The stored value is applied before the listener is attached, so setting the
                // initial state neither logs an event nor rewrites the preference.
                isChecked = JuniverSchoolPref.useMeteredNetwork
                setOnCheckedChangeListener { _, isChecked ->
                    logEvent(AnalyticsEvent.APP_SETTING_USE_CELLULAR, if (isChecked) {
                        "Y"
                    } else {
                        "N"
                    })
                    JuniverSchoolPref.useMeteredNetwork = isChecked
                }
            }
        }
    }

    inner class ContentDeleteViewHolder(private val binding: ParentSettingContentDeleteItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            binding.contentDataDeleteTextView.setOnClickListener {
                logEvent(AnalyticsEvent.APP_SETTING_CONTENTS_DATA_DELETE)
                (it.context as WebViewActivity).supportFragmentManager.commit {
                    // Uses add rather than replace, so the settings list stays in the container
                    // underneath the delete screen.
                    add(R.id.frameLayout, ContentsDataDeleteFragment.newInstance().apply {
                        // In unity mode the fragment gets a new Bundle with key_unity set to true,
                        // replacing any arguments newInstance set; otherwise its arguments are
                        // left as created.
                        if (fragment.isUnityMode()) {
                            val args = Bundle().apply {
                                putBoolean("key_unity", true)
                            }
                            arguments = args
                        }
                    })
                    // A back press pops the delete screen and returns to the list.
                    addToBackStack(null)
                }
            }
        }
    }

    inner class HelpViewHolder(binding: HelpItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            itemView.setOnClickListener {
                // Opens the help page only while the fragment is attached (context non-null); the
                // analytics event below is logged either way, and not_exist_browser is the
                // fallback message for openUrlOrToast.
                fragment.context?.let { context ->
                    val HELP_URL = "https://help.example/service/5636/category/5650?lang=ko"
                    openUrlOrToast(context, HELP_URL, R.string.not_exist_browser)
                }
                logEvent(AnalyticsEvent.APP_SETTING_HELPDESK)
            }
        }
    }

    inner class PrivacyPolicyViewHolder(binding: ItemPrivacyBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            itemView.setOnClickListener {
                val PERSONAL_POLICY_URL = "https://app.example/service#PERSONAL_POLICY"
                var privacyUrl = PERSONAL_POLICY_URL
                // Non-release builds replace the default address with a staging one before
                // opening.
                runIfNotRelease {
                    privacyUrl = "https://stg1-m.app.example/service#PERSONAL_POLICY"
                }
                // Uses the same attachment check as HelpViewHolder; a detached fragment logs the
                // event without opening anything.
                fragment.context?.let { context ->
                    openUrlOrToast(context, privacyUrl, R.string.not_exist_browser)
                }
                logEvent(AnalyticsEvent.APP_SETTING_PRIVACY_RULES)
            }
        }
    }

    inner class OpenSourceLicenseViewHolder(private val binding: ItemOpenSourceBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            itemView.setOnClickListener {
                logEvent(AnalyticsEvent.APP_SETTING_OPENSOURCE_LICENSE)
                // Replaces the list in the parent's container with reordering allowed; the back
                // stack entry lets back return to settings.
                fragment.parentFragmentManager.commit {
                    replace(
                        R.id.frameLayout,
                        OpenSourceLicenseFragment.newInstance()
                    )
                        .setReorderingAllowed(true)
                        .addToBackStack(null)
                }
            }
        }
    }

    inner class VersionInfoViewHolder(private val binding: ItemVersionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindVersion() {
            // Writes the literal shown; nothing else in this file sets the version text.
            binding.versionTextView.text = "1.15.4.1"
        }
    }

    inner class LogoutViewHolder(binding: LogoutItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            itemView.setOnClickListener {
                logEvent(AnalyticsEvent.APP_SETTING_LOGOUT)
                // Logout completes asynchronously, and only onLogoutResult acts on the outcome.
                NidLoginManager.logout(itemView.context, object : LogoutEventCallback {
                    override fun onLogoutStart() {
                    }

                    override fun onLogoutResult(success: Boolean) {
                        if (success) {
                            // Finishes the activity only if the fragment isn't being removed and
                            // the activity exists and isn't already finishing; a null activity
                            // makes the comparison false and skips the call.
                            if (fragment.isRemoving.not() && fragment.activity?.isFinishing == false) {
                                fragment.activity?.finish()
                            }
                        } else {
                            // On failure the screen stays and a short toast reports it.
                            Toast.makeText(itemView.context, R.string.logout_fail, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    inner class WithdrawalViewHolder(private val binding: LogoutItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {

            // The ?. call skips the label change if the binding has no textView, leaving the
            // logout layout's own text.
            binding.textView?.setText(R.string.withdrawal)
            itemView.setOnClickListener {
                // On the dev server a toast is shown and the click ends without opening the page.
                if (JuniverSchoolPref.serverType == "dev") {
                    Toast.makeText(
                        AppGlobals.appContext,
                        "회원탈퇴는 stage, real 서버에서 검증 가능합니다.",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }
                var withdrawalUrl = "https://app.example/withdrawal?origin=app"
                // Non-release builds use the staging withdrawal address instead.
                runIfNotRelease {
                    withdrawalUrl = "https://stg1.app.example/withdrawal?origin=app"
                }
                // Opens the withdrawal page in a WebViewFragment in place of the list, with back
                // returning to settings.
                fragment.parentFragmentManager.commit {
                    replace(R.id.frameLayout, WebViewFragment.newInstance(withdrawalUrl))
                    addToBackStack(null)
                }
            }
        }
    }

    inner class BgmViewHolder(private val binding: ItemSwitchBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {

            // The title comes from background_sound because the layout is shared with the
            // cellular-data switch.
            binding.switchTitleTextView.text = AppGlobals.appContext.getString(R.string.background_sound)
            with(binding.lteSwitchBtn) {
                // The initial state is set before the listener, as in LteDataViewHolder.
                isChecked = JuniverSchoolPref.isPlayBackgroundSound
                setOnCheckedChangeListener { _, isChecked ->
                    JuniverSchoolPref.isPlayBackgroundSound = isChecked
                    // Reads back the value just written, so the event matches what was stored: the
                    // ON event carries "Y" and the OFF event carries "N".
                    if (JuniverSchoolPref.isPlayBackgroundSound) {
                        logEvent(AnalyticsEvent.APP_SETTING_BACKGROUND_SOUND_ON, "Y")
                    } else {
                        logEvent(AnalyticsEvent.APP_SETTING_BACKGROUND_SOUND_OFF, "N")
                    }
                }
            }
        }
    }

    inner class ContentsLimitViewHolder(private val binding: ItemOpenSourceBinding) :
        RecyclerView.ViewHolder(binding.root) {


        fun bind() {

            // The title is replaced because the layout is shared with the open-source row.
            binding.titleTextView.text = AppGlobals.appContext.getString(R.string.contents_restriction)

            itemView.setOnClickListener {
                logEvent(AnalyticsEvent.APP_SETTING_OPENSOURCE_LICENSE)

                val activity = fragment.activity
                // With no activity attached, the click only reports a warning; nothing is returned
                // to a caller.
                if (activity == null) {
                    ErrorReporter.logWarning(
                        null,
                        "contents limit",
                        "activity null",
                        "ParentSetting:ContentsLimitViewHolder"
                    )

                } else {
                    // The activity's caller receives RESULT_OK with result_type set to
                    // "contents_limit", and the activity then closes; reading that extra is up to
                    // whoever started it.
                    val intent = Intent()
                    intent.putExtra("result_type", "contents_limit")
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }
            }
        }
    }

    inner class DeveloperModeViewHolder(private val binding: DeveloperModeItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            with(binding) {
                containerLayout.visibility = View.VISIBLE

                // Maps stored server keys to labels: "stg" shows as STAGE, and any unknown value
                // formats an empty label into dev_current_server.
                val serverType = when (JuniverSchoolPref.serverType) {
                    "dev" -> "DEV"
                    "stg" -> "STAGE"
                    "real" -> "REAL"
                    else -> ""
                }
                val resources = itemView.resources
                currentServerTextView.text = resources.getString(R.string.dev_current_server, serverType)

                // Each button passes its key to switchServer; pressing the current server's button
                // still runs the full reset and restart.
                realButton.setOnClickListener { switchServer("real") }
                devButton.setOnClickListener { switchServer("dev") }
                stageButton.setOnClickListener { switchServer("stg") }

                // Chain: deleteKids completes, then logout, then a toast and a relaunch. A
                // failed logout stops the chain before the relaunch.
                deleteKidsBtn.setOnClickListener { runAfterKidsDeleted { logoutThen { showRestartToast() } } }
                // Needs an active login first; otherwise it shows a toast and doesn't navigate.
                deleteUserBtn.setOnClickListener {
                    if (NidLoginManager.isLoggedIn().not()) {
                        Toast.makeText(it.context, R.string.dev_login, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    val intent = Intent(it.context, DevWebViewActivity::class.java)
                    it.context.startActivity(intent)
                }

                se401SocialContentsDialog.setOnClickListener {
                    // updateSocialAgreement runs with the code before the dialog opens, and the
                    // dialog receives the same code plus that code's logger.
                    LocalDataHelper.updateSocialAgreement(AgreementCode.SE401.value)
                    TermsDialog(fragment.requireContext(), DialogImageType.IMAGE.value,
                            AgreementCode.SE401.value, agreementLoggerSE401).show()
                }

                // The four voice buttons open the voice terms (they passed IMAGE, the photo terms, a slip).
                se601SocialContentsVoiceDialog.setOnClickListener {
                    LocalDataHelper.updateSocialAgreement(AgreementCode.SE601.value)
                    TermsDialog(fragment.requireContext(), DialogImageType.VOICE.value,
                            AgreementCode.SE601.value, agreementLoggerSE601).show()
                }

                se426SocialContentsVoiceDialog.setOnClickListener {
                    LocalDataHelper.updateSocialAgreement(AgreementCode.SE426.value)
                    TermsDialog(fragment.requireContext(), DialogImageType.VOICE.value,
                            AgreementCode.SE426.value, agreementLoggerSE426).show()
                }

                se614SocialContentsVoiceDialog.setOnClickListener {
                    LocalDataHelper.updateSocialAgreement(AgreementCode.SE614.value)
                    TermsDialog(fragment.requireContext(), DialogImageType.VOICE.value,
                            AgreementCode.SE614.value, agreementLoggerSE614).show()
                }

                se620SocialContentsVoiceDialog.setOnClickListener {
                    LocalDataHelper.updateSocialAgreement(AgreementCode.SE620.value)
                    TermsDialog(fragment.requireContext(), DialogImageType.VOICE.value,
                            AgreementCode.SE620.value, agreementLoggerSE620).show()
                }

                // Resets all five agreement codes; each call posts on its own and shows its own
                // toast, so up to five toasts can appear in whatever order the callbacks arrive.
                initSocialImageContents.setOnClickListener {
                    initAgreement(AgreementCode.SE401.value)
                    initAgreement(AgreementCode.SE601.value)
                    initAgreement(AgreementCode.SE426.value)
                    initAgreement(AgreementCode.SE614.value)
                    initAgreement(AgreementCode.SE620.value)
                }
            }
        }

        private fun switchServer(serverType: String) {
            // The three writes are grouped into one edit: an exception calls abortEdit and
            // rethrows, so commitEdit runs only after all three writes succeed.
            JuniverSchoolPref.beginEdit()
            try {
                JuniverSchoolPref.serverType = serverType
                // Resets the last kid ID and the metered-network flag together with the server
                // choice, so the new server doesn't inherit them.
                JuniverSchoolPref.latestKidId = -1
                JuniverSchoolPref.useMeteredNetwork = false
            } catch (e: Exception) {
                JuniverSchoolPref.abortEdit()
                throw e
            }
            JuniverSchoolPref.commitEdit()

            // The cached data is cleared before logout starts.
            LocalDataHelper.setCachedData(null)

            // Processes are killed only if logout succeeds; on failure the new server is already
            // committed, the app keeps running, and a toast is shown.
            logoutThen { killAppProcesses() }
        }

        /**
         * Wraps deleteKids so callers can chain the next step; action is called without looking at
         * any result the completion callback passes.
         */
        private fun runAfterKidsDeleted(action: () -> Unit) {
            val context = itemView.context
            // action runs from deleteKids's completion callback, not synchronously.
            LocalDataHelper.deleteKids(context) { action() }
        }

        private fun logoutThen(action: () -> Unit) {
            // Shared logout step for the developer buttons: cookies are cleared when logout
            // starts, action runs only on success, and a failure shows dev_logout_fail and ends
            // the chain.
            NidLoginManager.logout(itemView.context, object : LogoutEventCallback {
                override fun onLogoutStart() {
                    NidCookieManager.getInstance().removeAllCookie()
                }

                override fun onLogoutResult(success: Boolean) {
                    if (success) {
                        action()
                    } else {
                        Toast.makeText(itemView.context, R.string.dev_logout_fail, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        private fun showRestartToast() {
            Toast.makeText(itemView.context, R.string.dev_restart_app, Toast.LENGTH_SHORT).show()


            // The relaunch is posted 500 ms later on the main thread; NEW_TASK with CLEAR_TASK
            // drops the current task, so SplashActivity starts as the root of a fresh task.
            Handler(Looper.getMainLooper()).postDelayed({
                val intent = Intent(itemView.context, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                itemView.context.startActivity(intent)
            }, 500L)
        }

        /**
         * There is one logger per agreement code, and all five only print updated and
         * agreementStatus through logD.
         */
        private val agreementLoggerSE401 = { updated: Boolean, agreementStatus: String ->
            logD("updated: $updated, agreementStatus: $agreementStatus")
        }

        private val agreementLoggerSE601 = { updated: Boolean, agreementStatus: String ->
            logD("updated: $updated, agreementStatus: $agreementStatus")
        }

        private val agreementLoggerSE426 = { updated: Boolean, agreementStatus: String ->
            logD("updated: $updated, agreementStatus: $agreementStatus")
        }

        private val agreementLoggerSE614 = { updated: Boolean, agreementStatus: String ->
            logD("updated: $updated, agreementStatus: $agreementStatus")
        }

        private val agreementLoggerSE620 = { updated: Boolean, agreementStatus: String ->
            logD("updated: $updated, agreementStatus: $agreementStatus")
        }

        private fun initAgreement(code: String) {
            // Posts AgreementType.None for the code; the toast names the code on success but not
            // on failure, and requireContext throws if the fragment is detached when the callback
            // arrives.
            LocalDataHelper.postSocialAgree(AgreementType.None.value, code) { isSuccess ->
                Toast.makeText(fragment.requireContext(),
                    if (isSuccess) "사회성 정보 약관동의($code) 초기화 성공" else "사회성 정보 약관동의 초기화 실패",
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
    }
}
