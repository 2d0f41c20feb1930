/*
 * Event reporting a change to the selection: its source, the affected target object and an ADD,
 * REMOVE or CLEAR type. The adjusting flag is stored as given and returned by isAdjusting.
 */
package valrarel.whisplacer.map;

/**
 * Selected object status changed event.
 * 
 *
 */
public class MapSelectionEvent {

	
	public enum EventType {
		ADD,
		REMOVE,
		CLEAR
	}

	private Object target;
	private EventType type;
	private boolean adjusting;
	private Object source;
	
	public MapSelectionEvent(Object source, Object target, EventType type,
			boolean adjusting) {
		super();
		this.target = target;
		this.source = source;
		this.type = type;
		this.adjusting = adjusting;
	}

	public Object getSource() {
		return source;
	}
	
	public Object getTarget() {
		return target;
	}
	
	public EventType getType() {
		return type;
	}

	public boolean isAdjusting() {
		return adjusting;
	}
	
}
