package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.scenery.VirtualSceneryElement;

/**
 * The line or polygon drawn by the refactory tools, through its points in drawing order. It lives
 * in the map model only while the tool's dialog is open.
 */
public class PolyLine extends VirtualSceneryElement {

    private PolyLinePoint[] points;

    /** A closed line is a polygon. */
    private boolean closed;

    /**
     * Constructor.
     * @param points the points, kept as given
     */
    public PolyLine(PolyLinePoint[] points) {
        super();
        this.points = points;
    }

    public PolyLinePoint[] getPoints() {
        return points;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public PolyLine clone() {
        // The copy has its own points, chained like the original's.
        PolyLinePoint[] pts = new PolyLinePoint[points.length];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = (PolyLinePoint) points[i].clone();
            if (i > 0) pts[i - 1].next = pts[i];
        }
        PolyLine pl = new PolyLine(pts);
        pl.closed = closed;
        return pl;
    }
}
