/*
 * Computes HMAC-SHA1 request signatures for GET requests to the fixed OAuth host. Both functions
 * build the key from the percent-encoded consumer secret, an "&", and the optional percent-encoded
 * token secret. They sign "GET&host&query" and Base64-encode the MAC. They differ only in whether
 * that Base64 text is URL-encoded again.
 */
package com.navercorp.nid.login.crypto

import android.util.Base64

import androidx.annotation.Keep

import com.navercorp.nid.crypto.NidHmac
import com.navercorp.nid.login.LoginDefine
import com.navercorp.nid.login.network.repository.percentEncode

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

const val HMAC_SHA_1 = "HmacSHA1"
const val OAUTH_REQUEST_URL_HOST = "https://nid.naver.com/naver.oauth"

@Keep
@Throws(UnsupportedEncodingException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
fun NidHmac.loginHmacSignature(url: String?, consumerSecret: String?, tokenSecret: String?): String? {
    // A null url or consumer secret gives null instead of throwing, while a null token secret is
    // allowed.
    if (url == null || consumerSecret == null) {
        return null
    }

    val secretStrBuilder = StringBuilder(consumerSecret.percentEncode())
    secretStrBuilder.append("&")
    // With no token secret the key still ends in "&", so secret "abc" gives key "abc&".
    if (tokenSecret != null) {
        secretStrBuilder.append(tokenSecret.percentEncode())
    }

    val mac = Mac.getInstance(HMAC_SHA_1)
    val spec = SecretKeySpec(secretStrBuilder.toString().toByteArray(StandardCharsets.UTF_8), HMAC_SHA_1)
    mac.init(spec)

    // Both the host and the whole url are URL-encoded, so "&" inside the url cannot be mistaken
    // for the separators in data.
    val urlHost = URLEncoder.encode(OAUTH_REQUEST_URL_HOST, LoginDefine.ENCODE_MODE_URL)
    val oauthQuery = URLEncoder.encode(url, LoginDefine.ENCODE_MODE_URL)

    val data = "GET&${urlHost}&${oauthQuery}"
    val result = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
    // NO_WRAP keeps the output on one line with no trailing newline.
    val signature = Base64.encodeToString(result, Base64.NO_WRAP)
    // Base64 text can contain "+", "/" and "=", and these are encoded so the signature fits in a
    // query string.
    return URLEncoder.encode(signature, LoginDefine.ENCODE_MODE_URL)
}

@Keep
fun NidHmac.loginHmacSignatureWithoutUrlEncoder(url: String?, consumerSecret: String?, tokenSecret: String?): String? {
    if (url == null || consumerSecret == null) {
        return null
    }

    val secretStrBuilder = StringBuilder(consumerSecret.percentEncode())
    secretStrBuilder.append("&")
    if (tokenSecret != null) {
        secretStrBuilder.append(tokenSecret.percentEncode())
    }

    val mac = Mac.getInstance(HMAC_SHA_1)
    val spec = SecretKeySpec(secretStrBuilder.toString().toByteArray(StandardCharsets.UTF_8), HMAC_SHA_1)
    mac.init(spec)

    val urlHost = URLEncoder.encode(OAUTH_REQUEST_URL_HOST, LoginDefine.ENCODE_MODE_URL)
    val oauthQuery = URLEncoder.encode(url, LoginDefine.ENCODE_MODE_URL)

    val data = "GET&${urlHost}&${oauthQuery}"
    val result = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
    // Returns the raw Base64 text, so a caller that puts it in a URL must encode it.
    return Base64.encodeToString(result, Base64.NO_WRAP)
}
