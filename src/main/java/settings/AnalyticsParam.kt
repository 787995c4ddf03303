package settings

/** The one extra parameter of an analytics event. */
data class AnalyticsParam(val key: String, val value: String)
