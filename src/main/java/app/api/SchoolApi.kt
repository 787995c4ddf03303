package app.api

import nd.a_2
import nd.f_2
import nd.i_2
import nd.k_2
import nd.l_2
import nd.o_2
import nd.q_2
import nd.s_2
import nd.t_2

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
    @f_2("v1/school/notices")
    public abstract fun getPopUpNotice(@t_2("os") os: kotlin.String? = "aos"): kd.b_2<kotlin.collections.List<app.model.PopUpNotice>>

    /**
     * Post social statistic.
     */
    @l_2
    @o_2("v1/school/social/statistic")
    public abstract fun postSocialStatistic(@i_2("Cookie") cookie: kotlin.String, @q_2("allowCourse") allowCourse: tc.c0_2, @q_2("createDate") createDate: tc.c0_2, @q_2 file: tc.y_2.c_2, @q_2("kidId") kidId: tc.c0_2, @q_2("stage") stage: tc.c0_2): kd.b_2<tc.e0_2>

    /**
     * Get guardians.
     */
    @f_2("v1/school/guardians")
    @k_2("accept: */*")
    public abstract fun getGuardians(): kd.b_2<tc.e0_2>

    /**
     * Collect agree.
     */
    @o_2("v1/school/social/collect/agree/{kidId}/{courseCode}")
    public abstract fun collectAgree(@s_2("kidId") kidId: kotlin.Int, @s_2("courseCode") courseCode: kotlin.String, @t_2("agree") agree: kotlin.String?): kd.b_2<tc.e0_2>

    /**
     * Get kids data model.
     */
    @f_2("v1/school/kids")
    @k_2("accept: */*")
    public abstract fun getKids(): kd.b_2<kotlin.collections.List<com.galredor.edu4k.plugin.KidsDataModel>>

    /**
     * Set collect agree.
     */
    @f_2("v1/school/social/collect/agree/{kidId}")
    public abstract fun setCollectAgree(@s_2("kidId") kidId: kotlin.Int, @t_2("allowCourse") allowCourse: kotlin.String): kd.b_2<tc.e0_2>

    /**
     * Check agreement.
     */
    @f_2("v1/agreement/check")
    @k_2("accept: */*")
    public abstract fun checkAgreement(): kd.b_2<kotlin.Boolean>

    /**
     * Get kid.
     */
    @f_2("v1/school/kids/{kidId}")
    @k_2("accept: */*")
    public abstract fun getKid(@s_2("kidId") kidId: kotlin.Int): kd.b_2<com.galredor.edu4k.plugin.KidsDataModel>

    /**
     * Clear kid data.
     */
    @f_2("v1/school/kids/clear/{naverId}")
    public abstract fun clearKid(@s_2("naverId") naverId: kotlin.String): kd.b_2<tc.e0_2>

    /**
     * Save metadata.
     */
    @o_2("v1/school/user/metadata")
    public abstract fun saveMetadata(@a_2 saveMetaData: com.galredor.edu4k.keep.SaveMetaData): kd.b_2<tc.e0_2>

}
