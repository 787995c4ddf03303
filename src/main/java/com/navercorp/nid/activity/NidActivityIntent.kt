/*
 * Holds the string keys used to put and read Intent extras, grouped by flow into nested classes
 * whose companion objects hold the constants. A sender and the activity it starts must use the
 * same constant for a value to arrive, since a mismatched key just reads as a missing extra. @Keep
 * stops code shrinking from removing or renaming these holders.
 */
package com.navercorp.nid.activity

import androidx.annotation.Keep

@Keep
object NidActivityIntent {

    @Keep
    class Login {
        companion object {
            /**
             * const values are copied into callers when they are compiled, so changing a key
             * string means rebuilding every user, or senders and receivers stop matching.
             */
            const val ID: String = "id"
            const val CHECK_USERSTATUS: String = "check_userstatus"
            const val IS_AUTH_ONLY: String = "is_auth_only"
            const val IS_ID_FIELD_ENABLE: String = "is_id_field_enable"
            const val IS_TOKEN_UPDATE: String = "is_token_update"
            const val LOGIN_REFERRER: String = "login_referrer"
            const val ERROR_MSG_TITLE: String = "error_msg_title"
            const val ERROR_MSG_TEXT: String = "error_msg_text"
        }
    }

    @Keep
    class ModalView {
        companion object {
            /**
             * This group and IDProvider name their constants in lower or camel case, so callers
             * refer to them as ModalView.type or IDProvider.idToken.
             */
            const val type: String = "MODAL_VIEW_TYPE"
        }
    }

    @Keep
    class IDProvider {
        companion object {
            const val id: String = "SNS_ID"
            const val idToken: String = "SNS_ID_TOKEN"
            const val token: String = "SNS_TOKEN"
            const val name: String = "SNS_NAME"
            const val errorMessage: String = "SNS_ERRORMSG"
        }
    }

    @Keep
    class TwoStep {
        companion object {
            const val URL: String = "two_step_url"
            const val ACTION: String = "two_step_action"
            const val NAVER_ID: String = "two_step_naver_id"
            const val ID_NO: String = "two_step_id_no"
            const val SESSION_TOKEN: String = "two_step_session_token"
        }
    }

    @Keep
    class NaverSign {
        companion object {
            const val API_TYPE: String = "intent_api_type"
            const val URL: String = "intent_url"
            const val POST_DATA: String = "intent_post_data"
            const val ID: String = "intent_id"
            const val ID_NO: String = "intent_id_no"
            const val SESSION_KEY: String = "intent_session_key"
            const val CERTIFICATE_TYPE: String = "intent_certificate_type"
            const val IS_PUSH_NOTIFICATION: String = "intent_is_push_notification"

            /**
             * This key lacks the intent_ prefix its neighbours use, so a search for this group's
             * keys by prefix will miss it.
             */
            const val ALERT_TEMPLATE_ID: String = "alert_template_id"

            const val FAILURE_MESSAGE: String = "intent_failure_message"
            const val RETURN_MESSAGE: String = "naver_sign_return_message"
            const val METHOD_REQUEST: String = "naver_sign_method_request"
            const val UNIQUE_ID: String = "naver_sign_unique_id"
            const val TX_ID: String = "naver_sign_tx_id"
        }
    }
}
