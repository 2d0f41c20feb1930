package valrarel.whisplacer.map;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Mouse wheel zoom.
 * 
 */
class MouseWheelZoomAdapter extends MapMouseAdapter {

	/**
	 * Construct new instance of this adapter.<p>
	 * After creation, adapter instance is registered as MouseWheelListener for <code>map</code>.
	 *  
	 * @param map target map
	 */
	public MouseWheelZoomAdapter(WorldMap map) {
		super(map);
		map.addMouseWheelListener(this);
	}

    public void mouseWheelMoved(MouseWheelEvent e) {
    	// Only with Ctrl and Shift both up, leaving those combinations to the rotate adapter.
    	if (mouseConditions(e, 0, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) {
    		// One fixed step per event, whatever the notch count. 0.9 and 1.1 are not inverses, so
    		// zooming in then out from scale 100 ends at 99.
    		double rotation = e.getPreciseWheelRotation();
    		double factor = rotation > 0 ? 0.9 : rotation < 0 ? 1.1 : 1.0;
    		double currentScale = map.getScale();
    		map.setScale(currentScale * factor);
    	}
    }

}
