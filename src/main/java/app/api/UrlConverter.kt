/*
 * An identity mapping: convert returns its argument, so no caller's URL is ever altered.
 */
package app.api

/**
 * The API gateway's URL signing (the base path /school/webi-hmac/ names an HMAC gateway). Its key is not in
 * this tree and none is made up: the URL goes out as given (README, "Settings").
 */
object UrlConverter {
    fun convert(url: String): String = url
}
