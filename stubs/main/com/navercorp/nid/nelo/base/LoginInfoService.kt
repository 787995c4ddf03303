/*
 * Stand-ins for the sign-in SDK's remote log client (the SDK is not served here): NidNelo's messages go as
 * JSON (level, message, user) to the log collector the app names (https://log-collector.example/).
 */
package com.navercorp.nid.nelo.base

/** Tells the log client who is logged in. */
interface LoginInfoService {
    fun getUserId(): String?
}
