/*
 * Collects typed key/value pairs for one analytics event into a private Bundle, either through the
 * typed setters or from Unity's JSON list, where TypeName picks the setter. build returns a copy,
 * so puts made after it leave an already returned Bundle unchanged, and a key written twice keeps
 * its last value.
 */
package analytics.params

import android.os.Bundle
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Builds the parameter Bundle of one analytics (Firebase) event. */
class AnalyticsParamsBuilder {
    private val bundle = Bundle()

    fun putString(key: String, value: String) = apply { bundle.putString(key, value) }

    fun putLong(key: String, value: Long) = apply { bundle.putLong(key, value) }

    fun putDouble(key: String, value: Double) = apply { bundle.putDouble(key, value) }

    fun build(): Bundle = Bundle(bundle)

    /**
     * Adds the typed list Unity sends: a JSON array of objects with Name, TypeName and StrValue. For
     * example, [{"Name":"score","TypeName":"long","StrValue":"12"}] becomes putLong("score", 12). An
     * entry with an unknown TypeName is skipped after [onUnknownType], and the remaining entries still
     * apply. A parse exception stops the loop and is thrown; the entries added before it stay.
     */
    fun putUnityParams(rawParams: String, onUnknownType: () -> Unit) {
        // Input that is not a JSON array, such as an object or malformed text, throws here before
        // anything is added.
        val paramJsonArray = JsonParser.parseString(rawParams).asJsonArray
        paramJsonArray.forEach { json ->
            val jsonObject = json.asJsonObject
            // An entry without Name gives null here and the call throws, ending the loop.
            val key = jsonObject[EVENT_PARAM_NAME].asString
            when (typeNameParam(jsonObject)) {
                EVENT_PARAM_TYPE_STRING -> {
                    putString(key, stringParam(jsonObject))
                }
                EVENT_PARAM_TYPE_LONG -> {
                    // asLong parses the StrValue string: "12" gives 12, while "1.5" throws
                    // NumberFormatException.
                    putLong(key, longParam(jsonObject))
                }
                EVENT_PARAM_TYPE_DOUBLE -> {
                    putDouble(key, doubleParam(jsonObject))
                }
                else -> onUnknownType()
            }
        }
    }

    private fun typeNameParam(json: JsonObject): String {
        return json.get(EVENT_PARAM_TYPE).asString
    }

    private fun stringParam(json: JsonObject): String {
        return json.get(EVENT_PARAM_VALUE).asString
    }

    private fun longParam(json: JsonObject): Long {
        return json.get(EVENT_PARAM_VALUE).asLong
    }

    private fun doubleParam(json: JsonObject): Double {
        return json.get(EVENT_PARAM_VALUE).asDouble
    }

    /**
     * The match on TypeName is exact and case-sensitive, so "Long" goes to onUnknownType.
     */
    private companion object {
        const val EVENT_PARAM_TYPE = "TypeName"
        const val EVENT_PARAM_TYPE_DOUBLE = "double"
        const val EVENT_PARAM_TYPE_LONG = "long"
        const val EVENT_PARAM_TYPE_STRING = "string"
        const val EVENT_PARAM_NAME = "Name"
        const val EVENT_PARAM_VALUE = "StrValue"
    }
}
