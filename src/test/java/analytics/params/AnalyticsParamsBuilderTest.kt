/*
 * Feeds AnalyticsParamsBuilder.putUnityParams JSON arrays of Name, TypeName and StrValue entries
 * and inspects the Bundle that build returns. string, long and double values become typed Bundle
 * entries, an entry of another type is skipped and reported through the callback, and a value that
 * fails to parse throws NumberFormatException out of putUnityParams while entries put before it
 * stay.
 */
package analytics.params

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsParamsBuilderTest {

    @Test
    fun eachValueTypeOfTheUnityListKeepsItsType() {
        // Raised by the callback once per entry whose TypeName is not handled.
        var unknown = 0
        val bundle = AnalyticsParamsBuilder().apply {
            putUnityParams(
                """[{"Name":"stage","TypeName":"string","StrValue":"A1"},
                    {"Name":"score","TypeName":"long","StrValue":"12"},
                    {"Name":"ratio","TypeName":"double","StrValue":"0.5"}]"""
            ) { unknown++ }
        }.build()

        assertEquals(0, unknown)
        assertEquals("A1", bundle.getString("stage"))
        assertEquals(12L, bundle.getLong("score"))
        assertEquals(0.5, bundle.getDouble("ratio"), 0.0)
        // Exactly the three entries: nothing extra is added.
        assertEquals(3, bundle.size())
    }

    @Test
    fun anEntryOfUnknownTypeIsSkippedAndTheRestApply() {
        var unknown = 0
        val bundle = AnalyticsParamsBuilder().apply {
            putUnityParams(
                """[{"Name":"flag","TypeName":"bool","StrValue":"true"},
                    {"Name":"score","TypeName":"long","StrValue":"7"}]"""
            ) { unknown++ }
        }.build()

        // bool is not a handled type, so it is reported once and left out.
        assertEquals(1, unknown)
        assertFalse(bundle.containsKey("flag"))
        assertEquals(7L, bundle.getLong("score"))
    }

    @Test
    fun aBadValueStopsTheListAndKeepsWhatCameBefore() {
        val builder = AnalyticsParamsBuilder()
        assertThrows(NumberFormatException::class.java) {
            builder.putUnityParams(
                """[{"Name":"stage","TypeName":"string","StrValue":"A1"},
                    {"Name":"score","TypeName":"long","StrValue":"twelve"},
                    {"Name":"ratio","TypeName":"double","StrValue":"0.5"}]"""
            ) {}
        }
        val bundle = builder.build()
        assertEquals("A1", bundle.getString("stage"))
        // score failed on twelve, and ratio after it was never reached.
        assertFalse(bundle.containsKey("score"))
        assertFalse(bundle.containsKey("ratio"))
    }
}
