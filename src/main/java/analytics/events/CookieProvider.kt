/*
 * Supplies an optional cookie value, where null means no cookie is sent.
 */
package analytics.events

interface CookieProvider {
    fun getCookie2(): String?
}
