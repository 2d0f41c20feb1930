/*
 * Receives a MapSelectionEvent whenever the map's selection changes.
 */
package valrarel.whisplacer.map;

import java.util.EventListener;

/**
 * 
 * Selection changed event receiver.
 * 
 *
 */
public interface MapSelectionListener extends EventListener {

	void onSelectionChange(MapSelectionEvent e);
	
}
