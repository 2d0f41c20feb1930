package valrarel.whisplacer.map;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import org.dorlevik.geom.Point2D;

/**
 * Simple mouse adapter prototype. <p>
 * Other helper routines are in protected section.
 */
public abstract class MapMouseAdapter implements MouseListener,
MouseMotionListener, MouseWheelListener {
	
	protected final WorldMap map;

	protected MapMouseAdapter(final WorldMap map) {
		this.map = map;
	}
	
	/**
	 * The lock lives on the map and is keyed by this adapter, so adapters sharing one map can
	 * exclude each other.
	 */
	public boolean tryLock() {
		return map.tryLock(this);
	}
	
	public void releaseLock() {
		map.release(this);
	}
	
	public boolean isLocking() {
		return map.isLocking(this);
	}
	
	/**
	 * True only when someone other than this adapter holds the lock. No lock, or our own lock,
	 * gives false.
	 */
	public boolean isLocked() {
		Object lock = map.getLock();
		return lock != null && lock != this;
	}
	
	/**
	 * Check if <code>mouseConditions</code> is granted on event. modifiers
	 * which ON/OFF state is not specified in modifiersOn/modifiersOff don't
	 * affect conditions. If a modifier from <code>modifiersOff</code> is
	 * switched on, we return false.
	 * 
	 * @param me
	 *            event
	 * @param modifiersOn
	 *            modifiers which must be ON
	 * @param modifiersOff
	 *            modifier which must be OFF
	 * @return true if conditions granted
	 */
	protected boolean mouseConditions(final MouseEvent me, final int modifiersOn,
			final int modifiersOff) {
		// Only bits named in either mask are tested. For example, on = BUTTON1 with off = CTRL |
		// SHIFT passes for a left press with Alt held, and fails once Ctrl is down. With on = 0,
		// it passes whenever every off bit is up.
		return ((me.getModifiersEx() & (modifiersOn | modifiersOff)) == modifiersOn);
	}
	
    /**
     * Return world coordinates of projection of mouse event on map.
     * <code>WorldMap.worldPosition()</code> method is used for projection.
     * 
     * @param me
     *            mouse event
     * @param in
     *            Coordinates are stored here. If null, nothing is computed
     *            and null is returned.
     * @return world position of mouse event
     */
    protected final Point2D worldPosition(final MouseEvent me, final Point2D in) {
        if (in != null) {
            in.set(me.getX(), me.getY());
            // Converts in place, so the returned point is in itself.
            map.worldPosition(in);
        }
        return in;
    }
	
    /**
	 * Return world coordinates of projection of mouse event on map. <i>Sadly
	 * creates new instance of Point2D.</i> <code>WorldMap.worldPosition()</code>
	 * method is used for projection.
	 * 
	 * @param me
	 *            mouse event
	 * @return world position of mouse event
	 * @see #worldPosition(MouseEvent, Point2D)
	 */
	protected final Point2D worldPosition(MouseEvent me) {
		return worldPosition(me, new Point2D());
	}
	
	/**
	 * Empty handlers let subclasses override only the events they use. Each subclass registers
	 * itself with the map in its own constructor.
	 */
	public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

}
