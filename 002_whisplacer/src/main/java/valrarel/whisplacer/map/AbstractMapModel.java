/*
 * Supplies map models with listener bookkeeping and event dispatch, leaving the content itself to
 * subclasses. Listeners are stored in a Swing EventListenerList under the MapEventListener key.
 * Each fire helper maps to one MapModelEvent type and passes through one of two fireChanges
 * overloads: one for a single object, one for an array. Each dispatch builds at most one event,
 * and only when a listener is registered, and every listener receives that same instance.
 */
package valrarel.whisplacer.map;

import javax.swing.event.EventListenerList;

public abstract class AbstractMapModel<T> implements MapModel<T> {
	/* (non-Javadoc)
	 * @see valrarel.whisplacer.map.MapModel#addModelListener(valrarel.whisplacer.map.MapEventListener)
	 */
	@Override
	public void addModelListener(MapEventListener l) {
		listenerList.add(MapEventListener.class, l);
	}

	/* (non-Javadoc)
	 * @see valrarel.whisplacer.map.MapModel#removeModelListener(valrarel.whisplacer.map.MapEventListener)
	 */
	@Override
	public void removeModelListener(MapEventListener l) {
		listenerList.remove(MapEventListener.class, l);
	}

	protected MapEventListener[] getListeners() {
		return listenerList.getListeners(MapEventListener.class);
	}

	protected void fireContentsChanged(Object source) {
		// The cast to T selects the single-object overload. A bare null would fit both the T and
		// the T[] parameter.
		fireChanges(source, MapModelEvent.EventType.CONTENTS_CHANGED, (T)null);
	}

	protected void fireObjectChanged(Object source, T object) {
		fireChanges(source, MapModelEvent.EventType.OBJECT_CHANGED, object);
	}
	protected void fireObjectAdded(Object source, T object) {
		fireChanges(source, MapModelEvent.EventType.OBJECT_ADDED, object);
	}
	protected void fireObjectRemoved(Object source, T object) {
		fireChanges(source, MapModelEvent.EventType.OBJECT_REMOVED, object);
	}

	protected void fireObjectsChanged(Object source, T[] objects) {
		fireChanges(source, MapModelEvent.EventType.OBJECTS_CHANGED, objects);
	}
	protected void fireObjectsAdded(Object source, T[] objects) {
		fireChanges(source, MapModelEvent.EventType.OBJECTS_ADDED, objects);
	}
	protected void fireObjectsRemoved(Object source, T[] objects) {
		fireChanges(source, MapModelEvent.EventType.OBJECTS_REMOVED, objects);
	}

	protected void fireChanges(Object source, MapModelEvent.EventType type, T value) {
		Object[] listeners = listenerList.getListenerList();
		MapModelEvent e = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for(int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==MapEventListener.class) {
				// Lazily create the event:
				if (e == null) {
					e = new MapModelEvent(source, type, value);
				}
				((MapEventListener)listeners[i+1]).onMapEvent(e);
			}
		}
	}
	
	/**
	 * Uses the same dispatch as the single-object overload, but the event carries the whole array,
	 * so a batch produces one notification per listener.
	 */
	protected void fireChanges(Object source, MapModelEvent.EventType type, T[] values) {
		Object[] listeners = listenerList.getListenerList();
		MapModelEvent e = null;

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for(int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==MapEventListener.class) {
				// Lazily create the event:
				if (e == null) {
					e = new MapModelEvent(source, type, values);
				}
				((MapEventListener)listeners[i+1]).onMapEvent(e);
			}
		}
	}

	/**
	 * Initialised at declaration, so listeners can be registered from the subclass constructor
	 * onward.
	 */
	protected EventListenerList listenerList = new EventListenerList();
}
