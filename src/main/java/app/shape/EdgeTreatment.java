package app.shape;

import android.graphics.RectF;

/** Draws the rounded piece that RoundedCornerPathProvider places at each corner of the bounds. */
public class EdgeTreatment {

    /** A quarter arc of the corner's radius (scaled by interpolation), from the incoming side to the outgoing one. */
    public void buildPath(EdgePath edgePath, float angle, float interpolation, RectF bounds, CornerSize size) {
        float radius = size.getCornerSize(bounds) * interpolation;
        edgePath.reset(0.0f, radius);
        edgePath.addArc(0.0f, 0.0f, radius * 2, radius * 2, 180.0f, angle);
    }
}
