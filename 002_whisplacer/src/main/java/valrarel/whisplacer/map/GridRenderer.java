/*
 * Draws a latitude/longitude grid and a centre crosshair beneath the map's objects, and picks the
 * grid level automatically when no fixed level is configured. The constructor reads the settings,
 * re-reads them when the "render" or "format" config sections change, and reruns auto scaling when
 * the map's "Scale" property changes. Both updateAutoScale and drawGrid turn the view into a
 * lat/lon box and then into QMID cell indices, using the same preallocated scratch points. At
 * level q there are 2^(q-1) latitude cells of PI/2^(q-1) radians and 3*2^(q-2) longitude cells of
 * 2*PI/(3*2^(q-2)) radians.
 */
package valrarel.whisplacer.map;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.utils.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;
import org.dorlevik.geom.Point2D;

/**
 * Map grid renderer.
 * 
 * Auto scale algorithm:<br>
 * The visible range should span between 5 and 13 cells of the QMID grid.
 * 
 */
public class GridRenderer implements MapRenderer, ConfigConstants {


	/**
	 * Keys in the "render" section; the qmid key holds a fixed grid level, or -1 for automatic
	 * scaling.
	 */
	public static final String CONFIG_KEY_COLOR = "grid_color";
	public static final String CONFIG_KEY_GRID = "grid_enable";
	public static final String CONFIG_KEY_QMID = "grid_qmid";
	public static final String CONFIG_KEY_CENTER_CROSSHAIR = "center_crosshair";
	
	public static final Font LABELS_FONT = Font.decode("Arial-PLAIN-10");
	private static final Color GRID_DEFAULT_COLOR = new Color(0xffffc065, true);
	private static final Stroke STROKE = new BasicStroke(1.0f);
	
	/**
	 * Chosen from the "format" section's coordinate format type; only the label text uses them.
	 */
	private Format latFormat, lonFormat;
	private final Config config;
	private boolean drawLabel;
	private Color gridColor;
	private boolean autoScale = true;
	private boolean enabled = true;
	private boolean drawCenterCrosshair = true;
	/**
	 * Stays 15 at construction: autoScale starts true, so a configured -1 leaves it unchanged
	 * until the first auto-scale pass.
	 */
	private int currentQmid = 15;
	private WorldMap map;

	public GridRenderer(WorldMap map, Config config) {
		this.config = config;
		this.map = map;
		readConfig();
		// Settings from other sections are ignored, so changing them neither re-reads the config
		// nor repaints.
		config.addConfigChangeListener(new ConfigChangeListener() {
			public void configChange(ConfigChangeEvent e) {
				if (e.getSection().equals("render") ||
						e.getSection().equals("format"))
					readConfig();
			}
		});

		map.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// With a fixed level, zooming never changes the grid level.
				if ("Scale".equals(evt.getPropertyName()) && autoScale) {
					updateAutoScale((WorldMap)evt.getSource());
				}
			}
		});
		if (map != null)
			map.addPreRenderer(this);
}

	private void readConfig() {
		gridColor = config.getColorOrSet(
				"render", CONFIG_KEY_COLOR, GRID_DEFAULT_COLOR);
		enabled = config.getBooleanOrSet("render",
				CONFIG_KEY_GRID, true);
		drawCenterCrosshair = config.getBoolean("render",
				CONFIG_KEY_CENTER_CROSSHAIR, true);
		// The -1 default marks automatic scaling.
		int qmid = config.getIntegerOrSet("render", CONFIG_KEY_QMID, -1, 10);
		// A fixed level always wins and turns auto scaling off. A -1 switches auto on only if it
		// was off, resetting to level 2 and rescaling; if auto is already on, the current level is
		// kept.
		if ((qmid == -1 && ! autoScale) || 
			qmid != -1) {
			currentQmid = qmid;
			autoScale = false;
			if (currentQmid == -1) {
				autoScale = true;
				currentQmid = 2;
				updateAutoScale(map);
			}
		}
		drawLabel = config.getBooleanOrSet("render", "draw_labels", true);
		FormatLatLon.FormatType formatType = 
			(FormatLatLon.FormatType)config.getEnum("format", "coordinates", 
					FormatLatLon.FormatType.DECIMAL);
		latFormat = FormatLatLon.getLatitudeFormatter(formatType);
		lonFormat = FormatLatLon.getLongitudeFormatter(formatType);

		map.repaint();
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public int getCurrentQmid() {
		return currentQmid;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
		if (autoScale)
			updateAutoScale(map);
	}

	public void setCurrentQmid(int currentQmid) {
		this.currentQmid = currentQmid;
	}
	
	/**
	 * Update current qmid value
	 */
	public synchronized void updateAutoScale(final WorldMap map) {
		// Does nothing when the grid is hidden or the level is fixed, so re-enabling either needs
		// a later call to pick a level.
		if (enabled && autoScale) {
			if (currentQmid == -1)
				currentQmid = 2;
			final double scale = map.getScale();
			final int w = map.getWidth();
			final int h = map.getHeight();
			final double cLat = map.getCenterLatitude();
			final double cLon = map.getCenterLongitude();

			// find visible rectangle in world coordinates
			minPt.set(h, -w);
			// Offsets of h rows and w columns from the centre become radians: latitude is scaled
			// by cos(centre latitude)/scale, longitude by 1/scale; then the centre is added,
			// giving opposite corners in (lat, lon).
			minPt.scale(1/scale * Math.cos(cLat), 1/scale);
			minPt.translate(cLat, cLon);
			maxPt.set(-h, w);
			maxPt.scale(1/scale * Math.cos(cLat), 1/scale);
			maxPt.translate(cLat, cLon);

			qmidCoordinates(minPt, minQmidPt, currentQmid);
			qmidCoordinates(maxPt, maxQmidPt, currentQmid);

			// Widens the range by one cell each way, clamped to the grid bounds, so a partly
			// visible edge cell counts.
			minQmidPt.x = Math.max(0, minQmidPt.x - 1);
			minQmidPt.y = Math.max(0, minQmidPt.y - 1);
			maxQmidPt.x = Math.min(maxGridX(currentQmid), maxQmidPt.x + 1);
			maxQmidPt.y = Math.min(maxGridY(currentQmid), maxQmidPt.y + 1);
			
			// Half the spanned longitude cell count. The loops below move the level until n lies
			// in 5..13; e.g. 30 cells gives n=15, so the level drops and each cell doubles in
			// size.
			int n = (int) ((maxQmidPt.y - minQmidPt.y) / 2);
			int oldCurrentQmid = currentQmid;

			// Coarser levels are tried while too many cells are visible; the loop stops once the
			// level goes below 2.
			while (n >= 14 && currentQmid >= 2)	{
				currentQmid--;
				qmidCoordinates(minPt, minQmidPt, currentQmid);
				qmidCoordinates(maxPt, maxQmidPt, currentQmid);
				minQmidPt.x = Math.max(0, minQmidPt.x - 1);
				minQmidPt.y = Math.max(0, minQmidPt.y - 1);
				maxQmidPt.x = Math.min(maxGridX(currentQmid), maxQmidPt.x + 1);
				maxQmidPt.y = Math.min(maxGridY(currentQmid), maxQmidPt.y + 1);
				n = (int) ((maxQmidPt.y - minQmidPt.y) / 2);
			}
			// Finer levels are tried while too few cells are visible; 22 is the finest level
			// reached.
			while (n < 5 && currentQmid <= 21) {
				currentQmid++;
				qmidCoordinates(minPt, minQmidPt, currentQmid);
				qmidCoordinates(maxPt, maxQmidPt, currentQmid);
				minQmidPt.x = Math.max(0, minQmidPt.x - 1);
				minQmidPt.y = Math.max(0, minQmidPt.y - 1);
				maxQmidPt.x = Math.min(maxGridX(currentQmid), maxQmidPt.x + 1);
				maxQmidPt.y = Math.min(maxGridY(currentQmid), maxQmidPt.y + 1);
				n = (int) ((maxQmidPt.y - minQmidPt.y) / 2);
			}
			if (currentQmid != oldCurrentQmid)
				Log.DEBUG.log("Change grid QMID " + 
						oldCurrentQmid + " -> " + currentQmid + " scale=" + scale + " n=" + n);
			map.repaint();
		}
	}

	// QMID grid cell geometry
	private double qmidCellSizeX(int qmid) {
		// Level 2 gives PI/2, so latitude lines fall at PI/2, 0 and -PI/2; each extra level halves
		// the cell.
		return Math.PI / (1 << (qmid - 1));
	}

	private double qmidCellSizeY(int qmid) {
		// Level 2 gives PI/3, and qmidYToLon doubles it, so longitude lines fall at -PI, -PI/3,
		// PI/3 and PI.
		return Math.PI / (3 << (qmid - 2));
	}

	private double qmidXToLat(int qmid, int x) {
		double sz = qmidCellSizeX(qmid);
		// Index 0 is the north pole and the index grows southward.
		return Math.PI/2 - x * sz;
	}

	private double qmidYToLon(int qmid, int y) {
		double sz = qmidCellSizeY(qmid);
		// Index 0 is longitude -PI and the index grows eastward.
		return -Math.PI + 2 * y * sz;
	}

	private int maxGridX(int qmid) {
		return 1 << (qmid - 1);
	}

	private int maxGridY(int qmid) {
		return 3 << (qmid - 2);
	}

	private Point2D qmidCoordinates(Point2D worldPosition, Point2D qmidPosition, int qmidLevel) {
		if (qmidPosition == null)
			qmidPosition = new Point2D();
		// Inverse of qmidXToLat and qmidYToLon; the int cast truncates to the cell containing the
		// point. The passed point is filled in place.
		qmidPosition.x = (int)(-(worldPosition.x - Math.PI/2)/ qmidCellSizeX(qmidLevel));
		qmidPosition.y = (int)((worldPosition.y + Math.PI) / 2 / qmidCellSizeY(qmidLevel));
		return qmidPosition;
	}

	public void drawObject(Object obj, WorldMap map, MapModel model,
			Point2D screenPos, Graphics2D g, boolean selected) {
		// The object, model, screen position and selection arguments are not used; only the map's
		// current view matters.
		if (enabled)
			drawGrid(map, g);
		if (drawCenterCrosshair)
			drawCenterCrosshair(map, g);
	}

	private void drawCenterCrosshair(WorldMap map, Graphics2D g) {
		int w = map.getWidth() / 2;
		int h = map.getHeight() / 2;
		// Gives 10-pixel horizontal and vertical strokes through the view centre, in the grid
		// colour.
		int l = 5; // length
		g.setColor(gridColor);
		g.drawLine(w - l, h, w + l, h);
		g.drawLine(w, h - l, w, h + l);
	}

	/**
	 * Scratch points reused on every call; updateAutoScale (synchronized) and drawGrid both
	 * overwrite them.
	 */
	private Point2D minQmidPt = new Point2D(), maxQmidPt = new Point2D(); 
	private Point2D minPt = new Point2D(), maxPt = new Point2D();
	private Point2D start = new Point2D(), end = new Point2D();
	private Rectangle clipRect = new Rectangle();
	
	private void drawGrid(WorldMap map, Graphics2D g) {
		final double scale = map.getScale();
		final int w = map.getWidth();
		final int h = map.getHeight();
		final double cLat = map.getCenterLatitude();
		final double cLon = map.getCenterLongitude();
		// find visible rectangle in world coordinates
		minPt.set(h, -w);
		minPt.scale(1/scale * Math.cos(cLat), 1/scale);
		minPt.translate(cLat, cLon);
		maxPt.set(-h,w);
		maxPt.scale(1/scale * Math.cos(cLat), 1/scale);
		maxPt.translate(cLat, cLon);

		qmidCoordinates(minPt, minQmidPt, currentQmid);
		qmidCoordinates(maxPt, maxQmidPt, currentQmid);
		
		// Pads by two cells, one more than auto scaling uses, so lines reach past the view edges.
		minQmidPt.x = Math.max(0, minQmidPt.x - 2);
		minQmidPt.y = Math.max(0, minQmidPt.y - 2);
		maxQmidPt.x = Math.min(maxGridX(currentQmid), maxQmidPt.x + 2);
		maxQmidPt.y = Math.min(maxGridY(currentQmid), maxQmidPt.y + 2);


		g.setColor(gridColor);
		
		g.setStroke(STROKE);
		// With more than 200 latitude lines the level is stale, so a rescale is requested and this
		// frame draws no grid lines or labels.
		if (maxQmidPt.x - minQmidPt.x > 200) {
			// too many grid lines: recompute the grid level instead of drawing
			updateAutoScale(map);
			return;
		}
		
		g.getClipBounds(clipRect);
		// Leaves the bottom 15 pixels unclipped of lines so the longitude labels drawn at the
		// bottom edge stay readable.
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height - 15);
		
		// Each latitude line runs from the westmost to the eastmost padded longitude and is
		// projected to the screen by the map.
		for (int i = (int)minQmidPt.x; i <= (int)maxQmidPt.x; i++) {
			start.x = qmidXToLat(currentQmid, i);
			start.y = qmidYToLon(currentQmid, (int)minQmidPt.y);
			end.x = qmidXToLat(currentQmid, i);
			end.y = qmidYToLon(currentQmid, (int)maxQmidPt.y);
			map.screenPosition(start);
			map.screenPosition(end);
			g.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
		}
		// Each longitude line runs from the northmost to the southmost padded latitude.
		for (int i = (int)minQmidPt.y; i <= (int)maxQmidPt.y; i++) {
			start.x = qmidXToLat(currentQmid, (int)minQmidPt.x);
			start.y = qmidYToLon(currentQmid, i);
			end.x = qmidXToLat(currentQmid, (int)maxQmidPt.x);
			end.y = qmidYToLon(currentQmid, i);
			map.screenPosition(start);
			map.screenPosition(end);
			g.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
		}

		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		
		// draw labels
		if (drawLabel && Math.abs(map.getRotation()) <= 0.015) {
			// Labels are aligned to screen edges, so they are drawn only when the map is within
			// 0.015 radians of unrotated.
			g.setFont(LABELS_FONT);
			FontMetrics fm = g.getFontMetrics();
			for (int i = (int)minQmidPt.x; i <= (int)maxQmidPt.x; i++) {
				start.x = qmidXToLat(currentQmid, i);
				start.y = qmidYToLon(currentQmid, (int)maxQmidPt.y);
				String label = latFormat.format(start.x);
				map.screenPosition(start);
				// Latitude labels sit at the left edge, level with their line's projected end.
				g.drawString(label, 0, (int)start.y);
			}
			for (int i = (int)minQmidPt.y; i <= (int)maxQmidPt.y; i++) {
				start.x = qmidXToLat(currentQmid, (int)minQmidPt.x);
				start.y = qmidYToLon(currentQmid, i);
				String label = lonFormat.format(start.y);
				int lw = fm.stringWidth(label);
				map.screenPosition(start);
				// Longitude labels are centred on their line and drawn on the bottom edge, inside
				// the strip kept clear above.
				g.drawString(label, (int)(start.x - lw/2), h);
			}
		}

	}

}
