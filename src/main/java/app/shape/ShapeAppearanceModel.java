package app.shape;

/** A shape with the same rounded corner at all four corners and straight sides between them. */
public class ShapeAppearanceModel {

    private final CornerSize cornerSize;
    private final EdgeTreatment corner = new EdgeTreatment();
    private final CornerTreatment side = new CornerTreatment();

    public ShapeAppearanceModel(CornerSize cornerSize) {
        this.cornerSize = cornerSize;
    }

    public CornerSize getTopRightCornerSize() { return cornerSize; }
    public CornerSize getBottomRightCornerSize() { return cornerSize; }
    public CornerSize getBottomLeftCornerSize() { return cornerSize; }
    public CornerSize getTopLeftCornerSize() { return cornerSize; }

    public EdgeTreatment getTopRightEdgeTreatment() { return corner; }
    public EdgeTreatment getBottomRightEdgeTreatment() { return corner; }
    public EdgeTreatment getBottomLeftEdgeTreatment() { return corner; }
    public EdgeTreatment getTopLeftEdgeTreatment() { return corner; }

    public CornerTreatment getRightCornerTreatment() { return side; }
    public CornerTreatment getBottomCornerTreatment() { return side; }
    public CornerTreatment getLeftCornerTreatment() { return side; }
    public CornerTreatment getTopCornerTreatment() { return side; }
}
