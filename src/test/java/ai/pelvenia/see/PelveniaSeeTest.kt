/*
 * Robolectric tests that run PelveniaSee on synthetic 160 x 160 bitmaps: a skin-coloured oval with
 * two black squares for eyes, optionally recoloured below, plus a blank image and a small skin
 * patch. All tests use one detector and one option set, and they check the box, contour, roll,
 * mask, tracking id and the empty results.
 */
package ai.pelvenia.see

import ai.pelvenia.see.face.Options
import ai.pelvenia.see.face.OptionsBuilder
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PelveniaSeeTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh detector; the tracking test
     * runs both frames through this one.
     */
    private val see = PelveniaSee(RuntimeEnvironment.getApplication())

    /** The options UnityInterfaceActivity runs with. */
    private val options = OptionsBuilder()
        .setBoundingBoxThreshold(0.7f)
        .setInformationToObtain(Options.TRACKING_IDS or (Options.CONTOURS or Options.MASKS or Options.EULER_ANGLES))
        .setResizeThreshold(320)
        .setMinimumBoundingBoxSize(0.1f)
        .build()

    private val size = 160
    private val skin = Color.rgb(240, 200, 170)

    /** An oval face centred at (80, 85), 81 x 101 pixels, with two eyes; the lower third [lower] when given. */
    private fun face(lower: Int? = null): Bitmap {
        val px = IntArray(size * size) { Color.WHITE }
        for (y in 0 until size) for (x in 0 until size) {
            // Scaling by the radii 40 and 50 makes dx²+dy² <= 1 cover x 40..120 and y 35..135,
            // which is 81 by 101 pixels.
            val dx = (x - 80) / 40.0
            val dy = (y - 85) / 50.0
            // With lower given, rows 103..135 of the oval take that colour instead of skin.
            if (dx * dx + dy * dy <= 1.0) px[y * size + x] = if (lower != null && y > 102) lower else skin
        }
        // Each eye is a 9 x 9 black square centred at (65, 70) or (95, 70), well inside the oval.
        for ((ex, ey) in listOf(65 to 70, 95 to 70)) for (y in ey - 4..ey + 4) for (x in ex - 4..ex + 4) px[y * size + x] = Color.BLACK
        return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun oneFaceWhoseBoxIsTheDrawnOval() {
        val faces = see.run(face(), options).faces

        assertEquals(1, faces.size)
        val face = faces[0]
        // Rect right and bottom are exclusive, so the filled spans 40..120 and 35..135 give 121
        // and 136.
        assertEquals(Rect(40, 35, 121, 136), face.boundingBox)
        assertTrue(face.contour.points.isNotEmpty())
        assertTrue(face.contour.points.all { face.boundingBox.contains(it.x, it.y) })
        // Both eyes sit on row 70, so roll is expected within 1 of zero.
        assertEquals(0f, face.eulerAngle.roll, 1f)
        assertFalse(face.mask)
    }

    @Test
    fun sameFaceAgainKeepsItsTrackingIdAndIsTheSame() {
        val first = see.run(face(), options).faces[0]
        val second = see.run(face(), options).faces[0]

        assertEquals(first.trackingID, second.trackingID)
        assertTrue(Face.isSame(first, second))
    }

    @Test
    fun coveredLowerFaceIsAMask() {
        assertTrue(see.run(face(lower = Color.rgb(40, 90, 200)), options).faces[0].mask)
    }

    @Test
    fun noFaceOnABlankImageNorBelowTheMinimumSize() {
        val blank = Bitmap.createBitmap(IntArray(size * size) { Color.WHITE }, size, size, Bitmap.Config.ARGB_8888)
        val dot = IntArray(size * size) { Color.WHITE }
        // A 10 x 10 skin patch at x and y 70..79, far smaller than the face, which the minimum box
        // size is expected to reject.
        for (y in 0..9) for (x in 0..9) dot[(70 + y) * size + 70 + x] = skin

        assertTrue(see.run(blank, options).faces.isEmpty())
        assertTrue(see.run(Bitmap.createBitmap(dot, size, size, Bitmap.Config.ARGB_8888), options).faces.isEmpty())
    }
}
