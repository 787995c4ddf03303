/*
 * Action event whose parameter map adds category, action and optional values to the fixed type and
 * send-type entries.
 */
package analytics.events

data class ActionEvent (
        val screenName: String,
        val category: String,
        val action: String,
        val value: String? = null,
        val objValue: Map<String, Any>? = null
): AnalyticsEvent {

    /**
     * listOfNotNull drops the null pairs, so act_val and act_oval appear only when set; with both
     * null the map has five entries.
     */
    override val parameters: Map<String, Any>
        get() = listOfNotNull(
            "type" to "action",
            "nlog_send_type" to 1,
            "screen_name" to screenName,
            "act_cat" to category,
            "act_act" to action,
            value?.let { "act_val" to it },
            objValue?.let { "act_oval" to it }
        ).toMap()

    override fun toString(): String =
        "Action(screenName=$screenName, category=$category, action=$action, value=$value, objValue=$objValue)"
}
