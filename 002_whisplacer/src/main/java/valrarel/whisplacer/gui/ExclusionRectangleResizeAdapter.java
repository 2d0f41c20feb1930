/*
 * Lets the user resize an exclusion rectangle by dragging its four corners on the map. Corners are
 * produced in a fixed order: 0 is max latitude/max longitude, 1 is max latitude/min longitude, 2
 * is min latitude/min longitude and 3 is min latitude/max longitude. translatePoint shifts the two
 * bounds that meet at the dragged corner, re-sorts the bounds if they cross, and returns the
 * corner's index after that. Each resize is recorded as an undoable edit that snapshots the four
 * bounds and swaps them back and forth.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.ExclusionRectangle;

import org.dorlevik.collections.PointVector;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.AbstractUndoableEdit;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;
import org.dorlevik.gui.undo.UndoableEdit;

/**
 * Resize adapter for {@link ExclusionRectangle}s
 *
 */
public class ExclusionRectangleResizeAdapter extends ShapeResizeAdapter<ExclusionRectangle> {

	public ExclusionRectangleResizeAdapter(WorldMap map, UndoManager um, SceneryMapModel mapModel) {
		super(map, um, mapModel, ExclusionRectangle.class);
	}

	@Override
	protected UndoableEdit buildEdit(ExclusionRectangle current) {
		// The edit captures the rectangle's bounds as they are at the moment this is called.
		return new ExclusionRectangleResizeEdit(current);
	}


	/**
	 * A single scratch point is reused for all four corners. Each corner is set from the
	 * rectangle's bounds and passed to map.screenPosition before it is added.
	 */
	private Point2D temp = new Point2D();
	@Override
	protected void getPointsFromCurrent(PointVector points, ExclusionRectangle current) {
		temp.set(current.getLatitudeMaximum(), current.getLongitudeMaximum());
		map.screenPosition(temp);
		points.add(temp);
		temp.set(current.getLatitudeMaximum(), current.getLongitudeMinimum());
		map.screenPosition(temp);
		points.add(temp);
		temp.set(current.getLatitudeMinimum(), current.getLongitudeMinimum());
		map.screenPosition(temp);
		points.add(temp);
		temp.set(current.getLatitudeMinimum(), current.getLongitudeMaximum());
		map.screenPosition(temp);
		points.add(temp);
	}
	
	@Override
	protected int translatePoint(Point2D sp, int pointIndex, ExclusionRectangle current) {
		// sp.x is added to latitude and sp.y to longitude, so sp is applied as a
		// latitude/longitude offset. The index selects which min/max pair the offset moves.
		if (pointIndex == 0) {
			double lat = current.getLatitudeMaximum();
			double lon = current.getLongitudeMaximum();
			lat += sp.x;
			lon += sp.y;
			current.setLatitudeMaximum(lat);
			current.setLongitudeMaximum(lon);
		} else if (pointIndex == 1) {
			double lat = current.getLatitudeMaximum();
			double lon = current.getLongitudeMinimum();
			lat += sp.x;
			lon += sp.y;
			current.setLatitudeMaximum(lat);
			current.setLongitudeMinimum(lon);
		} else if (pointIndex == 2) {
			double lat = current.getLatitudeMinimum();
			double lon = current.getLongitudeMinimum();
			lat += sp.x;
			lon += sp.y;
			current.setLatitudeMinimum(lat);
			current.setLongitudeMinimum(lon);
		} else if (pointIndex == 3) {
			double lat = current.getLatitudeMinimum();
			double lon = current.getLongitudeMaximum();
			lat += sp.x;
			lon += sp.y;
			current.setLatitudeMinimum(lat);
			current.setLongitudeMaximum(lon);
		}
		// If a drag pushes one bound past its opposite, the two are swapped so minimum never
		// exceeds maximum. The dragged corner then sits on the other side, so its index changes
		// too.
		boolean switchLat = false;
		boolean switchLon = false;
		double min = current.getLatitudeMinimum();
		double max = current.getLatitudeMaximum();
		if (min > max) {
			current.setLatitudeMaximum(min);
			current.setLatitudeMinimum(max);
			switchLat = true;
		} 
		min = current.getLongitudeMinimum();
		max = current.getLongitudeMaximum();
		if (min > max) {
			current.setLongitudeMaximum(min);
			current.setLongitudeMinimum(max);
			switchLon = true;
		}
		// Both axes flipped means the diagonal corner: 0 and 2 swap, and 1 and 3 swap. Example:
		// index 3 + 2 = 5, and 5 - 4 = 1.
		if (switchLat && switchLon) {
			pointIndex += 2;
			if (pointIndex > 3) pointIndex -= 4;
		} else if (switchLat) {
			if (pointIndex == 0) pointIndex = 3;
			else if (pointIndex == 1) pointIndex = 2;
			else if (pointIndex == 2) pointIndex = 1;
			else if (pointIndex == 3) pointIndex = 0;
		} else if (switchLon) {
			// Longitude flipped only: the corner keeps its latitude side, so 0↔1 and 2↔3.
			if (pointIndex == 0) pointIndex = 1;
			else if (pointIndex == 1) pointIndex = 0;
			else if (pointIndex == 2) pointIndex = 3;
			else if (pointIndex == 3) pointIndex = 2;
		}
		return pointIndex;
	}
	
	
	
	private class ExclusionRectangleResizeEdit extends AbstractUndoableEdit {
		
		private ExclusionRectangle exr;
		/**
		 * Bounds saved at construction. After each undo or redo they hold the state to restore
		 * next time.
		 */
		private double minLat, minLon, maxLat, maxLon;
		
		ExclusionRectangleResizeEdit(ExclusionRectangle ex) {
			super(Messages.get("ExclusionRectangleResizeAdapter.2"));
			exr = ex;
			minLat = ex.getLatitudeMinimum();
			minLon = ex.getLongitudeMinimum();
			maxLat = ex.getLatitudeMaximum();
			maxLon = ex.getLongitudeMaximum();
		}
		
		/**
		 * Reads the current bounds before overwriting them with the saved ones, then stores the
		 * read values. This lets one method serve both undo and redo. The model is notified so
		 * views refresh.
		 */
		protected void switchState() {
			double minLatC = exr.getLatitudeMinimum();
			double minLonC = exr.getLongitudeMinimum();
			double maxLatC = exr.getLatitudeMaximum();
			double maxLonC = exr.getLongitudeMaximum();
			exr.setLatitudeMaximum(maxLat);
			exr.setLatitudeMinimum(minLat);
			exr.setLongitudeMaximum(maxLon);
			exr.setLongitudeMinimum(minLon);
			minLat = minLatC;
			maxLat = maxLatC;
			minLon = minLonC;
			maxLon = maxLonC;
			model.objectUpdated(exr);
		}

		@Override
		public void die() {
			// Releases the rectangle reference once the edit is discarded.
			exr = null;
			
		}

		@Override
		public void undo() throws CannotUndoException {
			// The superclass call comes before the swap, so an exception it throws leaves the
			// rectangle unchanged.
			super.undo();
			switchState();
		}

		@Override
		public void redo() throws CannotUndoException {
			super.redo();
			switchState();
		}

	}

}
