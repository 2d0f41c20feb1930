/*
 * Draws the map outline of a rectangular, pyramidal or multi-sided building and returns the same
 * outline as its hit area. Both drawObject and getBoundingBox call createObjectShape. It puts half
 * the footprint size around the centre into minPoint and maxPoint, scales them by the building
 * scale, converts them to radians and then to screen units, and passes them to makePolyon, which
 * rotates the four corners into pointBuffer. Those three fields are reused on every call, so
 * drawObject reads the corners from pointBuffer right after building the shape, before anything
 * overwrites them. Colours and stroke widths live in the "render" config section and are reloaded
 * when one of the four keys changes.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.GenericBuilding;
import valrarel.whisplacer.scenery.MultiSidedBuilding;
import valrarel.whisplacer.scenery.PyramidalBuilding;
import valrarel.whisplacer.scenery.RectangularBuilding;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.geom.Point2D;

public class GenericBuildingRenderer extends BaseRenderer {
	public static final String CONFIG_KEY_COLOR = "generic_buildings_color";
	public static final String CONFIG_KEY_SEL_COLOR = "generic_buildings_color_selected";
	public static final String CONFIG_KEY_STROKE = "generic_buildings_width";
	public static final String CONFIG_KEY_SEL_STROKE = "generic_buildings_width_selected";

	private Color color = new Color(0xffb812f6, true);
	private Color selColor = Color.red;
	private float strokeWidth = 1f;
	private float selStrokeWidth = 1.5f;
	private Stroke stroke;
	private Stroke selStroke;

	/**
	 * Writes each default into the config only when its key is absent, so an existing user value
	 * is kept, then reads all four values back into the fields.
	 */
	private void readConfig() {
		// Set default values if not defined in configuration
		if (!config.containsKey("render", CONFIG_KEY_COLOR)) {
			config.setColor("render", CONFIG_KEY_COLOR, color);
		}

		if (!config.containsKey("render", CONFIG_KEY_SEL_COLOR)) {
			config.setColor("render", CONFIG_KEY_SEL_COLOR, selColor);
		}

		if (!config.containsKey("render", CONFIG_KEY_STROKE)) {
			config.setDouble("render", CONFIG_KEY_STROKE, strokeWidth);
		}

		if (!config.containsKey("render", CONFIG_KEY_SEL_STROKE)) {
			config.setDouble("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth);
		}

		// Read configured values
		color = config.getColor("render", CONFIG_KEY_COLOR, color);
		selColor = config.getColor("render", CONFIG_KEY_SEL_COLOR, selColor);
		float nStrokeWidth = config.getFloat("render", CONFIG_KEY_STROKE, strokeWidth);
		// A stroke is rebuilt only when its width changed or none exists yet; the first call from
		// the constructor always builds both, because stroke and selStroke start null.
		if ((nStrokeWidth != strokeWidth) || (stroke == null)) {
			stroke = new BasicStroke(nStrokeWidth);
		}
		strokeWidth = nStrokeWidth;
		float nSelStrokeWidth = config.getFloat("render", CONFIG_KEY_SEL_STROKE, selStrokeWidth);
		if ((nSelStrokeWidth != selStrokeWidth) || (selStroke == null)) {
			selStroke = new BasicStroke(nSelStrokeWidth);
		}
		selStrokeWidth = nSelStrokeWidth;
	}

	GenericBuildingRenderer(String name, Config config) {
		super(config, name, true);
		readConfig();
	}

	/**
	 * Every event reaches the superclass, but readConfig runs only for this renderer's four keys
	 * in the "render" section.
	 */
	public void configChange(ConfigChangeEvent e) {
		super.configChange(e);
		if (e.getSection().equals("render")) {
			if (e.getKey().equals(CONFIG_KEY_COLOR) ||
					e.getKey().equals(CONFIG_KEY_SEL_COLOR)
					|| e.getKey().equals(CONFIG_KEY_SEL_STROKE)
					|| e.getKey().equals(CONFIG_KEY_STROKE)) {
				readConfig();
			}
		}
	}

	/**
	 * Scratch corners shared by createObjectShape and makePolyon; they start as half the footprint
	 * around the building centre, so sizeX 20 and sizeZ 10 give (-10,-5) and (10,5).
	 */
	private Point2D minPoint = new Point2D();
	private Point2D maxPoint = new Point2D();
	/**
	 * After makePolyon it holds the four rotated corners as x,y pairs, which drawObject reads
	 * directly for the diagonals.
	 */
	private double[] pointBuffer = new double[8];

	/**
	 * Computes the screen outline of the building's footprint.
	 *
	 * @param gb the building
	 * @param map the map
	 * @param offset screen offset to add to the points, or <code>null</code>
	 * @return the outline polygon
	 */
	private Shape createObjectShape(GenericBuilding gb, WorldMap map, Point2D offset) {
		if (gb instanceof RectangularBuilding) {
			RectangularBuilding rb = (RectangularBuilding) gb;
			minPoint.set(-rb.getSizeX() / 2, -rb.getSizeZ() / 2);
			maxPoint.set(rb.getSizeX() / 2, rb.getSizeZ() / 2);

		} else if (gb instanceof PyramidalBuilding) {
			PyramidalBuilding pyr = (PyramidalBuilding) gb;
			minPoint.set(-pyr.getSizeX() / 2, -pyr.getSizeZ() / 2);
			maxPoint.set(pyr.getSizeX() / 2, pyr.getSizeZ() / 2);
		} else if (gb instanceof MultiSidedBuilding) {
			MultiSidedBuilding msb = (MultiSidedBuilding) gb;
			minPoint.set(-msb.getSizeX() / 2, -msb.getSizeZ() / 2);
			maxPoint.set(msb.getSizeX() / 2, msb.getSizeZ() / 2);
		}

		double scale = gb.getScale();
		minPoint.scale(scale);
		maxPoint.scale(scale);

		// convert to radians
		double currentLat = gb.getLatitude();
		meters2Radians(minPoint, currentLat);
		meters2Radians(maxPoint, currentLat);

		// Convert to screen coordinates
		double screenScale = map.getScale();
		double cl = map.getCenterLatitude();
		// Only the y axis also gets 1/cos of the map centre latitude, so at a centre latitude of
		// π/3 radians (cos 0.5) y is stretched twice as much as x.
		minPoint.scale(screenScale, screenScale / Math.cos(cl));
		maxPoint.scale(screenScale, screenScale / Math.cos(cl));

		double angle = map.getRotation() + gb.getHeading();

		return makePolyon(angle, offset);
	}

	/**
	 * creates a Polygon from the rectangle described by minPoint and maxPoint,
	 * rotated by angle and moved by offset
	 *
	 * @param angle
	 * @param offset
	 * @return
	 */
	private Shape makePolyon(double angle, Point2D offset) {
		// Corners are laid out as min/min, min/max, max/max, max/min, so pairs 0 and 2 are
		// opposite corners, as are pairs 1 and 3.
		pointBuffer[0] = minPoint.x;
		pointBuffer[1] = minPoint.y;
		pointBuffer[2] = minPoint.x;
		pointBuffer[3] = maxPoint.y;
		pointBuffer[4] = maxPoint.x;
		pointBuffer[5] = maxPoint.y;
		pointBuffer[6] = maxPoint.x;
		pointBuffer[7] = minPoint.y;
		for (int i = 0; i < 4; i++) {
			double px = pointBuffer[2 * i];
			double py = pointBuffer[2 * i + 1];
			if (offset != null) {
				// Standard 2D rotation about the building centre, applied before the offset is
				// added; for angle π/2 the corner (2,1) becomes (-1,2).
				pointBuffer[2 * i] = px * Math.cos(angle) - py * Math.sin(angle) + offset.x;
				pointBuffer[2 * i + 1] = px * Math.sin(angle) + py * Math.cos(angle) + offset.y;
			} else {
				pointBuffer[2 * i] = px * Math.cos(angle) - py * Math.sin(angle);
				pointBuffer[2 * i + 1] = px * Math.sin(angle) + py * Math.cos(angle);
			}
		}
		Polygon pol = new Polygon();
		for (int i = 0; i < 4; i++) {
			// The int cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
			pol.addPoint((int) pointBuffer[2 * i], (int) pointBuffer[2 * i + 1]);
		}
		return pol;
	}

	public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
		if (!(obj instanceof GenericBuilding))
			return;

		GenericBuilding gb = (GenericBuilding) obj;

		// Save old state
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();

		// A null offset leaves the corners relative to the building centre, which is why the
		// graphics origin is moved to screenPos before drawing.
		Shape shp = createObjectShape(gb, map, null);

		// Translate coordinate system for the draw routine to :
		// the images position on the screen
		g.translate(screenPos.x, screenPos.y);

		// Set the new colour (indicating selection) and stroke
		g.setColor(selected ? selColor : color);
		g.setStroke(selected ? selStroke : stroke);

		g.draw(shp);
		// Draw the outlines along the two diagonal lines of the Outline
		// to see the outlines orientation
		g.drawLine((int) pointBuffer[0], (int) pointBuffer[1], (int) pointBuffer[4], (int) pointBuffer[5]);
		g.drawLine((int) pointBuffer[2], (int) pointBuffer[3], (int) pointBuffer[6], (int) pointBuffer[7]);

		// Draw the center
		g.drawLine(-3, 0, 3, 0);
		g.drawLine(0, -3, 0, 3);

		// Restore the old state
		g.setColor(oldColor);
		g.setStroke(oldStroke);

		// Restore coordinate system
		g.translate(-screenPos.x, -screenPos.y);

	}

	public Shape getBoundingBox(Object object, WorldMap map, Point2D screenPos, boolean isSelected) {
		if (!(object instanceof GenericBuilding))
			return null;

		GenericBuilding gb = (GenericBuilding) object;
		// Passing screenPos as the offset gives absolute screen coordinates, unlike drawObject;
		// this call also overwrites pointBuffer.
		Shape shp = createObjectShape(gb, map, screenPos);
		return shp;
	}

}
