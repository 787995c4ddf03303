/*
 * Stateless helpers for request parameters: a random nonce, RFC 3986 percent-encoding, a map
 * insert that skips empty values, and a joiner that turns a map into a query string.
 */
package com.navercorp.nid.login.network.repository

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.SecureRandom

/**
 * Builds a string of length symbols drawn with SecureRandom from 61 letters and digits, with no
 * '0'. A length of 0 yields "".
 */
fun getNonceString(length: Int): String {
    val result = StringBuffer()

    val sValue = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,1,2,3,4,5,6,7,8,9"

    // Splitting on commas yields one symbol per element, and nextInt(value.size) gives each the
    // same chance at every position.
    val value = sValue.split(",").toTypedArray()
    val random = SecureRandom()

    for (i in 0 until length) {
        result.append(value[random.nextInt(value.size)])
    }

    return result.toString()
}

/**
 * Turns form encoding into RFC 3986 style: "a b*~" becomes "a%20b%2A~".
 */
fun String.percentEncode(): String {
    // URLEncoder writes spaces as '+', leaves '*' as it is and encodes '~'; the three replaces
    // undo just those differences.
    return URLEncoder.encode(this, "UTF-8")
        .replace("+", "%20")
        .replace("*", "%2A").replace("%7E", "~")
}

fun MutableMap<String?, String?>.putIsNotNullOrEmpty(key: String, value: String?) {
    // Null and "" both leave the map untouched; a non-empty value replaces any earlier one under
    // the same key.
    if (!value.isNullOrEmpty()) put(key, value)
}

/**
 * Joins entries in insertion order as key=value pairs separated by &. Only the locale value is
 * URL-encoded.
 */
fun MutableMap<String?, String?>.query(): String {
    val queryStringBuffer = StringBuilder("")
    for ((key, value) in this) {
        var value1 = value
        // A null value drops the whole pair, '&' included: {a=1, b=null, c=2} gives "a=1&c=2".
        value1 ?: continue

        if (queryStringBuffer.isNotEmpty()) {
            queryStringBuffer.append("&")
        }
        if (key == "locale") {
            try {
                value1 = URLEncoder.encode(value1, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                value1 = ""
            }

        }
        queryStringBuffer.append(key).append("=").append(value1)
    }
    return queryStringBuffer.toString()
}
