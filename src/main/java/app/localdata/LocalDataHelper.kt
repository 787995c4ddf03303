/*
 * Wraps the app's school API calls for the login, consent and kid-selection flow, and keeps the
 * chosen kid's profile in memory as a JSON string next to JuniverSchoolPref.latestKidId.
 * checkAgreement chains three requests: the agreement check, then the guardian check, then the kid
 * list. Each step starts only from the previous step's success callback, and the chain ends by
 * reporting a URL to open, or null. requestKidsProfile and fetchKidsList both write latestKidId
 * and the cached JSON, so whichever response arrives last wins. postMetaData and getPopUpNotice
 * each turn one Retrofit callback into a one-value Flow that closes itself.
 */
package app.localdata

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import app.api.SchoolApiClient
import app.logger.AppLogger
import app.log.Logger
import app.model.PopUpNotice
import app.ui.AppGlobals
import com.google.gson.Gson
import com.navercorp.nid.login.NidLoginManager
import com.galredor.edu4k.R
import com.galredor.edu4k.common.JuniverSchoolPref
import com.galredor.edu4k.keep.ErrorData
import com.galredor.edu4k.keep.SaveMetaData
import com.galredor.edu4k.plugin.KidsDataModel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LocalDataHelper {
	/**
	 * Gson JSON of the selected kid's KidsDataModel, or null when no kid is selected; the code
	 * here writes it only through setCachedData.
	 */
	private var cachedData: String? = null
	
	/** SplashActivity::class.java.simpleName, the name the splash screen passes as className. */
	private const val SPLASH_CLASS_NAME = "SplashActivity"
	
	/**
	 * The parents' web page where a kid is chosen, under the web pages' base URL of
	 * WebViewActivityBase (its path is not in the tree).
	 */
	fun getKidSelectUrl(): String = when (JuniverSchoolPref.serverType) {
		"dev" -> "http://dev.learning.example"
		"stg" -> "https://stg.learning.example"
		else -> "https://learning.example"
	} + "/kids/select"
	
	/**
	 * Only 200 and 204 count as success. Any other status (for example 404) and a network failure
	 * both run onFailureAction, so the caller cannot tell them apart.
	 */
	private fun checkGuardian(context: Context, className: String, onSuccessAction: () -> Unit, onFailureAction: () -> Unit) {
		SchoolApiClient.getService().getGuardians().enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				if (response.code() == 200 || response.code() == 204) {
					onSuccessAction()
				} else {
					onFailureAction()
				}
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				// className is passed so the report shows which screen made the call.
				ErrorReporter.logException(t, "네트워크 time out", "제3자 동의", className)
				Logger.e(Log.getStackTraceString(t))
				onFailureAction()
			}
		})
	}
	
	/**
	 * When the user is not logged in, a toast is shown and the method returns; a null full id
	 * returns with no toast and no onComplete. onComplete runs only after a 200 or 204; a failed
	 * status or a network error only shows a toast.
	 */
	fun deleteKids(context: Context, onComplete: () -> Unit) {
		if (!NidLoginManager.isLoggedIn()) {
			Toast.makeText(context, R.string.dev_login, Toast.LENGTH_SHORT).show()
			return
		}
		val id: String = NidLoginManager.getNaverFullId() ?: return
		
		SchoolApiClient.getService().clearKid(id).enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				if (response.code() != 200 && response.code() != 204) {
					Toast.makeText(context, "kids 삭제 실패", Toast.LENGTH_SHORT).show()
				} else {
					Toast.makeText(context, "kids 삭제 성공", Toast.LENGTH_SHORT).show()
					onComplete()
				}
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				Logger.e(Log.getStackTraceString(t))
				Toast.makeText(context, "kids 삭제 실패", Toast.LENGTH_SHORT).show()
			}
		})
	}
	
	fun getCachedData(): String? = cachedData
	/**
	 * Reloads the kid stored in latestKidId. On 200 with a body, the id and JSON are refreshed.
	 * Any other status, or a network failure, resets them to -1 and null. onResult runs after
	 * every response and failure, so callers must read the new state rather than assume success.
	 */
	fun requestKidsProfile(context: Context, className: String, onResult: () -> Unit) {
		SchoolApiClient.getService().getKid(JuniverSchoolPref.latestKidId).enqueue(object : Callback<KidsDataModel> {
			override fun onResponse(call: Call<KidsDataModel>, response: Response<KidsDataModel>) {
				val code = response.code()
				when {
					code == 200 -> {
						response.body()?.let {
							JuniverSchoolPref.latestKidId = it.id
							setCachedData(Gson().toJson(it))
						}
					}
					code != 200 -> {
						JuniverSchoolPref.latestKidId = -1
						setCachedData(null)
						
						// The time error dialog's confirm action is empty, so the dialog only
						// informs the user.
						handleTimeError(context, response.errorBody()) {
						}
					}
				}
				onResult()
			}
			
			override fun onFailure(call: Call<KidsDataModel>, t: Throwable) {
				JuniverSchoolPref.latestKidId = -1
				setCachedData(null)
				ErrorReporter.logException(t, "네트워크 time out", "아이 프로필 조회", className)
				onResult()
			}
		})
	}
	
	/**
	 * Picks the next page from the kid count. An empty list logs out on the splash screen;
	 * elsewhere it clears the selection and returns the kid-select URL. Exactly one kid becomes
	 * the selection. Two or more set latestKidId to -1 and return the select URL, leaving
	 * cachedData unchanged. Example: three kids gives latestKidId -1 and url ".../kids/select".
	 */
	private fun fetchKidsList(context: Context, className: String, onResult: (String, List<KidsDataModel>) -> Unit) {
		SchoolApiClient.getService().getKids().enqueue(object : Callback<List<KidsDataModel>> {
			override fun onResponse(call: Call<List<KidsDataModel>>, response: Response<List<KidsDataModel>>) {
				// An empty url tells checkAgreement that no page needs to open.
				var url = ""
				val result = ArrayList<KidsDataModel>()
				val code = response.code()
				when {
					code == 200 || code == 204 -> {
						response.body()?.let { list ->
							when {
								list.isEmpty() -> {
									// On the splash screen with no kids, url stays empty, so the
									// caller gets null after the logout.
									if (className == SPLASH_CLASS_NAME) {
										NidLoginManager.logout(context, null)
									} else {
										JuniverSchoolPref.latestKidId = -1
										setCachedData(null)
										url = getKidSelectUrl()
									}
								}
								list.size == 1 -> {
									JuniverSchoolPref.latestKidId = list[0].id
									setCachedData(Gson().toJson(list[0]))
								}
								else -> {
									JuniverSchoolPref.latestKidId = -1
									url = getKidSelectUrl()
								}
							}
							result.addAll(list)
						}
					}
					code != 200 || code != 204 -> {
						handleTimeError(context, response.errorBody()) { }
					}
				}
				onResult(url, result)
			}
			
			override fun onFailure(call: Call<List<KidsDataModel>>, t: Throwable) {
				ErrorReporter.logException(t, "네트워크 time out", "아이 프로필 목록조회", className)
				// "network_error" is not empty, so checkAgreement passes it on to onComplete as a
				// URL value.
				onResult("network_error", ArrayList())
			}
		})
	}
	
	/**
	 * A non-null body is the agreement answer and reaches onResult whatever the status code. With
	 * no body, a time error defers onFailureAction to the dialog's confirm button; any other error
	 * calls it at once.
	 */
	private fun checkJuniverResult(context: Context, className: String, onResult: (Boolean) -> Unit, onFailureAction: () -> Unit) {
		SchoolApiClient.getService().checkAgreement().enqueue(object : Callback<Boolean> {
			override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
				val result = response.body()
				Logger.d("juniver result = $result")
				when {
					result != null -> onResult(result)
					handleTimeError(context, response.errorBody(), onFailureAction) -> return
					else -> onFailureAction()
				}
			}
			
			// A network failure calls onFailureAction, as other errors do.
			override fun onFailure(call: Call<Boolean>, t: Throwable) {
				ErrorReporter.logException(t, "네트워크 time out", "제3자 동의", className)
				Logger.e(Log.getStackTraceString(t))
				onFailureAction()
			}
		})
	}
	
	// Shows the time error dialog for error code "025"; returns true when it was shown.
	private fun handleTimeError(context: Context, body: ResponseBody?, onConfirm: () -> Unit): Boolean {
		// string() consumes the body, so it is read once here. A null body falls back to a new
		// ErrorData().
		val errorData = body?.let { SchoolApiClient.parseErrorBody(it.string()) } ?: ErrorData()
		if (errorData.errorCode == "025") {
			val dialog = PopUpNoticeDialog(null, PopUpNoticeDialog.DialogType.NORMAL, context)
			dialog.setMessage(context.getString(R.string.message_time_error))
			dialog.setSecondButton(context.getString(R.string.confirm), onConfirm)
			dialog.show()
			return true
		}
		return false
	}
	
	/**
	 * Example traces: agreed, guardian 200 and two kids gives onComplete(kid-select URL); agreed
	 * and one kid gives onComplete(null); not agreed gives the agreement page URL; a failed
	 * agreement or guardian call gives null.
	 */
	fun checkAgreement(activity: Activity, className: String, onComplete: (String?) -> Unit) {
		checkJuniverResult(activity, className, { isAgreed ->
			if (isAgreed) {
				checkGuardian(activity, className, {
					fetchKidsList(activity, className) { url, _ ->
						if (url.isNotEmpty()) onComplete(url) else onComplete(null)
					}
				}, {
					onComplete(null)
				})
			} else {
				onComplete("https://m.kids-school.example/agreement")
			}
		}, {
			onComplete(null)
		})
	}
	
	/**
	 * Emits exactly one Boolean, true only for 200 or 204, then closes. awaitClose keeps the
	 * callbackFlow alive until one of the callbacks closes it.
	 */
	fun postMetaData(): Flow<Boolean> = callbackFlow {
		val nelo = AppLogger.requireLogger()
		// A missing install id is sent as "unknown" rather than stopping the upload.
		val installId = nelo.getString("NeloInstallID") ?: "unknown"
		
		val meta = SaveMetaData(
				installId,
				AppUtils.getDeviceType(),
				AppUtils.getOsVersion(),
				AppUtils.getAppVersionName(),
				AppUtils.getTimeZoneId(),
				AppUtils.getLanguage()
		)
		Logger.e(meta.toString())
		
		SchoolApiClient.getService().saveMetadata(meta).enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				if (response.code() != 200 && response.code() != 204) {
					trySend(false)
					// Closed as the other branches do: the splash waits for this flow to finish.
					close()
				} else {
					trySend(true)
					close()
				}
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				ErrorReporter.logException(null,
						"MetaData Post fail",
						"MetaData Post fail",
						"oacalDataHelper.postMetaData")
				trySend(false)
				close()
			}
		})
		// Without this the builder block would return before the callback fires and the flow would
		// complete with no value.
		awaitClose()
	}
	
	/**
	 * Emits one list of system notices and then closes; a network failure emits an empty list.
	 */
	fun getPopUpNotice(): Flow<ArrayList<PopUpNotice>> = callbackFlow {
		SchoolApiClient.getService().getPopUpNotice().enqueue(object : Callback<List<PopUpNotice>> {
			override fun onResponse(call: Call<List<PopUpNotice>>, response: Response<List<PopUpNotice>>) {
				val notices = ArrayList<PopUpNotice>()
				// Only "SYSTEM" notices are returned; "IMAGE" notices go to AppGlobals.imageNotices
				// instead, and other types are dropped.
				response.body()?.forEach { notice ->
					when (notice.type) {
						"SYSTEM" -> notices.add(notice)
						"IMAGE" -> {
							// The cap counts entries already held in AppGlobals.imageNotices.
							// Example: with one held and three visible images in the response,
							// only the first is added, and once two are held, later calls add
							// none.
							if (!AppUtils.isPopUpHiddenToday(notice.id) && AppGlobals.imageNotices.size < 2) {
								AppGlobals.imageNotices.add(notice)
							}
						}
					}
				}
				trySend(notices)
				close()
			}
			
			override fun onFailure(call: Call<List<PopUpNotice>>, t: Throwable) {
				ErrorReporter.logException(t, "네트워크 time out", "팝업 공지 네트워크", "SplashActivity")
				trySend(ArrayList())
				close()
			}
		})
		awaitClose()
	}
	
	fun setCachedData(value: String?) {
		cachedData = value
	}
	
	/**
	 * The caller gets no result back; the outcome goes only to Logger and ErrorReporter. The
	 * request uses whatever latestKidId holds, including -1 after a reset.
	 */
	fun updateSocialAgreement(allowCourse: String) {
		SchoolApiClient.getService().setCollectAgree(JuniverSchoolPref.latestKidId, allowCourse).enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				val result: String
				val msg: String
				if (response.code() != 200 && response.code() != 204) {
					Logger.e("fail")
					result = "fail"
					msg = "getSocialContentsCollect agreement fail"
				} else {
					// string() reads the success body so it can be logged.
					Logger.e("success: " + response.body()?.string())
					result = "success"
					msg = "getSocialContentsCollect agreement success"
				}
				ErrorReporter.logMessage(null, result, msg, "getSocialContentsCollectAgree:onResponse")
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				Logger.e("onFailure: " + t.localizedMessage)
				// toString() on a null localizedMessage gives the text "null" instead of throwing.
				ErrorReporter.logException(t,
						t.localizedMessage.toString(),
						"getSocialContentsCollect onFailure",
						"getSocialContentsCollectAgree:onFailure")
			}
		})
	}
	
	/**
	 * onSuccess(true) is called only for 200 or 204; any other status or a network failure gives
	 * false. collectAgree takes kid id, courseCode, agree, which differs from this method's
	 * parameter order.
	 */
	fun postSocialAgree(agree: String, courseCode: String, onSuccess: (Boolean) -> Unit) {
		SchoolApiClient.getService().collectAgree(JuniverSchoolPref.latestKidId, courseCode, agree).enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				val success: Boolean
				if (response.code() != 200 && response.code() != 204) {
					Logger.e("fail")
					ErrorReporter.logMessage(null,
							"fail",
							"updateSocialContentsCollect agreement fail",
							"postSocialContentsCollectAgree:onResponse")
					success = false
				} else {
					Logger.e("success: " + response.body())
					ErrorReporter.logMessage(null,
							"success",
							"updateSocialContentsCollect agreement success",
							"postSocialContentsCollectAgree:onResponse")
					success = true
				}
				onSuccess(success)
			}
			
			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				Logger.e("onFailure: " + t.localizedMessage)
				ErrorReporter.logException(t,
						t.localizedMessage.toString(),
						"updateSocialContentsCollect onFailure",
						"postSocialContentsCollectAgree:onFailure")
				onSuccess(false)
			}
		})
	}
	
}
