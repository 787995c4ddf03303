package app.model

/**
 * One popup notice of the school server (`GET v1/school/notices`), read by Gson.
 * [type] is "SYSTEM" (a dialog at the start) or "IMAGE" (an image over the Unity screen); [totalYn] and
 * [forceYn] are "Y"/"N"; the version bounds are inclusive and "" means no bound.
 */
data class PopUpNotice(
    val id: Int = 0,
    val type: String = "",
    val title: String? = null,
    val message: String? = null,
    val url: String = "",
    val imageUrl: String = "",
    val totalYn: String = "N",
    val forceYn: String = "N",
    val minAppVersion: String = "",
    val maxAppVersion: String = "",
    val minOsVersion: String = "",
    val maxOsVersion: String = "",
)
