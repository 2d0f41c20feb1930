/*
 * Tracks which map objects are selected and notifies MapSelectionListeners of each change. A list
 * keeps insertion order for getFirst and getSelection, while a hash set answers membership; both
 * always change together. Only objects the map model reports as editable are added or removed. The
 * class also listens to its model and drops selected objects when the model reports them removed
 * or its contents changed. clear and add update the two collections under this instance's lock,
 * and events are fired after the lock is released.
 */
package valrarel.whisplacer.map;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class DefaultMapSelectionModel implements MapSelectionModel, MapEventListener {
	private List<Object> selectedObjectsList = new LinkedList<Object>();
	private Set<Object> selectedObjectsSet = new HashSet<Object>();
	private MapModel mapModel;

	/**
	 * With a null model nothing is registered, but add, remove and toggle call
	 * mapModel.isEditable, so they need a model.
	 */
	public DefaultMapSelectionModel(MapModel<?> mapModel) {
		this.mapModel = mapModel;
		if(mapModel != null)
			mapModel.addModelListener(this);
	}

	@Override
	public void clear() {
		synchronized(this) {
			selectedObjectsList.clear();
			selectedObjectsSet.clear();
		}
		fireEvent(MapSelectionEvent.EventType.CLEAR, null, false);
	}

	@Override
	public boolean contains(Object o) {
		return selectedObjectsSet.contains(o);
	}

	@Override
	public boolean add(Object o) {
		if(!mapModel.isEditable(o))
			return false;
		if(!contains(o)) {
			synchronized(this) {
				selectedObjectsList.add(o);
				selectedObjectsSet.add(o);
			}
			fireEvent(MapSelectionEvent.EventType.ADD, o, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean add(Object[] oArray) {
		// Every editable element fires an ADD event, even if it was already selected. The
		// adjusting flag is true for every element except the last, so three elements give true,
		// true, false. The method returns true regardless of what was added.
		for(int i=0;i<oArray.length;i++) {
			Object o = oArray[i];
			if(mapModel.isEditable(o)) {
				if(!contains(o)) {
					// UNSYNCH at this point!
					synchronized(this) {
						selectedObjectsList.add(o);
						selectedObjectsSet.add(o);
					}
				}
				// fire anyway
				fireEvent(MapSelectionEvent.EventType.ADD, o, i != oArray.length-1);
			}
		}
		return true;
	}

	@Override
	public Object getFirst() {
		if(selectedObjectsList.isEmpty())
			return null;
		return selectedObjectsList.get(0);
	}

	/**
	 * Remember: make sure everything is in order before calling this and
	 * do not rely on this stuff to be synchronized!
	 */
	@Override
	public Collection<Object> getSelection() {
		// Returns the internal list itself. Changes made through it bypass the set and fire no
		// events.
		return selectedObjectsList;
	}

	@Override
	public boolean isEmpty() {
		return selectedObjectsSet.isEmpty();
	}

	@Override
	public boolean remove(Object o) {
		if(!mapModel.isEditable(o))
			return false;
		// The set's result decides whether REMOVE fires; the list is updated alongside it to keep
		// the two in step.
		boolean removed = selectedObjectsSet.remove(o);
		selectedObjectsList.remove(o);
		if(removed)
			fireEvent(MapSelectionEvent.EventType.REMOVE, o, false);
		return removed;
	}

	@Override
	public boolean toggle(Object o) {
		// Returns true when the object was not selected before, meaning an add was attempted.
		if(contains(o)) {
			remove(o);
			return false;
		}
		else {
			add(o);
			return true;
		}
	}

	@Override
	public int size() {
		return selectedObjectsList.size();
	}

	@Override
	public Object[] toArray(Object[] o) {
		return selectedObjectsList.toArray(o);
	}

	protected EventListenerList listenerList = new EventListenerList();

	public MapSelectionListener[] getListeners() {
		return listenerList.getListeners(MapSelectionListener.class);
	}

	@Override
	public void addMapSelectionListener(MapSelectionListener listener) {
		listenerList.add(MapSelectionListener.class, listener);
	}

	@Override
	public void removeMapSelectionListener(MapSelectionListener listener) {
		listenerList.remove(MapSelectionListener.class, listener);
	}

	/**
	 * Uses the same last-to-first, lazily built dispatch as the map model. This model is the event
	 * source, and the adjusting flag is passed through unchanged.
	 */
	protected void fireEvent(MapSelectionEvent.EventType type, Object value, boolean adjusting) {
		Object[] listeners = listenerList.getListenerList();
		MapSelectionEvent e = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for(int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==MapSelectionListener.class) {
				// Lazily create the event:
				if (e == null) {
					e = new MapSelectionEvent(this, value, type, adjusting);
				}
				((MapSelectionListener)listeners[i+1]).onSelectionChange(e);
			}
		}
	}
	
	@Override
	public void onMapEvent(MapModelEvent e) {
		// With nothing selected there is nothing to prune.
		if(size() == 0)
			return;

		if(mapModel == null) {
			// no model attached
			return;
		}

		if(e.getType() == MapModelEvent.EventType.OBJECT_REMOVED) {
			Object obj = e.getObject();
			if(obj != null) {
				if(contains(obj))
					remove(obj);
			}
		} else
		if(e.getType() == MapModelEvent.EventType.OBJECTS_REMOVED) {
			Object[] objs = e.getObjects();

			if(objs != null)
				for(Object obj : objs) {
					if(obj != null) {
						if(contains(obj))
							remove(obj);
					}
				}
		} else
		if(e.getType() == MapModelEvent.EventType.CONTENTS_CHANGED) { 
			// Collects every non-null object the model still holds, then removes each selected
			// object that is missing. The loop runs over an array copy because remove alters the
			// list. For example, a selection {a,b} against model contents {a,c} removes b and
			// fires one REMOVE event.
			Set<Object> present = new HashSet<Object>();
			for(Object o : mapModel) {
				if(o != null)
					present.add(o);
			}
			for(Object o : selectedObjectsList.toArray()) {
				if(!present.contains(o))
					remove(o);
			}
		}
	}
}
