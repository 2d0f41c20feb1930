/*
 * While the lock is on, keeps the simulator's user position in step with the map. It listens to
 * the map's "Center" and "Rotation" changes and pushes the map centre and negated rotation to the
 * stub. Each connect or disconnect clears the lock and fires "Locked", so a bound toggle control
 * can follow it. The action is enabled only while connected.
 */
package valrarel.whisplacer.simconnect;

import valrarel.whisplacer.map.WorldMap;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

public class LockToMapPositionAction extends AbstractAction implements PropertyChangeListener {
    public static final String LOCKED = "Locked";
    private boolean lockEnabled = false;
    private boolean connected;

    private WorldMap map;
    private SimConnectStub scMgr;

    public LockToMapPositionAction(SimConnectStub mgr, WorldMap map) {
        super(Messages.get("LockToMapPositionAction.2"));
        this.scMgr = mgr;
        this.map = map;
        this.map.addPropertyChangeListener(this);
        mgr.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();
                if ("Connected".equals(propName)) {
                    connected = evt.getNewValue() != null;
                    setConnected(connected);
                }
            }
        });
        // Sets the initial state; firing "Locked" from false to false sends nothing, because
        // AbstractAction skips equal values.
        setConnected(mgr.isConnected());
    }

    private void setConnected(boolean c) {
        connected = c;
        setEnabled(connected);

        boolean oldUserEnabled = lockEnabled;
        // The lock is cleared on connect as well as on disconnect, so the user must turn it on
        // again after reconnecting.
        lockEnabled = false;
        firePropertyChange(LOCKED, oldUserEnabled, lockEnabled);
    }

    private void updateFSPosition() {
        // The map's rotation is negated to give the heading; the latitude and longitude come from
        // the map centre.
        scMgr.setUserPosition(map.getCenterLatitude(), map.getCenterLongitude(), 5, -map.getRotation());
    }

    public void actionPerformed(ActionEvent e) {
        if (connected) {
            boolean oldUserEnabled = lockEnabled;
            lockEnabled = !lockEnabled;
            firePropertyChange(LOCKED, oldUserEnabled, lockEnabled);
            // Turning the lock on syncs the position at once instead of waiting for the next map
            // change.
            if (lockEnabled) updateFSPosition();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Changes arriving while disconnected or unlocked are dropped, not queued.
        if (("Center".equals(evt.getPropertyName()) || "Rotation".equals(evt.getPropertyName())) && connected) {
            if (lockEnabled) {
                updateFSPosition();
            }
        }
    }

}
