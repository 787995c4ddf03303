/*
 * Stand-in for the sign-in SDK's password encryption (the SDK is not served here). The session key, id and
 * password are each written as one length byte plus their UTF-8 bytes, then RSA (PKCS#1) encrypted with the
 * server's public key (hex modulus and exponent); the result is hex. The login stand-in server reverses it.
 */
package com.navercorp.nid.crypto

import java.math.BigInteger
import java.security.KeyFactory
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

class Encrypt {
    @Suppress("ClassName")
    enum class ENCRYPT_ERROR_TABLE { ENCRYPT_SUCCESS, ENCRYPT_FAIL }

    class Result(val returnCode: ENCRYPT_ERROR_TABLE, val encryptedStr: String?)

    fun encrypt(sessionKey: String, id: String, password: String, publicKey: String, exponent: String): Result {
        return try {
            val plain = java.io.ByteArrayOutputStream()
            for (part in listOf(sessionKey, id, password)) {
                val bytes = part.toByteArray(Charsets.UTF_8)
                plain.write(bytes.size)
                plain.write(bytes)
            }
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(RSAPublicKeySpec(BigInteger(publicKey, 16), BigInteger(exponent, 16)))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
            val out = cipher.doFinal(plain.toByteArray())
            Result(ENCRYPT_ERROR_TABLE.ENCRYPT_SUCCESS, out.joinToString("") { "%02x".format(it) })
        } catch (e: Exception) {
            Result(ENCRYPT_ERROR_TABLE.ENCRYPT_FAIL, null)
        }
    }
}
