package valrarel.whisplacer.map;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Use mouse rotation to turn map.
 */
public class MouseWheelRotateAdapter extends MapMouseAdapter {

	/**
	 * Rotation angle per one move of MOUSE_WHEEL (10 degrees).
	 */
	private static final double ROTATION_STEP = 0.17453292519943295;

	/**
	 * Rotation angle per one move of MOUSE_WHEEL (1 degree).
	 */
	private static final double ROTATION_STEP_FINE = 1.0 * 0.017453292519943295;

	/**
	 * Construct new instance of this adapter.<p>
	 * After creation, adapter instance is registered as MouseWheelListener for <code>map</code>.
	 *  
	 * @param map target map
	 */
	public MouseWheelRotateAdapter(final WorldMap map) {
		super(map);
		map.addMouseWheelListener(this);
	}

    public void mouseWheelMoved(final MouseWheelEvent e) {
    	// Ctrl alone turns the map by 10° per notch and Shift alone by 1°; with both held, neither
    	// branch runs. A positive wheel rotation lowers the angle, e.g. two notches with Ctrl
    	// subtract 0.349 rad.
    	if (mouseConditions(e, InputEvent.CTRL_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK)) {
    		final double curAngle = map.getRotation();
    		map.setRotation((curAngle - ROTATION_STEP*e.getWheelRotation()));
    	} else if (mouseConditions(e, InputEvent.SHIFT_DOWN_MASK, InputEvent.CTRL_DOWN_MASK)) {
    		final double curAngle = map.getRotation();
    		map.setRotation((curAngle - ROTATION_STEP_FINE*e.getWheelRotation()));
    	}
    }

}
