package app.shape;

/** Draws the straight piece that joins two rounded corners along one side of the bounds. */
public class CornerTreatment {

    public void buildPath(float length, float center, float interpolation, EdgePath edgePath) {
        edgePath.lineTo(length, 0.0f);
    }

    /** A plain straight side never needs to be clipped against the bounds. */
    public boolean forcesIntersection() {
        return false;
    }
}
