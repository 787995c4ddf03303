/*
 * Builds the outline Path of a rectangle from a ShapeAppearanceModel by alternating two kinds of
 * segment. For each index 0 to 3, an EdgeTreatment segment (edgePaths) is built in a local frame
 * and placed at one rectangle corner by a translation and a rotation of a multiple of 90 degrees.
 * A CornerTreatment segment then spans from that segment's end to the start of the next index's
 * segment. getPathWithCallback places all four EdgeTreatment segments before appending anything,
 * then walks the indices in order, reporting each segment to an optional PathCallback. Scratch
 * paths, matrices and buffers are instance fields rewritten on every call.
 */
package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class RoundedCornerPathProvider {

    /**
     * Bundles one call's arguments so the helper methods can share them.
     */
    static final class PathContext {
        public final PathCallback listener;
        public final float interpolation;
        public final RectF bounds;
        public final Path path;
        public final ShapeAppearanceModel shapeAppearance;

        PathContext(ShapeAppearanceModel shapeAppearance, float interpolation, RectF bounds, PathCallback listener, Path path) {
            this.listener = listener;
            this.shapeAppearance = shapeAppearance;
            this.interpolation = interpolation;
            this.bounds = bounds;
            this.path = path;
        }
    }

    /**
     * edgePaths[i] and edgeMatrices[i] hold the i-th EdgeTreatment segment and its placement at a
     * rectangle corner. cornerMatrices[i] places the CornerTreatment segment that follows it. All
     * three are rebuilt on every call.
     */
    private final EdgePath[] edgePaths= new EdgePath[4];
    private final Matrix[] edgeMatrices = new Matrix[4];
    private final Matrix[] cornerMatrices = new Matrix[4];
    private final PointF tempPoint = new PointF();
    /**
     * Collects CornerTreatment segments that intersect their neighbours; they are unioned into the
     * outline after it is closed.
     */
    private final Path clipPath = new Path();
    private final Path rectPath = new Path();
    private final EdgePath tempEdgePath = new EdgePath();
    /**
     * Shared by several helpers, getEdgeOffset included, so a caller must finish with its contents
     * before calling another helper.
     */
    private final float[] pointBuffer = new float[2];
    private final float[] pointBuffer2 = new float[2];
    private final Path cornerPath = new Path();
    private final Path tempPath = new Path();
    /**
     * When true, intersecting CornerTreatment segments are routed to clipPath instead of the main
     * path.
     */
    private boolean clipEnabled = true;

    /**
     * onCornerDrawn receives the reused tempEdgePath, and both methods receive reused matrices, so
     * a callback must copy what it keeps before returning.
     */
    public interface PathCallback {

        void onCornerDrawn(EdgePath edgePath, Matrix matrix, int cornerIndex);
        void onEdgeDrawn(EdgePath edgePath, Matrix matrix, int edgeIndex);
    }

    /**
     * INSTANCE is created when getInstance first loads this holder class. Each call rewrites the
     * instance's scratch fields, so overlapping calls on it would mix their data.
     */
    private static class InstanceHolder {
        static final RoundedCornerPathProvider INSTANCE = new RoundedCornerPathProvider();
    }

    public static RoundedCornerPathProvider getInstance() {
      return InstanceHolder.INSTANCE;
    }

    public RoundedCornerPathProvider() {
        for (int i = 0; i < 4; i++) {
            this.edgePaths[i] = new EdgePath();
            this.edgeMatrices[i] = new Matrix();
            this.cornerMatrices[i] = new Matrix();
        }
    }

    private float getRotationAngle(int edgeIndex) {
        // Index 0 gives 90 degrees, 1 gives 180, 2 gives 270 and 3 gives 360.
        return (float)((edgeIndex + 1) * 90);
    }

    private void appendEdgePath(PathContext pathContext, int edgeIndex) {
        this.pointBuffer[0] = this.edgePaths[edgeIndex].getStartX();
        this.pointBuffer[1] = this.edgePaths[edgeIndex].getStartY();
        this.edgeMatrices[edgeIndex].mapPoints(this.pointBuffer);
        Path tmpPath = pathContext.path;
        float[] fArr = this.pointBuffer;

        // Index 0 starts the outline. Later segments are joined by a straight line from the path's
        // current point, which is wherever the previous segment ended in the main path.
        if (edgeIndex == 0) {
            tmpPath.moveTo(fArr[0], fArr[1]);
        }
        else {
            tmpPath.lineTo(fArr[0], fArr[1]);
        }
        // Uses the same matrix that placed the start point, so the segment begins exactly where
        // the line above ended.
        this.edgePaths[edgeIndex].applyToPath(this.edgeMatrices[edgeIndex], pathContext.path);
        PathCallback pathCallback = pathContext.listener;

        if (null != pathCallback) {
            pathCallback.onEdgeDrawn(this.edgePaths[edgeIndex], this.edgeMatrices[edgeIndex], edgeIndex);
        }
    }

    private void appendCornerPath(PathContext pathContext, int prevEdgeIndex) {
        // Index 3 wraps to 0, so the last CornerTreatment segment spans back to the first
        // EdgeTreatment segment.
        int nextEdgeIndex = (prevEdgeIndex + 1) % 4;
        this.pointBuffer[0] = this.edgePaths[prevEdgeIndex].getEndX();
        this.pointBuffer[1] = this.edgePaths[prevEdgeIndex].getEndY();
        this.edgeMatrices[prevEdgeIndex].mapPoints(this.pointBuffer);
        this.pointBuffer2[0] = this.edgePaths[nextEdgeIndex].getStartX();
        this.pointBuffer2[1] = this.edgePaths[nextEdgeIndex].getStartY();
        this.edgeMatrices[nextEdgeIndex].mapPoints(this.pointBuffer2);
        float[] fArr = this.pointBuffer;
        float f = fArr[0];
        float[] fArr2 = this.pointBuffer2;
        // The straight distance between the two mapped points becomes the segment length, reduced
        // by 0.001 and floored at zero. For example, points 30 apart give 29.999, and coincident
        // points give 0.
        float hypot = (float) Math.hypot(f - fArr2[0], fArr[1] - fArr2[1]);
        float max = Math.max(hypot - 0.001f, 0.0f);
        // Called only after the distance is taken, because getEdgeOffset overwrites pointBuffer.
        float edgeOffset = getEdgeOffset(pathContext.bounds, prevEdgeIndex);
        // The segment is built from the origin in its local frame; cornerMatrices then moves it
        // onto the outline.
        this.tempEdgePath.reset(0.0f, 0.0f);
        CornerTreatment cornerTreatment = getCornerTreatment(prevEdgeIndex, pathContext.shapeAppearance);
        cornerTreatment.buildPath(max, edgeOffset, pathContext.interpolation, this.tempEdgePath);
        this.cornerPath.reset();
        // cornerPath is a placed copy used only by the intersection tests below.
        this.tempEdgePath.applyToPath(this.cornerMatrices[prevEdgeIndex], this.cornerPath);

        // Each hasVisibleIntersection call intersects cornerPath in place, and evaluation stops at
        // the first true result.
        if (this.clipEnabled && (cornerTreatment.forcesIntersection() || hasVisibleIntersection(this.cornerPath, prevEdgeIndex) || hasVisibleIntersection(this.cornerPath, nextEdgeIndex))) {
            Path path = this.cornerPath;
            path.op(path, this.rectPath, Path.Op.DIFFERENCE);
            // The segment becomes its own subpath in clipPath, starting at its mapped start point,
            // and is merged into the outline only after every segment has been appended.
            this.pointBuffer[0] = this.tempEdgePath.getStartX();
            this.pointBuffer[1] = this.tempEdgePath.getStartY();
            this.cornerMatrices[prevEdgeIndex].mapPoints(this.pointBuffer);
            Path path2 = this.clipPath;
            float[] fArr3 = this.pointBuffer;
            path2.moveTo(fArr3[0], fArr3[1]);
            this.tempEdgePath.applyToPath(this.cornerMatrices[prevEdgeIndex], this.clipPath);
        }
        else {
         // Otherwise the segment continues the main outline from its current point.
         this.tempEdgePath.applyToPath(this.cornerMatrices[prevEdgeIndex], pathContext.path);
        }
        PathCallback pathCallback = pathContext.listener;

        if (null != pathCallback) {
            pathCallback.onCornerDrawn(this.tempEdgePath, this.cornerMatrices[prevEdgeIndex], prevEdgeIndex);
        }
    }

    private void setRectCorner(int cornerIndex, RectF rect, PointF corner) {
        // Maps index to corner: 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left. y starts
        // at top, so index 3 only needs to change x.
        float x = rect.right;
        float y = rect.top;

        if (cornerIndex == 1) {
            x = rect.right;
            y = rect.bottom;
        }
        else if (cornerIndex == 2) {
            x = rect.left;
            y = rect.bottom;
        }
        else if (cornerIndex == 3) {
            x = rect.left;
        }
        corner.set(x, y);
    }

    private CornerSize getCornerSize(int cornerIndex, ShapeAppearanceModel shapeAppearance) {
        if (cornerIndex == 1) {
            return shapeAppearance.getBottomRightCornerSize();
        }
        if (cornerIndex == 2) {
            return shapeAppearance.getBottomLeftCornerSize();
        }
        if (cornerIndex== 3) {
            return shapeAppearance.getTopLeftCornerSize();
        }
        // Index 0, and any index outside 1 to 3, falls through to the top-right size.
        return shapeAppearance.getTopRightCornerSize();
    }

    private EdgeTreatment getEdgeTreatment(int cornerIndex, ShapeAppearanceModel shapeAppearance) {
        if (cornerIndex == 1) {
            return shapeAppearance.getBottomRightEdgeTreatment();
        }
        if (cornerIndex == 2) {
            return shapeAppearance.getBottomLeftEdgeTreatment();
        }
        if (cornerIndex == 3) {
            return shapeAppearance.getTopLeftEdgeTreatment();
        }
        // Index 0, and any other index outside 1 to 3, falls through to the top-right treatment.
        return shapeAppearance.getTopRightEdgeTreatment();
    }

    private float getEdgeOffset(RectF bounds, int edgeIndex) {
        float centerX;
        float f;
        float[] fArr = this.pointBuffer;
        fArr[0] = this.edgePaths[edgeIndex].endX;
        fArr[1] = this.edgePaths[edgeIndex].endY;
        this.edgeMatrices[edgeIndex].mapPoints(fArr);

        // Indices 1 and 3 measure horizontally from the bounds' center x; indices 0 and 2 measure
        // vertically from center y. For example, bounds 0,0,100,60 and a mapped end at y 10 for
        // index 0 give |30 - 10| = 20.
        if (edgeIndex!=1 && edgeIndex!=3) {
            centerX = bounds.centerY();
            f = this.pointBuffer[1];
        }
        else {
            centerX = bounds.centerX();
            f = this.pointBuffer[0];
        }
        return Math.abs(centerX - f);
    }

    private CornerTreatment getCornerTreatment(int cornerIndex, ShapeAppearanceModel shapeAppearance) {
        if (cornerIndex == 1) {
            return shapeAppearance.getBottomCornerTreatment();
        }
        if (cornerIndex == 2) {
            return shapeAppearance.getLeftCornerTreatment();
        }
        if (cornerIndex == 3) {
            return shapeAppearance.getTopCornerTreatment();
        }
        // Mapping is 1 bottom, 2 left, 3 top; index 0 and any other value fall through to right.
        return shapeAppearance.getRightCornerTreatment();
    }

    private boolean hasVisibleIntersection(Path path, int interactionIndex) {
        this.tempPath.reset();
        // Places the EdgeTreatment segment of the given index into tempPath for comparison.
        this.edgePaths[interactionIndex].applyToPath(this.edgeMatrices[interactionIndex], this.tempPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        this.tempPath.computeBounds(rectF, true);
        // Replaces the caller's path with its intersection with that segment, and the bounds
        // computed below supersede the earlier ones.
        path.op(this.tempPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);

        // True when the intersection's bounds have positive width and height.
        if (!rectF.isEmpty() || (rectF.width() > 1.0f && rectF.height() > 1.0f)) {
            return true;
        }
        return false;
    }

    private void setupCornerTransform(PathContext pathContext, int cornerIndex) {
        CornerSize cornerSize = getCornerSize(cornerIndex, pathContext.shapeAppearance);
        // Builds edgePaths[cornerIndex] in its local frame from a 90 degree angle, the
        // interpolation, the bounds and this index's CornerSize.
        getEdgeTreatment(cornerIndex, pathContext.shapeAppearance).buildPath(this.edgePaths[cornerIndex], 90.0f, pathContext.interpolation, pathContext.bounds, cornerSize);
        float angleForEdge = getRotationAngle(cornerIndex);
        this.edgeMatrices[cornerIndex].reset();
        setRectCorner(cornerIndex, pathContext.bounds, this.tempPoint);
        Matrix matrix = this.edgeMatrices[cornerIndex];
        PointF pointF = this.tempPoint;
        // setTranslate followed by preRotate rotates points about the local origin first, then
        // moves them to the corner. For example, with bounds 0,0,100,60 at index 1, points rotate
        // 180 degrees and then shift to (100,60).
        matrix.setTranslate(pointF.x, pointF.y);
        this.edgeMatrices[cornerIndex].preRotate(angleForEdge);
    }

    private void setupEdgeTransform(int edgeIndex) {
        // Must follow setupCornerTransform for the same index, since it maps the end of
        // edgePaths[edgeIndex] through edgeMatrices[edgeIndex]. The CornerTreatment frame starts
        // at that point with the same rotation.
        this.pointBuffer[0] = this.edgePaths[edgeIndex].getEndX();
        this.pointBuffer[1] = this.edgePaths[edgeIndex].getEndY();
        this.edgeMatrices[edgeIndex].mapPoints(this.pointBuffer);
        float angleForEdge = getRotationAngle(edgeIndex);
        this.cornerMatrices[edgeIndex].reset();
        Matrix matrix = this.cornerMatrices[edgeIndex];
        float[] fArr = this.pointBuffer;
        matrix.setTranslate(fArr[0], fArr[1]);
        this.cornerMatrices[edgeIndex].preRotate(angleForEdge);
    }

    public void getPath(ShapeAppearanceModel shapeAppearance, float interpolation, RectF bounds, Path path) {
        getPathWithCallback(shapeAppearance, interpolation, bounds, null, path);
    }

    public void getPathWithCallback(ShapeAppearanceModel shapeAppearance, float interpolation, RectF bounds, PathCallback pathCallback, Path path) {
        // rewind empties the caller's path and the scratch paths but keeps their allocations for
        // reuse.
        path.rewind();
        this.clipPath.rewind();
        this.rectPath.rewind();
        // rectPath is the plain bounds rectangle, used by the clip branch of appendCornerPath.
        this.rectPath.addRect(bounds, Path.Direction.CW);
        PathContext pathContext = new PathContext(shapeAppearance, interpolation, bounds, pathCallback ,path);

        // All four placements must finish before the next loop, because appendCornerPath(i) reads
        // index i+1, and index 3 reads index 0.
        for (int i = 0; i < 4; i++) {
            setupCornerTransform(pathContext, i);
            setupEdgeTransform(i);

        }
        for (int i = 0; i < 4; i++) {
            appendEdgePath(pathContext, i);
            appendCornerPath(pathContext, i);
        }
        // Closes the main outline and the clip subpaths; the union runs only when at least one
        // segment went to clipPath.
        path.close();
        this.clipPath.close();

        if (!this.clipPath.isEmpty()) {
           path.op(this.clipPath, Path.Op.UNION);
        }
    }
}
