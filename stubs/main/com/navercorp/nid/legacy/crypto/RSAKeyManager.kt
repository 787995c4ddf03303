/*
 * Stand-in for the sign-in SDK's RSA key fetcher (the SDK is not served here). Asks the login server for a
 * fresh key (GET https://nid.naver.com/login/ext/keys.nhn, answer "sessionKey,keyName,modulusHex,exponentHex")
 * on the calling thread; the session key is good for one login, so nothing is cached.
 */
package com.navercorp.nid.legacy.crypto

import android.content.Context
import com.navercorp.nid.preference.NidLoginPreferenceManager
import com.navercorp.nid.utils.ApplicationUtil
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class RSAKeyManager(private val context: Context) {

    class RSAKey(val sessionKey: String, val publicKeyName: String, val publicKey: String, val exponent: String)

    @Throws(IOException::class)
    fun getRSAKey(): RSAKey {
        val request = Request.Builder().url(KEY_URL)
            .header("User-Agent", ApplicationUtil.getUserAgent(context)).build()
        val body = OkHttpClient().newCall(request).execute().use { it.body?.string() }
            ?: throw IOException("no RSA key")
        val parts = body.trim().split(",")
        if (parts.size != 4) throw IOException("bad RSA key answer")
        NidLoginPreferenceManager.setRSAKey(parts[1], parts[3], parts[2], System.currentTimeMillis() / 1000)
        return RSAKey(parts[0], parts[1], parts[2], parts[3])
    }

    fun deleteRSAKey() {
        NidLoginPreferenceManager.setRSAKey("", "", "", 0L)
    }

    companion object {
        const val KEY_URL = "https://nid.naver.com/login/ext/keys.nhn"
    }
}
