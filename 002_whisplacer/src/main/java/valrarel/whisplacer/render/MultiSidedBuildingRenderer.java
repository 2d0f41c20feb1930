package valrarel.whisplacer.render;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.MultiSidedBuilding;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.geom.Point2D;

/**
 * @brief Renderer for polygon buildings
 */
public class MultiSidedBuildingRenderer extends BaseRenderer {
    /** config key */
    public static final String CONFIG_KEY_COLOR = "generic_buildings_color"; //$NON-NLS-1$
    public static final String CONFIG_KEY_SEL_COLOR = "generic_buildings_color_selected"; //$NON-NLS-1$
    public static final String CONFIG_KEY_STROKE = "generic_buildings_width"; //$NON-NLS-1$
    public static final String CONFIG_KEY_SEL_STROKE = "generic_buildings_width_selected"; //$NON-NLS-1$

    /**
     * Default colors and widths; readConfig writes each one into the config when its key is
     * missing, then reads all of them back, so these fields only matter on first start.
     */
    private Color color = new Color(-4713738, true);
    private Color selColor = Color.RED;
    private float strokeWidth = 1.0f;
    private float selStrokeWidth = 1.5f;

    /** stroke for unselected buildings */
    private Stroke stroke;
    /** stroke for selection */
    private Stroke selStroke;

    /**
     * read colors and stroke width from config
     */
    private void readConfig() {
        // Missing keys are seeded with the current defaults, so the "render" section always ends
        // up holding all four entries.
        if (!config.containsKey("render", CONFIG_KEY_COLOR)) { //$NON-NLS-1$
            config.setColor("render", CONFIG_KEY_COLOR, color); //$NON-NLS-1$
        }
        if (!config.containsKey("render", CONFIG_KEY_SEL_COLOR)) { //$NON-NLS-1$
            config.setColor("render", CONFIG_KEY_SEL_COLOR, selColor); //$NON-NLS-1$
        }
        if (!config.containsKey("render", CONFIG_KEY_STROKE)) { //$NON-NLS-1$
            config.setDouble("render", CONFIG_KEY_STROKE, strokeWidth); //$NON-NLS-1$
        }
        if (!config.containsKey("render", CONFIG_KEY_SEL_STROKE)) { //$NON-NLS-1$
            config.setDouble("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth); //$NON-NLS-1$
        }
        color = config.getColor("render", CONFIG_KEY_COLOR, color); //$NON-NLS-1$
        selColor = config.getColor("render", CONFIG_KEY_SEL_COLOR, selColor); //$NON-NLS-1$
        float nStrokeWidth = config.getFloat("render", CONFIG_KEY_STROKE, strokeWidth); //$NON-NLS-1$
        // A stroke is rebuilt only when its width changed; the null check makes the first call
        // from the constructor create both strokes.
        if (nStrokeWidth != strokeWidth || stroke == null) {
            stroke = new BasicStroke(nStrokeWidth);
        }
        strokeWidth = nStrokeWidth;
        float nSelStrokeWidth = config.getFloat("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth); //$NON-NLS-1$
        if (nSelStrokeWidth != selStrokeWidth || selStroke == null) {
            selStroke = new BasicStroke(nSelStrokeWidth);
        }
        selStrokeWidth = nSelStrokeWidth;
    }

    /**
     * create the polygon renderer
     * 
     * @param config settings
     */
    MultiSidedBuildingRenderer(Config config) {
        super(config, Messages.getString("MultiSidedBuildingRenderer.5"), true); //$NON-NLS-1$
        readConfig();
    }

    @Override
    public void configChange(ConfigChangeEvent e) {
        super.configChange(e);
        if (e.getSection().equals("render")) { //$NON-NLS-1$
            // Only these four keys trigger a reread; other "render" keys leave this renderer
            // unchanged.
            if (e.getKey().equals(CONFIG_KEY_COLOR) || e.getKey().equals(CONFIG_KEY_SEL_COLOR)
                    || e.getKey().equals(CONFIG_KEY_SEL_STROKE) || e.getKey().equals(CONFIG_KEY_STROKE)) {
                readConfig();
            }
        }
    }

    /** point buffer for polygon points */
    private double[] pointBuffer;

    /**
     * calculate polygon points
     * 
     * @param msb
     * @param map
     */
    private void updateObjectShape(MultiSidedBuilding msb, WorldMap map) {
        // half sizes
        double rx = msb.getSizeX() / 2.0;
        double ry = msb.getSizeZ() / 2.0;

        int sides = msb.getBuildingSides();

        // create buffer
        if (pointBuffer == null) {
            // Holds one x,y pair per corner and only ever grows, so it may be longer than 2 *
            // sides; readers must index by the side count, never by the array length.
            pointBuffer = new double[2 * sides];
        }
        // grow the buffer if it is too small
        if (2 * sides > pointBuffer.length) {
            pointBuffer = new double[2 * sides];
        }

        // the scaled size
        double scale = msb.getScale();
        rx *= scale;
        ry *= scale;
        // convert meters to radians
        double circ = 4.0075016685578488e+7;
        double currentLat = msb.getLatitude();
        // Meters to radians of arc, with the east-west half size divided by cos(latitude) because
        // meridians converge. Example: 20 m at the equator is 20 * 2π / 4.0075e7 ≈ 3.1e-6 rad; at
        // 60° latitude (cos = 0.5) the x value doubles.
        rx *= 2 * Math.PI / circ / Math.cos(currentLat);
        ry *= 2 * Math.PI / circ;

        // map scale
        double screenScale = map.getScale();
        double cl = map.getCenterLatitude();
        rx *= screenScale;
        ry *= screenScale / Math.cos(cl);

        // initial calculation of points
        double thetaDiff = 2.0 * Math.PI / sides;
        // Corners lie evenly spaced on an ellipse, the first on the +x axis; with 4 sides the
        // angles are 0°, 90°, 180° and 270°.
        for (int i = 0; i < sides; i++) {
            pointBuffer[i * 2] = rx * Math.cos(i * thetaDiff);
            pointBuffer[i * 2 + 1] = ry * Math.sin(i * thetaDiff);
        }

        // get heading with map rotation
        double angle = map.getRotation() + msb.getHeading();

        // rotate
        for (int i = 0; i < sides; i++) {
            // Both old coordinates are kept because each new coordinate needs the old x and the
            // old y.
            double px = pointBuffer[i * 2];
            double py = pointBuffer[i * 2 + 1];
            pointBuffer[i * 2] = px * Math.cos(angle) - py * Math.sin(angle);
            pointBuffer[i * 2 + 1] = px * Math.sin(angle) + py * Math.cos(angle);
        }
    }

    /**
     * create polygon for collision detection
     * 
     * @param offset offset for position
     * @param sides number of sides
     * @return shape as Polygon
     */
    private Shape makePolyon(Point2D offset, int sides) {
        Polygon pol = new Polygon();
        for (int i = 0; i < sides; i++) {
            if (offset != null) {
                // Coordinates are truncated to int; a null offset leaves the polygon relative to
                // the building center.
                pol.addPoint((int) (pointBuffer[i * 2] + offset.x), (int) (pointBuffer[i * 2 + 1] + offset.y));
            } else {
                pol.addPoint((int) pointBuffer[i * 2], (int) pointBuffer[i * 2 + 1]);
            }
        }
        return pol;
    }

    /**
     * draw the polygon outline
     * 
     * @param g graphics to draw on
     * @param size number of sides
     */
    private void drawPoints(Graphics2D g, int size) {
        // the border
        for (int i = 0; i < size - 1; i++) {
            // Needs at least one side; with zero sides the closing edge indexes -2.
            g.drawLine((int) pointBuffer[i * 2], (int) pointBuffer[i * 2 + 1], (int) pointBuffer[i * 2 + 2],
                    (int) pointBuffer[i * 2 + 3]);
        }
        // the closing edge
        g.drawLine((int) pointBuffer[2 * size - 2], (int) pointBuffer[2 * size - 1], (int) pointBuffer[0],
                (int) pointBuffer[1]);
    }

    @Override
    /**
     * draw one polygon building
     */
    public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
        // just to be sure
        if (!(obj instanceof MultiSidedBuilding)) {
            return;
        }
        MultiSidedBuilding gb = (MultiSidedBuilding) obj;
        int sides = gb.getBuildingSides();

        // save color and stroke
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();

        // Points are relative to the building center, so the translate below places them at
        // screenPos.
        updateObjectShape(gb, map);

        g.translate(screenPos.x, screenPos.y);

        // select color
        g.setColor(selected ? selColor : color);
        g.setStroke(selected ? selStroke : stroke);

        // draw polygon edges
        drawPoints(g, sides);

        // the center cross
        g.drawLine(-3, 0, 3, 0);
        g.drawLine(0, -3, 0, 3);
        // draw lines from the center to the corners
        for (int i = 0; i < sides; i++) {
            g.drawLine(0, 0, (int) pointBuffer[i * 2], (int) pointBuffer[i * 2 + 1]);
        }

        // reset color and stroke
        g.setColor(oldColor);
        g.setStroke(oldStroke);
        g.translate(-screenPos.x, -screenPos.y);
    }

    @Override
    public Shape getBoundingBox(Object object, WorldMap map, Point2D screenPos, boolean isSelected) {
        // just to be sure
        if (!(object instanceof MultiSidedBuilding)) {
            return null;
        }
        MultiSidedBuilding msb = (MultiSidedBuilding) object;
        // Shares pointBuffer with drawObject, so each call overwrites the shape built by the
        // previous one.
        updateObjectShape(msb, map);
        Shape shp = makePolyon(screenPos, msb.getBuildingSides());
        return shp;
    }

}
