/*
 * Hashes a string's default-charset bytes with MD5 and returns the digest as lowercase hex without
 * leading zeros.
 */
package telemetry.core

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Md5Hash {
    companion object {
        @Throws(NoSuchAlgorithmException::class)
        fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            return BigInteger(1, md.digest(input.toByteArray())).toString(16)
        }
    }
}
