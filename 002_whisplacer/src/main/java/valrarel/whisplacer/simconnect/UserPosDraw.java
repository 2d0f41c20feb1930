/*
 * Draws a red heading arrow at the simulator user's position on the world map, as a post-renderer
 * that runs after the map objects. It listens to SimConnectStub: Connected shows or hides the
 * arrow, and Position and Heading update the stored point and angle. Each update triggers a map
 * repaint.
 */
package valrarel.whisplacer.simconnect;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapRenderer;
import valrarel.whisplacer.map.WorldMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.dorlevik.geom.Point2D;
import org.dorlevik.geom.Point3D;

public class UserPosDraw implements MapRenderer, PropertyChangeListener {

	private WorldMap map;
	
	public UserPosDraw(WorldMap map, SimConnectStub simCo) {
		this.map = map;
		// Registering in the constructor means a single new instance both draws and receives
		// updates.
		map.addPostRenderer(this);
		simCo.addPropertyChangeListener(this);
	}
	
	private final Stroke CROSSHAIR_STROKE = new BasicStroke(1.0f);
	private final Color CROSSHAIR_COLOR = Color.red;
	
	private final float scale = 1.0f;

	private Point3D crossHairPosition;
	private double userHeading;
	private boolean drawCrossHair;
	
	public void setCrossHairPosition(Point3D crossHairPosition) {
		this.crossHairPosition = crossHairPosition;
		map.repaint();
	}

	private void setUserHeading(double userHeading) {
		this.userHeading = userHeading;
		map.repaint();
	}

	private void setDrawCrossHair(boolean drawCrossHair) {
		this.drawCrossHair = drawCrossHair;
		map.repaint();
	}

	/**
	 * Reused on every paint; screenPosition overwrites it before it is read.
	 */
	private Point2D crossHairScreenPosition = new Point2D();
	
	public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
		// draw user position
		if (crossHairPosition != null && drawCrossHair) {
			map.screenPosition(crossHairPosition, crossHairScreenPosition);
			// Allows a 100-pixel margin around the viewport, so an arrow near an edge is still
			// drawn partly while far-off positions are skipped.
			if (crossHairScreenPosition.x>-100 && crossHairScreenPosition.y>-100 && crossHairScreenPosition.x<map.getWidth()+100 && crossHairScreenPosition.y<map.getHeight()+100) {
				// draw heading arrow
				g.setColor(CROSSHAIR_COLOR);
				g.setStroke(CROSSHAIR_STROKE);
				// The saved transform is restored afterwards, so the translate, rotate and scale
				// do not affect later renderers.
				AffineTransform at = g.getTransform();
				g.translate(crossHairScreenPosition.x, crossHairScreenPosition.y);
				// The heading is in radians, as defined in SimConnectStub. The arrow points toward
				// negative y (up) at 0, and a positive angle turns it clockwise on screen; the map
				// rotation is added, as the object renderers do.
				g.rotate(userHeading + map.getRotation());
				g.scale(scale, scale);
				// The shaft runs from y=-5 to y=10; the two strokes from (±8,6) meet at (0,-2) to
				// form the arrowhead.
				g.drawLine(0, -5, 0, 10);
				g.drawLine(-8, 6, 0, -2);
				g.drawLine(8, 6, 0, -2);
				g.setTransform(at);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();
		Object val = evt.getNewValue();
		if (SimConnectStub.CONNECTED.equals(propName)) {
			// Connected carries the version string on open and null on quit or disconnect.
			boolean coState = evt.getNewValue() != null;
			setDrawCrossHair(coState);
		} else if (SimConnectStub.POSITION.equals(propName)) {
			setCrossHairPosition((Point3D)val);
		} else if (SimConnectStub.HEADING.equals(propName)) {
			// SimConnectStub fires the heading as a boxed Double.
			setUserHeading((Double)val);
		}
	}

}
