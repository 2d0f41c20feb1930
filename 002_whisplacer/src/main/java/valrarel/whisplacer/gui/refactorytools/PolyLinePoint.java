package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.scenery.VirtualSceneryElement;

/**
 * Local class used in polyline processing.
 *
 */
public class PolyLinePoint extends VirtualSceneryElement {

    /**
     * X coordinate
     */
    public double x;

    /**
     * Y coordinate
     */
    public double y;

    /**
     * Link to the next point
     */
    public PolyLinePoint next;

    /**
     * Constructor.
     * @param x
     * @param y
     */
    PolyLinePoint(double x, double y) {
        super();
        this.x = x;
        this.y = y;
    }

    /**
     * Constructor.
     * Position defaults to (0, 0)
     */
    PolyLinePoint() {
        this(0.0, 0.0);
    }

    @Override
    public VirtualSceneryElement clone() {
        // The copy holds only the coordinates; next is left null, so a cloned point is not linked
        // into any chain.
        return new PolyLinePoint(x, y);
    }

}
