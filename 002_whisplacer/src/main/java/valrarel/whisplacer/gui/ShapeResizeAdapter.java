/*
 * Lets the user drag one vertex of a single selected shape of type T on the map, recording the
 * whole drag as one undoable edit. mousePressed picks a vertex from screen points supplied by
 * getPointsFromCurrent and creates the edit through buildEdit. mouseDragged turns each pixel delta
 * into map units and hands it to translatePoint. mouseReleased posts the edit and clears the drag
 * state.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.MapMouseAdapter;
import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;

import java.awt.event.MouseEvent;

import org.dorlevik.collections.PointVector;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;
import org.dorlevik.gui.undo.UndoableEdit;

/**
 * Base class to adapt ResizeAdapters for shapes that have acces to their list of vertices
 */
public abstract class ShapeResizeAdapter<T> extends MapMouseAdapter
{
	private final UndoManager undo;
	protected final SceneryMapModel model;
	private final MapSelectionModel selectionModel;

	private Point2D lastDragPoint = new Point2D();
	private Point2D sp = new Point2D();

	/**
	 * Shape being dragged; it is null when no drag is in progress, which makes mouseDragged return
	 * at once.
	 */
	private T current;
	/**
	 * Screen positions of the current shape's vertices, cleared and refilled on each qualifying
	 * press.
	 */
	private PointVector points;
	private int pointIndex;
	private Class<?> clt;
	private UndoableEdit edit;

	public ShapeResizeAdapter(WorldMap map, UndoManager um, SceneryMapModel mapModel, Class<T> clt)
	{
		super(map);
		this.undo = um;
		this.clt = clt;
		this.selectionModel = map.getSelectionModel();
		this.model = mapModel;
		map.addMouseListener(this);
		map.addMouseMotionListener(this);
		this.points = new PointVector();
	}

	protected abstract void getPointsFromCurrent(PointVector points, T current);

	protected abstract int translatePoint(Point2D sp, int index, T current);

	protected abstract UndoableEdit buildEdit(T current);

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (isLocked())
			return;
		if ((this.selectionModel.size() == 1) && (this.clt.isInstance(this.selectionModel.getFirst())) && (mouseConditions(e,
				1024, 6336)))
		{
			this.current = (T) this.selectionModel.getFirst();
			this.points.clear();
			getPointsFromCurrent(this.points, this.current);
			int x = e.getX();
			int y = e.getY();
			// pick the first vertex close enough to the click
			this.pointIndex = -1;
			// Uses Manhattan distance in pixels and takes the first vertex in list order under 10,
			// not the nearest: a click at (100,100) picks a vertex at (104,103) (distance 7) but
			// not one at (106,105) (distance 11).
			for (int i = 0; i < this.points.size(); i++) {
				Point2D p = this.points.get(i);
				double dist = Math.abs(x - p.x) + Math.abs(y - p.y);
				if (dist < 10.0) {
					this.pointIndex = i;
					break;
				}
			}

			if (this.pointIndex == -1) {
				this.current = null;
				return;
			}
			if (!tryLock()) {
				this.current = null;
				return;
			}

			// Built before any vertex moves, so the edit sees the state from before the drag.
			this.edit = buildEdit(this.current);
			this.lastDragPoint = new Point2D(x, y);
			return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (isLocked())
			return;
		// Posting only on release makes a whole drag a single undo step.
		if ((this.edit != null) && (this.undo != null)) {
			this.undo.postEdit(this.edit);
		}
		this.edit = null;
		this.current = null;
		this.lastDragPoint = null;
		this.pointIndex = -1;
		releaseLock();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (this.current == null)
			return;
		if (isLocked())
			return;
		this.sp.set(e.getX(), e.getY());
		if (mouseConditions(e, 1024, 6336)) {
			double sc = this.map.getScale();
			double cl = this.map.getCenterLatitude();

			// Converts the pixel delta since the last event: it removes the map rotation and
			// divides by the scale, with the second axis also multiplied by the cosine of the
			// centre latitude. It then swaps the axes and negates the first component.
			this.sp.translate(-this.lastDragPoint.x, -this.lastDragPoint.y);
			this.sp.rotate(-this.map.getRotation());
			this.sp.scale(1.0D / sc, 1.0D / sc * Math.cos(cl));
			this.sp.swap();
			this.sp.scale(-1.0D, 1.0D);

			// The subclass may return a different index, which later drag events then use.
			this.pointIndex = translatePoint(this.sp, this.pointIndex, this.current);
			this.model.objectUpdated(this.current);
		}
		// Updated even when the button check fails, so the next delta starts from this event and
		// the vertex does not jump.
		this.lastDragPoint.set(e.getX(), e.getY());
	}
}
