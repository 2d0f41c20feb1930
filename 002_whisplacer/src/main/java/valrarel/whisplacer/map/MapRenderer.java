package valrarel.whisplacer.map;

import java.awt.Graphics2D;

import org.dorlevik.geom.Point2D;

/**
 * Object renderer delegate. 
 *
 */
public interface MapRenderer {

	/**
	 * Draw some object from model, selection or some other source.
	 */
	public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected);
	
}
