/*
 * Draws a placed library object as its rotated bounding-box outline with a centre cross, an
 * optional thumbnail stretched over the box and an optional name label, and returns that outline
 * as its hit area. drawObject and getBoundingBox both call updatePoints first. It fills
 * pointBuffer with the four corners in screen units, relative to the object's position, and sets
 * objName; the outline, label-size test and polygon code then read both. pointBuffer, objName,
 * polygonCache and xform are reused on every call. Colours and stroke widths live in the "render"
 * config section and are reloaded when one of the four keys changes.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.library.Thumb;
import valrarel.whisplacer.library.Thumbfactory;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.geom.Point2D;

public class LibraryObjectRenderer extends BaseRenderer<LibraryObject> {
    public static final String CONFIG_KEY_COLOR = "library_objects_color";
    public static final String CONFIG_KEY_SEL_COLOR = "library_objects_color_selected";
    public static final String CONFIG_KEY_STROKE = "library_objects_width";
    public static final String CONFIG_KEY_SEL_STROKE = "library_objects_width_selected";

    private Color color = Color.blue;
    private Color selColor = Color.red;
    private float strokeWidth = 1f;
    private float selStrokeWidth = 1.5f;
    private Stroke stroke;
    private Stroke selStroke;

    /**
     * Defaults are written only for absent keys, then all four values are read back; strokes are
     * rebuilt only when their width changed or is still null, so the constructor's first call
     * always creates both.
     */
    private void readConfig() {
        // Set default values if not defined in configuration
        if(!config.containsKey("render", CONFIG_KEY_COLOR)) {
            config.setColor("render", CONFIG_KEY_COLOR, color);
        }
        if(!config.containsKey("render", CONFIG_KEY_SEL_COLOR)) {
            config.setColor("render", CONFIG_KEY_SEL_COLOR, selColor);
        }
        if(!config.containsKey("render", CONFIG_KEY_STROKE)) {
            config.setDouble("render", CONFIG_KEY_STROKE, strokeWidth);
        }
        if(!config.containsKey("render", CONFIG_KEY_SEL_STROKE)) {
            config.setDouble("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth);
        }
        // Read configured values
        color = config.getColor("render", CONFIG_KEY_COLOR, color);
        selColor = config.getColor("render", CONFIG_KEY_SEL_COLOR, selColor);
        float nStrokeWidth = config.getFloat("render", CONFIG_KEY_STROKE, strokeWidth);
        if((nStrokeWidth != strokeWidth) || (stroke==null)) {
            stroke = new BasicStroke(nStrokeWidth);
        }
        strokeWidth = nStrokeWidth;
        float nSelStrokeWidth = config.getFloat("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth);
        if((nSelStrokeWidth != selStrokeWidth) || (selStroke==null)) {
            selStroke = new BasicStroke(nSelStrokeWidth);
        }
        selStrokeWidth = nSelStrokeWidth;
    }

    LibraryObjectRenderer(Config config) {
        super(config, Messages.getString("LibraryObjectRenderer.4"), true);
        readConfig();
    }

    public void configChange(ConfigChangeEvent e) {
        super.configChange(e);
        if(e.getSection().equals("render")) {
            if(e.getKey().equals(CONFIG_KEY_COLOR) || e.getKey().equals(CONFIG_KEY_SEL_COLOR) || e.getKey().equals(CONFIG_KEY_SEL_STROKE) || e.getKey().equals(CONFIG_KEY_STROKE)) {
                readConfig();
            }
        }
    }

    private double[] pointBuffer = new double[8];
    private String objName;

    /**
     * Corners go into pointBuffer as x,y pairs in the order (minX,-maxZ), (maxX,-maxZ),
     * (maxX,-minZ), (minX,-minZ), so Z is negated onto y. They then pass through object scale,
     * metres to radians, map scale and finally rotation by heading plus map rotation.
     */
    private void updatePoints(LibraryObject lo, WorldMap map) {
        LibraryElement le = lo.getObject();
        if(le != null) {
            objName = le.getName();
            if(objName == null) objName = "";
            double minX = le.getBboxMinX();
            double minZ = le.getBboxMinZ();
            double maxX = le.getBboxMaxX();
            double maxZ = le.getBboxMaxZ();
            // Spans under 0.3 are widened by 0.3 so a flat or point-sized box still shows; minX 1
            // and maxX 1 become 1 to 1.3.
            if(Math.abs(maxX-minX) < 0.3) maxX += 0.3;
            if(Math.abs(maxZ-minZ) < 0.3) maxZ += 0.3;
            pointBuffer[0] = minX; pointBuffer[1] = -maxZ;
            pointBuffer[2] = maxX; pointBuffer[3] = -maxZ;
            pointBuffer[4] = maxX; pointBuffer[5] = -minZ;
            pointBuffer[6] = minX; pointBuffer[7] = -minZ;
        } else {
            // Without a library element, a fixed 10 by 10 square around the centre and a
            // placeholder name from the messages are used.
            objName = Messages.getString("LibraryObjectRenderer.6");
            pointBuffer[0] = -5; pointBuffer[1] =  5;
            pointBuffer[2] =  5; pointBuffer[3] =  5;
            pointBuffer[4] =  5; pointBuffer[5] = -5;
            pointBuffer[6] = -5; pointBuffer[7] = -5;
        }

        double scale = lo.getScale();

        for(int i=0; i<8; i++) pointBuffer[i] *= scale;

        // convert meters to radians (1 / earth radius in meters)
        double sc = 1.567855942887398e-07/Math.cos(lo.getLatitude());
        for(int i=0; i<4; i++) {
            pointBuffer[2*i]   *= sc;
            pointBuffer[2*i+1] *= sc;
        }

        // Convert to screen coordinates
        double screenScale = map.getScale();
        for(int i=0; i<8; i++) pointBuffer[i] *= screenScale;

        double angle = map.getRotation() + lo.getHeading();
        for(int i=0; i<4; i++) {
            double px = pointBuffer[2*i];
            double py = pointBuffer[2*i+1];
            pointBuffer[2*i] = px * Math.cos(angle) - py * Math.sin(angle);
            pointBuffer[2*i+1] = px * Math.sin(angle) + py * Math.cos(angle);
        }
    }

    /**
     * One Polygon reused by makePolyon, which resets and refills it each time, so a shape returned
     * by getBoundingBox changes on the next call.
     */
    private Polygon polygonCache = new Polygon();

    private Shape makePolyon(Point2D offset) {
    	polygonCache.reset();
        for(int i=0; i<4; i++) {
            if(offset != null) {
            	polygonCache.addPoint((int)(pointBuffer[2*i] + offset.x), (int)(pointBuffer[2*i+1] + offset.y));
            } else {
            	polygonCache.addPoint((int)pointBuffer[2*i], (int)pointBuffer[2*i+1]);
            }
        }
        return polygonCache;
    }

    /**
     * Draws a closed loop through size corners; with 4 it draws 0-1, 1-2, 2-3 and then 3 back to
     * 0.
     */
    private void drawPoints(Graphics2D g, int size) {
        for(int i=0; i<size-1; i++) {
            g.drawLine((int)pointBuffer[2*i], (int)pointBuffer[2*i+1], (int)pointBuffer[2*i+2], (int)pointBuffer[2*i+3]);
        }
        g.drawLine((int)pointBuffer[2*size - 2], (int)pointBuffer[2*size - 1], (int)pointBuffer[0], (int)pointBuffer[1]);
    }


    /**
     * Returns the largest single coordinate among the eight values, not the box extent: corners
     * spanning x -4 to 12 and y -9 to 3 give 12.
     */
    private double maxSize() {
    	double max = -Double.MAX_VALUE;
    	for(int i=0; i< 8; i++) {
    		max = Math.max(max, pointBuffer[i]);
    	}
    	return max;
    }

    /**
     * Reused for each thumbnail draw and reset with setToIdentity before use.
     */
    private AffineTransform xform = AffineTransform.getTranslateInstance(0, 0);

    public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected)
    {
        if(!(obj instanceof LibraryObject)) return;
        LibraryObject lo = (LibraryObject)obj;

        // Save old state
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();

        // Must run before the drawing below, which reads pointBuffer and objName from this call.
        updatePoints(lo, map);

        // Translate coordinate system for the draw routine to :
        // the images position on the screen
        g.translate(screenPos.x, screenPos.y);

        // Set the new colour (indicating selection) and stroke
        g.setColor((selected)?selColor:color);
        g.setStroke((selected)?selStroke:stroke);


        // Draw the outlines
        drawPoints(g, 4);

        // Draw the center
        g.drawLine(-3, 0, 3, 0);
        g.drawLine(0, -3, 0, 3);

        LibraryElement le = lo.getObject();
        if(isDrawThumbnails() && le != null) {

            Thumb t = Thumbfactory.get2DThumbnailFor(le, map);
            if(t != null && !t.isDefault()) {
                Image img= t.getImg();
                int iw = img.getWidth(t);
                int ih = img.getHeight(t);
                if(iw > 0 && ih > 0) {
                	double earthPerimeter = 4.007501668557849E07;
                    // The same metres-to-screen factor as in updatePoints, written with the earth
                    // perimeter: 2π over the perimeter, times object scale and map scale, divided
                    // by the cosine of latitude.
                    double sc = lo.getScale()*(2*Math.PI/earthPerimeter/Math.cos(lo.getLatitude()))*map.getScale();
                    // Uses the unwidened bbox, so for a box thinner than 0.3 the image is narrower
                    // than the outline.
                    double sizeX = (le.getBboxMaxX()-le.getBboxMinX())*sc;
                    double sizeZ = (le.getBboxMaxZ()-le.getBboxMinZ())*sc;

                    xform.setToIdentity();
                    // Puts the image's top-left on corner 0, rotates it like the outline, then
                    // stretches its pixels to cover sizeX by sizeZ.
                    xform.translate(pointBuffer[0], pointBuffer[1]);
                    xform.rotate(lo.getHeading() + map.getRotation());
                    xform.scale(sizeX/iw, sizeZ/ih);
                    g.drawImage(img, xform, map);
                }
            }
        }

        if(isDrawLabel()) {
            g.setFont(LABELS_FONT);
            FontMetrics fm = g.getFontMetrics();
            double maxSize = maxSize();
            // Labels appear only when the largest corner coordinate exceeds the configured
            // minimum, which hides them on small outlines.
            if(maxSize>getLabelsMinSize()) {
                int labelWidth = fm.stringWidth(objName);

                // On the right half of the map the label ends 5 pixels left of the centre, so it
                // grows toward the middle; a 40-pixel label starts at x -45.
                if( screenPos.x > map.getWidth()/2 ){
                	g.drawString(objName, -5f - labelWidth, 0f);
                } else {
                	g.drawString(objName, 5f, 0f);
                }
            }
        }

        // Restore the old state
        g.setFont(oldFont);
        g.setColor(oldColor);
        g.setStroke(oldStroke);

        // Restore coordinate system
        g.translate(-screenPos.x, -screenPos.y);
    }

    public Shape getBoundingBox(Object object, WorldMap map, Point2D screenPos, boolean isSelected) {
        if(!(object instanceof LibraryObject)) return null;
        LibraryObject lo = (LibraryObject)object;
        updatePoints(lo, map);
        // Unlike drawObject, the corners are shifted by screenPos, which gives absolute screen
        // coordinates.
        Shape shp = makePolyon(screenPos);
        return shp;
    }

}
