package valrarel.whisplacer.render;

import valrarel.whisplacer.gui.refactorytools.PolyLine;
import valrarel.whisplacer.gui.refactorytools.PolyLinePoint;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.geom.Point2D;

/**
 * @brief class to draw poly lines and points
 */
public class PolyLineRenderer extends BaseRenderer<PolyLinePoint> {
    public static final String CONFIG_KEY_WIDTH_POINT = "point_width"; //$NON-NLS-1$
    public static final String CONFIG_KEY_WIDTH_LINE = "line_width"; //$NON-NLS-1$
    public static final String CONFIG_KEY_COLOR_POLY = "polygon_color"; //$NON-NLS-1$
    public static final String CONFIG_KEY_COLOR_POINT = "point_color"; //$NON-NLS-1$
    public static final String CONFIG_KEY_COLOR_LINE = "line_color"; //$NON-NLS-1$

    /** colors for line drawing */
    private Color linecolor = new Color(0x02b8a0);
    /** colors for point drawing */
    private Color pointColor = new Color(0);
    /** colors for polygon drawing */
    private Color polyColor = new Color(200, 200, 200, 128);

    /** width of lines */
    private float strokeWidth = 1.5f;
    /** width of point */
    private float pointWidth = 6.0f;

    /** line stroke */
    private Stroke stroke;

    /**
     * read colors and stroke width from config
     */
    private void readConfig() {

        // The current field values serve as defaults for missing keys.
        linecolor = config.getColorOrSet("render", CONFIG_KEY_COLOR_LINE, linecolor); //$NON-NLS-1$
        pointColor = config.getColorOrSet("render", CONFIG_KEY_COLOR_POINT, pointColor); //$NON-NLS-1$
        polyColor = config.getColorOrSet("render", CONFIG_KEY_COLOR_POLY, polyColor); //$NON-NLS-1$

        float strw = config.getFloatOrSet("render", CONFIG_KEY_WIDTH_LINE, strokeWidth); //$NON-NLS-1$
        // The stroke is rebuilt only when the width changed; the null check makes the first call
        // create it.
        if (strw != strokeWidth || stroke == null) {
            strokeWidth = strw;
            stroke = new BasicStroke(strokeWidth);
        }
        pointWidth = config.getFloatOrSet("render", CONFIG_KEY_WIDTH_POINT, pointWidth); //$NON-NLS-1$
    }

    @Override
    public void configChange(ConfigChangeEvent e) {
        super.configChange(e);
        // Any "render" key triggers a full reread.
        if (e.getSection().equals("render")) { //$NON-NLS-1$
            readConfig();
        }
    }

    /**
     * create the poly line renderer
     * 
     * @param config settings
     */
    PolyLineRenderer(Config config) {
        super(config, "PolyLine", true);//$NON-NLS-1$
        readConfig();
    }

    /** shape for hit detection */
    private Ellipse2D ellipseShape = new Ellipse2D.Double();
    /** shape for hit detection */
    private Polygon polyShape = new Polygon();

    @Override
    public Shape getBoundingBox(Object obj, WorldMap map, Point2D screenPos, boolean isSelected) {
        // calculate bounding box
        if (obj instanceof PolyLinePoint) {
            PolyLinePoint pt = (PolyLinePoint) obj;
            // The hit area for a point is a circle of pointWidth centered on screenPos.
            ellipseShape.setFrame(screenPos.x - pointWidth / 2f, screenPos.y - pointWidth / 2f, pointWidth, pointWidth);
            return ellipseShape;
        }
        // polygon through all points of the line
        if (obj instanceof PolyLine) {
            PolyLine line = (PolyLine) obj;

            // The same Polygon instance is reset and returned on every call, so callers must use
            // it before the next call.
            polyShape.reset();
            for (PolyLinePoint pt : line.getPoints()) {
                temp.set(pt.x, pt.y);
                // Converts map coordinates to screen coordinates in place.
                map.screenPosition(temp);
                polyShape.addPoint((int) temp.x, (int) temp.y);
            }
            return polyShape;
        }
        return null;
    }

    /** temporary point2D */
    private Point2D temp = new Point2D();
    /** temporary point2D */
    private Point2D temp2 = new Point2D();

    @Override
    public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
        if (obj instanceof PolyLinePoint) {
            PolyLinePoint pt = (PolyLinePoint) obj;
            drawPoint(pt, g, map);
        }
        // Not an else branch: each type is tested on its own.
        if (obj instanceof PolyLine) {
            PolyLine line = (PolyLine) obj;
            if (line.isClosed()) {
                drawPoly(line, g, map);
            } else {
                drawLine(line, g, map);
            }
        }
    }

    /**
     * draw simple point
     * 
     * @param pt point to draw
     * @param g graphics to draw in
     * @param map current WorldMap
     */
    private void drawPoint(PolyLinePoint pt, Graphics2D g, WorldMap map) {
        temp.set(pt.x, pt.y);
        map.screenPosition(temp);
        g.setColor(pointColor);
        // Example: pointWidth 6 fills a 6 px circle starting 3 px left of and above the point.
        g.fillOval((int) (temp.x - pointWidth / 2f), (int) (temp.y - pointWidth / 2f), (int) pointWidth,
                (int) pointWidth);
    }

    /** Rectangle for intersection calculation */
    private Rectangle2D screen = new Rectangle2D.Double();
    /** line to intersect with */
    private Line2D.Double l2 = new Line2D.Double();

    /**
     * draw non closed line
     * 
     * @param line the line to draw
     * @param g graphics
     * @param map world map
     */
    private void drawLine(PolyLine line, Graphics2D g, WorldMap map) {
        PolyLinePoint[] pts = line.getPoints();
        g.setColor(linecolor);
        g.setStroke(stroke);
        // Segments that do not cross the visible area are skipped; fewer than two points draw
        // nothing.
        screen.setRect(0, 0, map.getWidth(), map.getHeight());

        for (int i = 0; i < pts.length - 1; i++) {
            temp.set(pts[i].x, pts[i].y);
            map.screenPosition(temp);
            temp2.set(pts[i + 1].x, pts[i + 1].y);
            map.screenPosition(temp2);
            l2.x1 = temp.x;
            l2.y1 = temp.y;
            l2.x2 = temp2.x;
            l2.y2 = temp2.y;
            if (l2.intersects(screen)) {
                g.draw(l2);
            }
        }
    }

    /**
     * draw closed line
     * 
     * @param line the line to draw
     * @param g graphics
     * @param map world map
     */
    private void drawPoly(PolyLine line, Graphics2D g, WorldMap map) {
        // screenPos is ignored for a PolyLine, so null is passed; closed lines are only filled,
        // with no outline.
        Shape shp = getBoundingBox(line, map, null, true);
        g.setColor(polyColor);
        g.fill(shp);
    }

}
