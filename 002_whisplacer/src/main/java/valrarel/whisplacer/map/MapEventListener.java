package valrarel.whisplacer.map;

import java.util.EventListener;

/**
 * Listener of {@link MapModelEvent}.
 * 
 *
 */
public interface MapEventListener extends EventListener {

	/**
	 * Called when changes into {@link MapModel} occur.
	 */
	void onMapEvent(MapModelEvent e);

}
