/*
 * Runs HumanPoseEngine on generated black-on-white bitmaps and checks the joints it estimates.
 * Each test puts a Bitmap in an EstimationRequest and calls estimate. It then reads the response:
 * responseCode, numPeople, isAbnormalPose, the pixel-space denormalizedPositions2D and the
 * normalized positions2D. The engine is released after every test.
 */
package com.galredor.edu4k.graphicsengine

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HumanPoseEngineTest {
    private val engine = HumanPoseEngine(RuntimeEnvironment.getApplication(), false)

    @After
    fun release() = engine.release()

    private val w = 200
    private val h = 300

    /** A stick figure: round head, body, arms out, two legs; black on white. */
    private fun figure(): IntArray {
        // Pixels are row-major: pixel (x, y) is at index y * w + x, the layout that
        // Bitmap.createBitmap reads.
        val px = IntArray(w * h) { Color.WHITE }
        fun rect(x1: Int, y1: Int, x2: Int, y2: Int) {
            for (y in y1..y2) for (x in x1..x2) px[y * w + x] = Color.BLACK
        }
        // The head is every point within radius 20 of (100, 40), so it spans x 80..120 and y
        // 20..60.
        for (y in 20..60) for (x in 80..120) if ((x - 100) * (x - 100) + (y - 40) * (y - 40) <= 400) px[y * w + x] = Color.BLACK
        rect(92, 60, 108, 170)
        // The arms run from x 40 to 160 and fix the bounding box's left and right; the head top at
        // 20 and the feet at 280 fix its top and bottom.
        rect(40, 70, 160, 80)
        rect(80, 170, 90, 280)
        rect(110, 170, 120, 280)
        return px
    }

    private fun estimate(px: IntArray): EstimationResponse {
        val request = EstimationRequest()
        request.bitmap = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
        return engine.estimate(request)
    }

    @Test
    fun pointsOfADrawnFigureLieOnIt() {
        val px = figure()
        val response = estimate(px)

        assertEquals(0, response.responseCode)
        assertEquals(1, response.numPeople)
        assertFalse(response.isAbnormalPose)
        response.denormalizedPositions2D.forEachIndexed { i, p ->
            assertTrue("joint $i at $p is off the figure", px[p.y.toInt() * w + p.x.toInt()] == Color.BLACK)
            assertEquals(p.x / w, response.positions2D[i].x, 1e-4f)
        }
        // the head is above the hips, the figure's right hand on the image's left
        assertTrue(response.denormalizedPositions2D[kHPEJointHead].y < response.denormalizedPositions2D[kHPEJointRightHip].y)
        assertTrue(response.denormalizedPositions2D[kHPEJointRightWrist].x < response.denormalizedPositions2D[kHPEJointLeftWrist].x)
        // Expected box edges: left 40 and right 160 from the arms, top 20 from the head, bottom
        // 280 from the legs.
        assertEquals(RectangleF(40f, 20f, 160f, 280f), response.personBoundingBox)
    }

    @Test
    fun blankImageHasNoPoints() {
        val response = estimate(IntArray(w * h) { Color.WHITE })

        assertEquals(0, response.numPeople)
        // With nobody found, every joint is left at (0, 0).
        assertTrue(response.denormalizedPositions2D.all { it.x == 0f && it.y == 0f })
    }

    @Test
    fun figureLyingDownIsAbnormal() {
        // the standing figure turned a quarter: rows become columns
        val standing = figure()
        // For index i in the 300-wide turned image, x = i % h and y = i / h. That pixel is taken
        // from standing column w - 1 - y, row x, so the figure lies along the long side.
        val turned = IntArray(h * w) { i -> val x = i % h; val y = i / h; standing[x * w + (w - 1 - y)] }
        val request = EstimationRequest()
        request.bitmap = Bitmap.createBitmap(turned, h, w, Bitmap.Config.ARGB_8888)

        assertTrue(engine.estimate(request).isAbnormalPose)
    }
}
