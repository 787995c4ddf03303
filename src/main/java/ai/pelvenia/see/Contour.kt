package ai.pelvenia.see

import android.graphics.Point

/**
 * Entity class for one of the cut-off area within the object
*/
class Contour(
        val points: Array<Point>
){
}
