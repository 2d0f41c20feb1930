/*
 * Draws scenery triggers on the map as closed polygon outlines, with a small cross marker at the
 * object's screen position and an optional type label, and builds a widened outline shape for the
 * same geometry. Both drawObject and getBoundingBox first call updateObjectShape, which converts
 * each vertex offset into screen coordinates in the shared pointBuffer and sets nPoints.
 * drawPoints, drawEditCorners and maxSize then read that buffer, so their results hold only right
 * after that call. Colours and stroke widths come from the render section of the config and are
 * re-read when one of the four trigger keys changes.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Trigger;
import valrarel.whisplacer.scenery.WeatherTrigger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.List;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.geom.Point2D;

public class TriggerRenderer extends BaseRenderer<Trigger> {
    public static final String CONFIG_KEY_COLOR = "triggers_color";
    public static final String CONFIG_KEY_SEL_COLOR = "triggers_color_selected";
    public static final String CONFIG_KEY_STROKE = "triggers_width";
    public static final String CONFIG_KEY_SEL_STROKE = "triggers_width_selected";
    // Render defaults
    private Color color = new Color(0xff02b8a0, true);
    private Color selColor = new Color(0xff06fbdb, true);
    private float strokeWidth = 1f;
    private float selStrokeWidth = 1.5f;

    /**
     * Built from the widths in readConfig; the constructor calls readConfig, so both are non-null
     * before any drawing.
     */
    private Stroke stroke;
    private Stroke selStroke;

    /**
     * Reads colours and widths, passing the current values as fallbacks. A BasicStroke is rebuilt
     * only when none exists yet or the width differs from the stored one, so repeated config
     * events with the same width reuse the existing stroke.
     */
    private void readConfig() {
        color = config.getColorOrSet("render", CONFIG_KEY_COLOR, color);
        selColor = config.getColorOrSet("render", CONFIG_KEY_SEL_COLOR, selColor);
        float width = config.getFloatOrSet("render", CONFIG_KEY_STROKE, strokeWidth);
        if (stroke == null || width != strokeWidth) {
            stroke = new BasicStroke(width);
            strokeWidth = width;
        }
        width = config.getFloatOrSet("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth);
        if (selStroke == null || width != selStrokeWidth) {
            selStroke = new BasicStroke(width);
            selStrokeWidth = width;
        }
    }

    TriggerRenderer(String name, Config config) {
        super(config, name, true);
        readConfig();
    }

    @Override
    public void configChange(ConfigChangeEvent e) {
        super.configChange(e);
        // Only the four trigger render keys cause a re-read; other keys and sections are handled
        // by the base class alone.
        if (e.getSection().equals("render")
                && (e.getKey().equals(CONFIG_KEY_COLOR)
                        || e.getKey().equals(CONFIG_KEY_SEL_COLOR)
                        || e.getKey().equals(CONFIG_KEY_SEL_STROKE) || e
                        .getKey().equals(CONFIG_KEY_STROKE))) {
            readConfig();
        }
    }

    // Screen points
    private Point2D[] pointBuffer;
    /**
     * Number of valid entries at the front of pointBuffer; the array may be longer, since it is
     * grown to twice the vertex count.
     */
    private int nPoints;

    /**
     * Updates pointBuffer with the screen-points of the object.
     *
     * @param trigger
     *            trigger to be processed.
     * @param map
     *            map-model to be used.
     */
    private void updateObjectShape(Trigger trigger, WorldMap map) {
        nPoints = trigger.numberVertices();

        // With no vertices the buffer is left untouched and nPoints stays 0, so drawPoints and
        // maxSize fall back to their empty cases.
        if (nPoints == 0) {
            return;
        }

        // Create buffer
        if (pointBuffer == null) {
            pointBuffer = new Point2D[nPoints];
        }
        // Growing to double the needed size lets a later trigger with up to twice as many vertices
        // reuse the array; a new array starts with null slots, which the loop below fills.
        if (2 * nPoints > pointBuffer.length) {
            Point2D[] newBuffer = new Point2D[2 * nPoints];
            pointBuffer = newBuffer;
        }
        for (int i = 0; i < nPoints; i++) {
            if (pointBuffer[i] == null) {
                pointBuffer[i] = new Point2D();
            }
        }

        double centerLat = trigger.getLatitude();
        double centerLon = trigger.getLongitude();

        List<Point2D> triggerVertices = trigger.getVertices();
        if (triggerVertices != null) {
            int i = 0;
            // converts meters to radians
            double currentLat = trigger.getLatitude();
            // Vertex x and y are swapped so the y offset becomes the latitude part. Latitude is
            // scaled by the constant and longitude by the constant divided by the cosine of the
            // trigger latitude, so the same east offset spans more longitude away from the
            // equator. The trigger centre is then added and the point is converted to screen
            // coordinates in place.
            double scale = 1.567855942887398e-07;
            for (Point2D p : triggerVertices) {
                pointBuffer[i].set(p.y, p.x);
                pointBuffer[i].scale(scale, scale / Math.cos(currentLat));
                pointBuffer[i].translate(centerLat, centerLon);
                map.screenPosition(pointBuffer[i]);
                i++;
            }
        }
    }

    private void drawPoints(Graphics2D g) {
        if (nPoints < 2) {
            return;
        }
        // Consecutive points are joined, then the last back to the first: for three points the
        // lines are 0-1, 1-2 and 2-0. Coordinates are truncated to int.
        for (int i = 0; i < nPoints - 1; i++) {
            g.drawLine((int) pointBuffer[i].x, (int) pointBuffer[i].y,
                    (int) pointBuffer[i + 1].x, (int) pointBuffer[i + 1].y);
        }
        g.drawLine((int) pointBuffer[nPoints - 1].x,
                (int) pointBuffer[nPoints - 1].y, (int) pointBuffer[0].x,
                (int) pointBuffer[0].y);
    }

    /**
     * Draws small black circles on the corners of the trigger.
     *
     * @param g
     * @param width
     *            Width of this view in pixels.
     * @param height
     *            Height of this view in pixels.
     */
    private void drawEditCorners(Graphics2D g, int width, int height) {
        g.setColor(Color.black);
        for (int i = 0; i < nPoints; i++) {
            // Only corners strictly inside the view get a 10-pixel dot centred on them; a point
            // exactly on an edge is skipped.
            if (pointBuffer[i].x > 0 && pointBuffer[i].x < width
                    && pointBuffer[i].y > 0 && pointBuffer[i].y < height) {
                g.fillOval((int) (pointBuffer[i].x - 5),
                        (int) (pointBuffer[i].y - 5), 10, 10);
            }
        }
        // Restores the selection colour, which is the one drawObject set, since this runs only for
        // a selected trigger.
        g.setColor(selColor);
    }

    /**
     * A 30-pixel stroke, so the returned shape reaches 15 pixels to each side of the outline and
     * the marker lines.
     */
    private final Stroke SEL_STROKE = new BasicStroke(30);
    private GeneralPath path = new GeneralPath();

    /**
     * Calculates bounding box of trigger.
     *
     * @param object
     *            Object to be drawn.
     * @param map
     *            Model of the map.
     * @param screenPos
     * @param isSelected
     *            Set to true if object is currently selected.
     * @return Bounding box of trigger.
     */
    public Shape getBoundingBox(Object object, WorldMap map,
            Point2D screenPos, boolean isSelected) {
        // Non-trigger objects yield null rather than a shape.
        if (!(object instanceof Trigger)) {
            return null;
        }
        Trigger t = (Trigger) object;
        updateObjectShape(t, map);

        // The path field is reused across calls, so it is cleared first.
        path.reset();

        if (nPoints > 1) {
            path.moveTo((float) pointBuffer[0].x, (float) pointBuffer[0].y);
            for (int i = 1; i < nPoints; i++) {
                path.lineTo((float) pointBuffer[i].x, (float) pointBuffer[i].y);
            }
            path.lineTo((float) pointBuffer[0].x, (float) pointBuffer[0].y);
        }
        // Marker
        path.moveTo((float) (screenPos.x - 3), (float) screenPos.y);
        path.lineTo((float) (screenPos.x + 3), (float) screenPos.y);
        path.moveTo((float) screenPos.x, (float) (screenPos.y - 3));
        path.lineTo((float) screenPos.x, (float) (screenPos.y + 3));

        return SEL_STROKE.createStrokedShape(path);
    }

    /**
     * Calculates maximum size of the trigger (max of the sides).
     *
     * @return the longest side, or 100 if there are fewer than two points
     */
    private double maxSize() {
        if (nPoints < 2) {
            return 100;
        }
        // Scans edges between consecutive points only, not the closing edge from last to first.
        // For example, points (0,0), (30,0), (30,40) give edges 30 and 40, so 40 is returned.
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < nPoints - 1; i++) {
            double v = Math.hypot(pointBuffer[i].x - pointBuffer[i + 1].x,
                    pointBuffer[i].y - pointBuffer[i + 1].y);
            max = Math.max(max, v);
        }
        return max;
    }

    @Override
    public void drawObject(Object obj, WorldMap map, MapModel model,
            Point2D screenPos, Graphics2D g, boolean selected) {
        if (!(obj instanceof Trigger)) {
            return;
        }
        Trigger t = (Trigger) obj;
        // Colour and stroke are saved here and restored at the end, so the caller's Graphics2D
        // state is unchanged after drawing.
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(selected ? selColor : color);
        g.setStroke(selected ? selStroke : stroke);
        updateObjectShape(t, map);
        drawPoints(g);
        // Corner dots appear only when this trigger is the sole selected object.
        if (selected && map.getSelectionModel().size() == 1) {
            drawEditCorners(g, map.getWidth(), map.getHeight());
        }

        // Marker
        g.translate(screenPos.x, screenPos.y);
        g.drawLine(-3, 0, 3, 0);
        g.drawLine(0, -3, 0, 3);

        if (isDrawLabel()) {
            g.setFont(LABELS_FONT);
            FontMetrics fm = g.getFontMetrics();
            double maxSize = maxSize();
            // The label is drawn only when the longest edge in pixels exceeds the configured
            // minimum, so small triggers stay unlabelled; with fewer than two points maxSize
            // reports 100.
            if (maxSize > getLabelsMinSize()) {
                String objDesc = makeDescription(t);
                int labelWidth = fm.stringWidth(objDesc);
                // On the right half of the view the label ends 5 pixels left of the marker;
                // otherwise it starts 5 pixels right. For example, with a view 800 wide and marker
                // x 500, a 60-pixel label starts at -65.
                if (screenPos.x > map.getWidth() / 2) {
                    g.drawString(objDesc, -5.0f - labelWidth, 0.0f);
                } else {
                    g.drawString(objDesc, 5.0f, 0.0f);
                }
            }
        }
        g.translate(-screenPos.x, -screenPos.y);
        g.setColor(oldColor);
        g.setStroke(oldStroke);
    }

    private String makeDescription(Trigger t) {
        // Trigger type name, with the weather type appended in parentheses for weather triggers.
        String s = t.getType().toString();
        if (t instanceof WeatherTrigger) {
            WeatherTrigger wt = (WeatherTrigger) t;
            s = s + " (" + wt.getWeatherType() + ")";
        }
        return s;
    }
}
