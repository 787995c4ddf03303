/*
 * Abstraction for sending one HttpRequest and getting back an HttpResponse.
 */
package app.network

/**
 * Http通信を担うクラスのインターフェイス
 */
interface Transport {

    fun send(networkRequest: HttpRequest): HttpResponse
}
