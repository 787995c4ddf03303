/* Stand-in for the sign-in SDK's id helpers (the SDK is not served here). */
package com.navercorp.nid.account

object NaverAccount {
    private const val NAVER_DOMAIN = "@naver.com"

    /** "kid@naver.com" -> "kid"; other domains stay; null -> "". */
    @JvmStatic
    fun getRidOfNaverEmail(fullId: String?): String {
        if (fullId == null) return ""
        return if (fullId.endsWith(NAVER_DOMAIN, ignoreCase = true)) fullId.dropLast(NAVER_DOMAIN.length) else fullId
    }

    /** The id as shown to the user: the part before any domain. */
    @JvmStatic
    fun getEffectiveIdFromFullId(fullId: String?): String? = fullId?.substringBefore('@')?.ifEmpty { null }
}
