/*
 * Pans a WorldMap. Dragging with the right button shifts the centre along with the pointer, and a
 * right double-click centres the map on the clicked point. The constructor registers the adapter
 * for both mouse and motion events. mousePressed records the press event and the centre at that
 * moment, and the drag computation measures against both. mouseReleased clears them and restores
 * the cursor.
 */
package valrarel.whisplacer.map;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.dorlevik.geom.Point2D;

/**
 * Moves the map center by dragging or by double right-click.
 */
public class CenterMoveAdapter extends MapMouseAdapter
{
	private MouseEvent dragStartEvent;
	private Point2D dragStartCenterPoint;

	public CenterMoveAdapter(WorldMap map) {
		super(map);
		map.addMouseListener(this);
		map.addMouseMotionListener(this);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		dragStartEvent = e;
		dragStartCenterPoint = map.getCenter();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// only map move is supported
		dragStartEvent = null;
		dragStartCenterPoint = null;
		map.resetCursor();
		map.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Point2D sp = new Point2D(e.getX(), e.getY());

		if(dragStartEvent != null &&
		mouseConditions(e, InputEvent.BUTTON3_DOWN_MASK,
			InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
			| InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK)) {
			// map drag
			map.setMoveCursor();
			// The pixel offset since the press is negated and added to the screen centre, then
			// converted to world coordinates. Subtracting the current centre gives the world
			// offset, which is added to the centre recorded at the press. For example, dragging 10
			// px right picks the point 10 px left of the centre, so the map follows the pointer.
			sp.translate(-dragStartEvent.getX() , -dragStartEvent.getY());
			sp.scale(-1.0);
			sp.translate(map.getWidth() / 2, map.getHeight() / 2);
			map.worldPosition(sp);
			sp.translate(-map.getCenterLatitude(), -map.getCenterLongitude());
			sp.translate(dragStartCenterPoint);
			map.setCenter(sp);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if((e.getButton() == MouseEvent.BUTTON3)&&(e.getClickCount() == 2)) {
			Point2D wp = worldPosition(e);
			map.setCenter(wp);
		}
	}
}
