/*
 * Declares Retrofit endpoints for school, kid, agreement and metadata calls, each returning a Call
 * that the caller must execute or enqueue before any request is sent. Arguments reach the request
 * through their annotations: path segments, query strings, a Cookie header, multipart parts or a
 * serialized body. When a Kotlin caller omits os in getPopUpNotice, the query carries "aos"; a
 * null os drops the query parameter.
 */
package app.api

import app.model.PopUpNotice
import com.galredor.edu4k.keep.SaveMetaData
import com.galredor.edu4k.plugin.KidsDataModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * In postSocialStatistic, the named parts take RequestBody values, while the file part is a
 * MultipartBody.Part whose name travels inside the part itself, as Retrofit requires for an
 * unnamed Part.
 */
interface SchoolApi : ApiBase {

    /**
     * Get pop-up notices.
     */
    @GET("v1/school/notices")
    fun getPopUpNotice(@Query("os") os: String? = "aos"): Call<List<PopUpNotice>>

    /**
     * Post social statistic.
     */
    @Multipart
    @POST("v1/school/social/statistic")
    fun postSocialStatistic(@Header("Cookie") cookie: String, @Part("allowCourse") allowCourse: RequestBody, @Part("createDate") createDate: RequestBody, @Part file: MultipartBody.Part, @Part("kidId") kidId: RequestBody, @Part("stage") stage: RequestBody): Call<ResponseBody>

    /**
     * Get guardians.
     */
    @GET("v1/school/guardians")
    @Headers("accept: */*")
    fun getGuardians(): Call<ResponseBody>

    /**
     * Collect agree.
     */
    @POST("v1/school/social/collect/agree/{kidId}/{courseCode}")
    fun collectAgree(@Path("kidId") kidId: Int, @Path("courseCode") courseCode: String, @Query("agree") agree: String?): Call<ResponseBody>

    /**
     * Get kids data model.
     */
    @GET("v1/school/kids")
    @Headers("accept: */*")
    fun getKids(): Call<List<KidsDataModel>>

    /**
     * Set collect agree.
     */
    @GET("v1/school/social/collect/agree/{kidId}")
    fun setCollectAgree(@Path("kidId") kidId: Int, @Query("allowCourse") allowCourse: String): Call<ResponseBody>

    /**
     * Check agreement.
     */
    @GET("v1/agreement/check")
    @Headers("accept: */*")
    fun checkAgreement(): Call<Boolean>

    /**
     * Get kid.
     */
    @GET("v1/school/kids/{kidId}")
    @Headers("accept: */*")
    fun getKid(@Path("kidId") kidId: Int): Call<KidsDataModel>

    /**
     * Clear kid data.
     */
    @GET("v1/school/kids/clear/{naverId}")
    fun clearKid(@Path("naverId") naverId: String): Call<ResponseBody>

    /**
     * Save metadata.
     */
    @POST("v1/school/user/metadata")
    fun saveMetadata(@Body saveMetaData: SaveMetaData): Call<ResponseBody>

}
