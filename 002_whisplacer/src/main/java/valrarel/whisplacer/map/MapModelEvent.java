/*
 * Event for a change in a map model: its source, an EventType and the affected objects. The
 * single-object constructor wraps its argument in a one-element array and rejects the plural
 * types; the source-only constructor reports CONTENTS_CHANGED with an array holding just null, so
 * getObject then returns null. getObject reads element 0, so it fails on an empty array.
 */
package valrarel.whisplacer.map;

/**
 * Model change event.
 * 
 *
 */
public class MapModelEvent {

	public enum EventType {
		OBJECT_ADDED,
		OBJECTS_ADDED,
		OBJECT_REMOVED,
		OBJECTS_REMOVED,
		OBJECT_CHANGED, 
		OBJECTS_CHANGED, 
		OBJECT_VIEW_CHANGED,
		CONTENTS_CHANGED
	}

	private Object source;
	private EventType type;
	private Object[] objects;
	
	public MapModelEvent(Object source, EventType type, Object[] objects) {
		this.source = source;
		this.type = type;
		this.objects = objects;
	}

	public MapModelEvent(Object source, EventType type, Object object) {
		this(source, type, new Object[]{object});
		if (type == EventType.OBJECTS_ADDED ||
				type == EventType.OBJECTS_CHANGED ||
				type == EventType.OBJECTS_REMOVED)
			throw new IllegalArgumentException("Use array constructor");
	}

	public MapModelEvent(Object source) {
		this(source, EventType.CONTENTS_CHANGED, (Object)null);
	}

	public Object getSource() {
		return source;
	}
	
	public EventType getType() {
		return type;
	}
	
	public Object getObject() {
		return objects[0];
	}

	public Object[] getObjects() {
		return objects;
	}
}
