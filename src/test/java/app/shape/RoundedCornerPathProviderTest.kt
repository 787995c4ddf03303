/*
 * Draws a rounded rectangle path with corner size 20 into a 100 by 60 rect and checks its shape by
 * rasterizing it into a Region clipped to 200 by 200. The interpolation argument scales the
 * rounding: at 1 the pixels next to the corners fall outside the path, and at 0 they are inside.
 */
package app.shape

import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundedCornerPathProviderTest {

    private fun region(path: Path) = Region().apply { setPath(path, Region(0, 0, 200, 200)) }

    @Test
    fun roundsEveryCornerInsideTheBounds() {
        val path = Path()
        RoundedCornerPathProvider().getPath(ShapeAppearanceModel(CornerSize(20f)), 1f, RectF(0f, 0f, 100f, 60f), path)

        val bounds = RectF().also { path.computeBounds(it, true) }
        // The path's bounds are still the full rect, so the rounding trims the corners without
        // pulling in the edges.
        assertEquals(RectF(0f, 0f, 100f, 60f), bounds)
        val r = region(path)
        assertTrue(r.contains(50, 30))
        assertTrue(r.contains(50, 1))
        assertTrue(r.contains(1, 30))
        // Points one or two pixels in from each corner lie outside a radius-20 arc, while mid-edge
        // points such as (50, 1) lie inside.
        for ((x, y) in listOf(1 to 1, 98 to 1, 98 to 58, 1 to 58)) assertFalse("corner $x,$y", r.contains(x, y))
    }

    @Test
    fun zeroInterpolationGivesSharpCorners() {
        val path = Path()
        // With interpolation 0, the same corner size gives square corners.
        RoundedCornerPathProvider.getInstance().getPath(ShapeAppearanceModel(CornerSize(20f)), 0f, RectF(0f, 0f, 100f, 60f), path)

        val r = region(path)
        for ((x, y) in listOf(1 to 1, 98 to 1, 98 to 58, 1 to 58)) assertTrue("corner $x,$y", r.contains(x, y))
    }
}
