package app.api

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
 * getPopUpNotice sends "aos" as os when the caller omits it, while an explicit null is passed
 * through. collectAgree puts both kidId and courseCode in the path, and its agree may be null.
 * setCollectAgree uses only kidId in the path and requires allowCourse. postSocialStatistic takes
 * the Cookie value explicitly on each call.
 */
interface SchoolApi : ApiBase {

    /**
     * Get pop-up notices.
     */
    @GET("v1/school/notices")
    public abstract fun getPopUpNotice(@Query("os") os: kotlin.String? = "aos"): retrofit2.Call<kotlin.collections.List<app.model.PopUpNotice>>

    /**
     * Post social statistic.
     */
    @Multipart
    @POST("v1/school/social/statistic")
    public abstract fun postSocialStatistic(@Header("Cookie") cookie: kotlin.String, @Part("allowCourse") allowCourse: okhttp3.RequestBody, @Part("createDate") createDate: okhttp3.RequestBody, @Part file: okhttp3.MultipartBody.Part, @Part("kidId") kidId: okhttp3.RequestBody, @Part("stage") stage: okhttp3.RequestBody): retrofit2.Call<okhttp3.ResponseBody>

    /**
     * Get guardians.
     */
    @GET("v1/school/guardians")
    @Headers("accept: */*")
    public abstract fun getGuardians(): retrofit2.Call<okhttp3.ResponseBody>

    /**
     * Collect agree.
     */
    @POST("v1/school/social/collect/agree/{kidId}/{courseCode}")
    public abstract fun collectAgree(@Path("kidId") kidId: kotlin.Int, @Path("courseCode") courseCode: kotlin.String, @Query("agree") agree: kotlin.String?): retrofit2.Call<okhttp3.ResponseBody>

    /**
     * Get kids data model.
     */
    @GET("v1/school/kids")
    @Headers("accept: */*")
    public abstract fun getKids(): retrofit2.Call<kotlin.collections.List<com.galredor.edu4k.plugin.KidsDataModel>>

    /**
     * Set collect agree.
     */
    @GET("v1/school/social/collect/agree/{kidId}")
    public abstract fun setCollectAgree(@Path("kidId") kidId: kotlin.Int, @Query("allowCourse") allowCourse: kotlin.String): retrofit2.Call<okhttp3.ResponseBody>

    /**
     * Check agreement.
     */
    @GET("v1/agreement/check")
    @Headers("accept: */*")
    public abstract fun checkAgreement(): retrofit2.Call<kotlin.Boolean>

    /**
     * Get kid.
     */
    @GET("v1/school/kids/{kidId}")
    @Headers("accept: */*")
    public abstract fun getKid(@Path("kidId") kidId: kotlin.Int): retrofit2.Call<com.galredor.edu4k.plugin.KidsDataModel>

    /**
     * Clear kid data.
     */
    @GET("v1/school/kids/clear/{naverId}")
    public abstract fun clearKid(@Path("naverId") naverId: kotlin.String): retrofit2.Call<okhttp3.ResponseBody>

    /**
     * Save metadata.
     */
    @POST("v1/school/user/metadata")
    public abstract fun saveMetadata(@Body saveMetaData: com.galredor.edu4k.keep.SaveMetaData): retrofit2.Call<okhttp3.ResponseBody>

}
