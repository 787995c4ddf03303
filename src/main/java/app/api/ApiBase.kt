/*
 * Retrofit turns each method into an HTTP call that yields the raw ResponseBody, leaving status
 * checks and parsing to the caller; each verb has a form without and with a JsonObject body.
 */
package app.api

import com.galredor.edu4k.keep.PelveniaOcr
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * The generic calls SchoolApiClient.requestApi makes for Unity: the method, path and body come from Unity.
 * The path may carry a query string, so it is given as a URL relative to the base URL. Content-Type is the
 * caller's; for a call with a body it replaces the converter's media type.
 * OkHttp refuses a body on GET, so getWithBody fails before sending (the caller then reports a transport failure).
 */
interface ApiBase {

    @GET
    fun get(@Header("Content-Type") contentType: String, @Url path: String): Call<ResponseBody>

    @HTTP(method = "GET", hasBody = true)
    fun getWithBody(@Header("Content-Type") contentType: String, @Url path: String, @Body body: JsonObject): Call<ResponseBody>

    @PUT
    fun put(@Header("Content-Type") contentType: String, @Url path: String): Call<ResponseBody>

    @PUT
    fun putWithBody(@Header("Content-Type") contentType: String, @Url path: String, @Body body: JsonObject): Call<ResponseBody>

    @POST
    fun post(@Header("Content-Type") contentType: String, @Url path: String): Call<ResponseBody>

    @POST
    fun postWithBody(@Header("Content-Type") contentType: String, @Url path: String, @Body body: JsonObject): Call<ResponseBody>

    /** Sends [body] unchanged (the scalars converter writes a String as is). */
    @POST
    fun postRaw(@Header("Content-Type") contentType: String, @Url path: String, @Body body: String): Call<ResponseBody>

    @DELETE
    fun delete(@Header("Content-Type") contentType: String, @Url path: String): Call<ResponseBody>

    @HTTP(method = "DELETE", hasBody = true)
    fun deleteWithBody(@Header("Content-Type") contentType: String, @Url path: String, @Body body: JsonObject): Call<ResponseBody>

    /** Handwriting OCR, relative to the OCR base URL (the path is this project's choice; the stand-in server mirrors it). */
    @POST("v1/recognize")
    fun pelveniaOcr(@Body body: PelveniaOcr): Call<ResponseBody>
}
