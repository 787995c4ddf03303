package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of a shape outline (a straight edge or a rounded corner) recorded in its own coordinates,
 * starting at (startX, startY), and replayed into a Path through a matrix that places it on the shape.
 */
public class EdgePath {

    private interface Operation {
        void applyToPath(Path path);
    }

    public float startX;
    public float startY;
    public float endX;
    public float endY;
    private final List<Operation> operations = new ArrayList<>();

    public EdgePath() {
        reset(0.0f, 0.0f);
    }

    public void reset(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = startX;
        this.endY = startY;
        this.operations.clear();
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public void lineTo(final float x, final float y) {
        operations.add(path -> path.lineTo(x, y));
        endX = x;
        endY = y;
    }

    /** Adds the arc of the oval (left, top, right, bottom) from startAngle through sweepAngle, in degrees. */
    public void addArc(float left, float top, float right, float bottom, final float startAngle, final float sweepAngle) {
        final RectF oval = new RectF(left, top, right, bottom);
        operations.add(path -> path.arcTo(oval, startAngle, sweepAngle, false));
        double end = Math.toRadians(startAngle + sweepAngle);
        endX = oval.centerX() + oval.width() / 2 * (float) Math.cos(end);
        endY = oval.centerY() + oval.height() / 2 * (float) Math.sin(end);
    }

    /** Replays the operations into path, placed by matrix; path keeps what it had before. */
    public void applyToPath(Matrix matrix, Path path) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        path.transform(inverse);
        for (Operation operation : operations) {
            operation.applyToPath(path);
        }
        path.transform(matrix);
    }
}
