/*
 * A map renderer that also reports the screen shape an object covers when drawn.
 */
package valrarel.whisplacer.map;

import java.awt.Shape;

import org.dorlevik.geom.Point2D;

public interface MapObjectRenderer extends MapRenderer {

	public Shape getBoundingBox(Object obj, WorldMap map, Point2D screenPos, boolean selected); 

}
