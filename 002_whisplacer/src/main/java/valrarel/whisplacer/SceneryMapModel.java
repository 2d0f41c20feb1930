/*
 * Exposes a scenery's element list to the map and the object table. It gives indexed and iterated
 * access, reads and moves map positions for several object kinds, and adds or removes elements
 * while firing matching events to listeners. setScenery swaps the backing list. Add and remove
 * calls need a scenery to have been set first, because they use the list directly.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.gui.refactorytools.PolyLine;
import valrarel.whisplacer.gui.refactorytools.PolyLinePoint;
import valrarel.whisplacer.map.AbstractMapModel;
import valrarel.whisplacer.map.MapModelEvent;
import valrarel.whisplacer.map.ObjectTableModel;
import valrarel.whisplacer.scenery.ExclusionRectangle;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.scenery.SceneryElement;
import valrarel.whisplacer.scenery.SceneryObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dorlevik.collections.Iterators;
import org.dorlevik.geom.Point2D;

public class SceneryMapModel extends AbstractMapModel implements ObjectTableModel {

	/**
	 * Backing list. It is null until a scenery is set, and again after setScenery(null). size and
	 * iterator treat null as empty, but get, add and remove need it set.
	 */
	private List<SceneryElement> elements;

	/**
	 * The old elements are copied to an array and announced as removed before the list is swapped.
	 * A single contents-changed event then follows for the new list.
	 */
	private void setScenery(List<SceneryElement> elements) {
		SceneryElement[] oldElements;
		if (this.elements != null) {
			oldElements = new SceneryElement[this.elements.size()];
			oldElements = this.elements.toArray(oldElements);
			fireObjectsRemoved(this, oldElements);
		}
		this.elements = elements;
		// TODO: Remove items instead of doing that?
		fireContentsChanged(this);
	}

	public void setScenery(Scenery sf) {
		if (sf == null) {
			// The cast selects the private list overload. A null scenery clears the model.
			setScenery((List<SceneryElement>) null);
		} else {
			setScenery(sf.getObjects());
		}
	}

	//--------------------------------------------------------------------------
	// AbstractMapModel methods
	//--------------------------------------------------------------------------

	@Override
	public Object get(int index) {
		return elements.get(index);
	}

	@Override
	public int size() {
		if (elements == null) {
			return 0;
		} else {
			return elements.size();
		}
	}

	@Override
	public Iterator<SceneryElement> iterator() {
		if (elements != null) {
			return elements.iterator();
		}
		return Iterators.emptyIterator();
	}

	@Override
	public boolean getPosition(Object o, Point2D pos) {
		if (o instanceof SceneryObject) {
			SceneryObject so = (SceneryObject) o;
			pos.set(so.getLatitude(), so.getLongitude());
			return true;
		} else if (o instanceof ExclusionRectangle) {
			ExclusionRectangle exr = (ExclusionRectangle) o;
			double midLat = (exr.getLatitudeMaximum() + exr.getLatitudeMinimum()) / 2.0;
			double midLon = (exr.getLongitudeMaximum() + exr.getLongitudeMinimum()) / 2.0;
			pos.set(midLat, midLon);
			return true;
		} else if (o instanceof PolyLinePoint) {
			PolyLinePoint pt = (PolyLinePoint) o;
			pos.set(pt.x, pt.y);
			return true;
		} else if (o instanceof PolyLine) {
			PolyLine pl = (PolyLine) o;
			if (pl.getPoints() != null && pl.getPoints().length > 0) {
				PolyLinePoint pt = pl.getPoints()[0];
				pos.set(pt.x, pt.y);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setPosition(Object o, Point2D pos) {
		if (o instanceof SceneryObject) {
			SceneryObject so = (SceneryObject) o;
			so.setPosition(pos);
			fireObjectChanged(this, so);
			return true;
		} else if (o instanceof ExclusionRectangle) {
			ExclusionRectangle exr = (ExclusionRectangle) o;
			double midLat = (exr.getLatitudeMaximum() + exr.getLatitudeMinimum()) / 2.0;
			double midLon = (exr.getLongitudeMaximum() + exr.getLongitudeMinimum()) / 2.0;
			double offsetX = pos.x - midLat;
			double offsetY = pos.y - midLon;
			exr.setLatitudeMaximum(exr.getLatitudeMaximum() + offsetX);
			exr.setLatitudeMinimum(exr.getLatitudeMinimum() + offsetX);
			exr.setLongitudeMaximum(exr.getLongitudeMaximum() + offsetY);
			exr.setLongitudeMinimum(exr.getLongitudeMinimum() + offsetY);
			fireObjectChanged(this, exr);
			return true;
		} else if (o instanceof PolyLinePoint) {
			PolyLinePoint pt = (PolyLinePoint) o;
			pt.x = pos.x;
			pt.y = pos.y;
			fireObjectChanged(this, pt);
			return true;
		}
		return false;
	}

	@Override
	public boolean isEditable(Object o) {
		if (o instanceof SceneryObject) {
			return true;
		} else if (o instanceof ExclusionRectangle) {
			return true;
		} else if (o instanceof PolyLinePoint) {
			return true;
		}
		return false;
	}

	//--------------------------------------------------------------------------
	// ObjectTableModel implementation
	//--------------------------------------------------------------------------

	@Override
	public void objectUpdated(Object o) {
		fireObjectChanged(this, o);
	}

	@Override
	public void objectViewUpdated(Object o) {
		// Fires OBJECT_VIEW_CHANGED rather than an object change, for updates that concern only
		// how the object is displayed.
		fireChanges(this, MapModelEvent.EventType.OBJECT_VIEW_CHANGED, o);
	}

	@Override
	public void objectsUpdated(Object[] o) {
		fireObjectsChanged(this, o);
	}

	@Override
	public void objectsUpdated(Collection<Object> o) {
		// Copies to an array and delegates, so the whole collection goes out as one batch event.
		Object[] batch = new Object[o.size()];
		batch = o.toArray(batch);
		objectsUpdated(batch);
	}

	@Override
	public void objectsUpdated(Vector<Object> o) {
		// Same as the Collection overload: one batch event for the whole vector.
		Object[] batch = new Object[o.size()];
		batch = o.toArray(batch);
		objectsUpdated(batch);
	}

	@Override
	public void addObject(Object o) {
		// Objects that are not scenery elements are ignored and fire no event.
		if (o instanceof SceneryElement) {
			SceneryElement selt = (SceneryElement) o;
			elements.add(selt);
			fireObjectAdded(this, selt);
		}
	}

	@Override
	public void removeObject(Object o) {
		if (o instanceof SceneryElement) {
			SceneryElement selt = (SceneryElement) o;
			// The event fires only when the list actually held the element. remove drops its first
			// equal occurrence.
			if (elements.remove(selt)) {
				fireObjectRemoved(this, selt);
			}
		}
	}

	@Override
	public void addObjects(Object[] oArray) {
		for (Object o : oArray) {
			if (o instanceof SceneryElement) {
				SceneryElement selt = (SceneryElement) o;
				elements.add(selt);
			}
		}
		// The event carries the whole input array, including entries skipped because they are not
		// scenery elements.
		fireObjectsAdded(this, oArray);
	}

	@Override
	public void removeObjects(Object[] oArray) {
		for (Object o : oArray) {
			if (o instanceof SceneryElement) {
				SceneryElement selt = (SceneryElement) o;
				elements.remove(selt);
			}
		}
		// Fired for the whole array, whether or not each entry was in the list.
		fireObjectsRemoved(this, oArray);
	}

	@Override
	public void addObjects(Vector<Object> oVector) {
		Object[] oTab = new Object[oVector.size()];
		oTab = oVector.toArray(oTab);
		addObjects(oTab);
	}

	@Override
	public void removeObjects(Vector<Object> oVector) {
		Object[] oTab = new Object[oVector.size()];
		oTab = oVector.toArray(oTab);
		removeObjects(oTab);
	}
}
