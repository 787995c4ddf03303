package app.shape;

import android.graphics.RectF;

/** The radius of one rounded corner, in pixels. */
public class CornerSize {

    private final float size;

    public CornerSize(float size) {
        this.size = size;
    }

    /** The radius for a shape of these bounds: never more than half its shorter side. */
    public float getCornerSize(RectF bounds) {
        return Math.min(size, Math.min(bounds.width(), bounds.height()) / 2);
    }
}
