/*
 * Drags trigger vertices, which are stored as metre offsets from the trigger's latitude and
 * longitude. They are converted to screen points for picking, and screen drag deltas are converted
 * back to metres. Each drag is wrapped in a TriggerResizeEdit that swaps vertex coordinates on
 * undo and redo.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Trigger;

import java.util.List;

import org.dorlevik.collections.PointVector;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.AbstractUndoableEdit;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;
import org.dorlevik.gui.undo.UndoableEdit;

/**
 * Adapter for dragging vertexes of the weather trigger
 */
public class TriggerResizeAdapter extends ShapeResizeAdapter<Trigger>
{
	public TriggerResizeAdapter(WorldMap map, UndoManager um, SceneryMapModel mapModel) {
		super(map, um, mapModel, Trigger.class);
	}

	@Override
	protected UndoableEdit buildEdit(Trigger t) {
		return new TriggerResizeEdit(t);
	}

	private Point2D temp = new Point2D();

	@Override
	protected void getPointsFromCurrent(PointVector pv, Trigger t) {
		// With no vertices nothing is added, so mousePressed finds no vertex and ignores the
		// click.
		if (t.numberVertices() == 0) {
			return;
		}
		double centerLat = t.getLatitude();
		double centerLon = t.getLongitude();
		double currentLat = t.getLatitude();
		// radians per meter of earth perimeter
		double sc = 1.567855942887398e-07;
		for (Point2D p : t.getVertices()) {
			// Swaps x and y into (latitude, longitude) order and converts metres to radians,
			// dividing the longitude by the cosine of the latitude. It then adds the trigger
			// centre before projecting to the screen.
			temp.set(p.y, p.x);
			temp.scale(sc, sc / Math.cos(currentLat));
			temp.translate(centerLat, centerLon);
			map.screenPosition(temp);
			pv.add(temp);
		}
	}

	@Override
	protected int translatePoint(Point2D sp, int pointIndex, Trigger t) {
		double earthPerimeter = 40075016.68557849d;// meters
		double currentLat = t.getLatitude();
		// Divides the radian delta by radians per metre, scaling the second axis by the cosine of
		// the latitude, so a first component of 1e-6 becomes about 6.38 m. The delta is applied to
		// the vertex with its axes swapped back.
		sp.scale(1d / (2 * Math.PI / earthPerimeter), 1d / (2 * Math.PI / earthPerimeter / Math.cos(currentLat)));
		t.getVertices().get(pointIndex).translate(sp.y, sp.x);
		return pointIndex;
	}

	private class TriggerResizeEdit extends AbstractUndoableEdit
	{
		private Trigger t;
		private PointVector pv;

		TriggerResizeEdit(Trigger t) {
			super(Messages.get("TriggerResizeAdapter.0")); //$NON-NLS-1$
			this.t = t;
			this.pv = new PointVector(t.numberVertices());
			if (t.getVertices() != null)
				for (Point2D p : t.getVertices()) {
					this.pv.add(p);
				}
		}

		/**
		 * Swaps the trigger vertices with the saved ones.
		 */
		protected void switchState()
		{
			// Exchanges each live vertex with the recorded one, so one method serves both undo and
			// redo; it assumes the vertex count has not changed since the edit was built.
			List<Point2D> vertices = this.t.getVertices();
			for (int i = 0; i < vertices.size(); i++) {
				Point2D p = vertices.get(i);
				double tx = p.x;
				double ty = p.y;
				p.set(this.pv.getX(i), this.pv.getY(i));
				this.pv.set(i, tx, ty);
			}
			TriggerResizeAdapter.this.model.objectUpdated(this.t);
		}

		@Override
		public void die()
		{
			this.t = null;
			this.pv = null;
		}

		@Override
		public void undo()
				throws CannotUndoException
		{
			super.undo();
			switchState();
		}

		@Override
		public void redo()
				throws CannotUndoException
		{
			super.redo();
			switchState();
		}
	}
}
