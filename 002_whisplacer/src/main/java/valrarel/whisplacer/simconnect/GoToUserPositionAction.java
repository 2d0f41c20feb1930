/*
 * Centres the map on the user's last reported simulator position. Positions come from the stub's
 * "Position" property. The first position after each connect or disconnect recentres the map
 * automatically; after that the map only moves when the action is triggered.
 */
package valrarel.whisplacer.simconnect;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.dorlevik.geom.Point2D;

public class GoToUserPositionAction extends DefaultAction {
    private Point2D lastUserPoint;
    private boolean firstWent;

    private WorldMap map;

    public GoToUserPositionAction(SimConnectStub mgr, WorldMap map) {
        super(Messages.get("GoToUserPositionAction.1"), Messages.get("GoToUserPositionAction.2"), "general/Search");
        this.map = map;
        setEnabled(mgr.isConnected());
        mgr.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("Connected".equals(evt.getPropertyName())) {
                    boolean coState = evt.getNewValue() != null;
                    setEnabled(coState);
                    // Cleared on every connection change, so the next position recentres the map
                    // once.
                    firstWent = false;
                }
                if ("Position".equals(evt.getPropertyName())) {
                    lastUserPoint = (Point2D) evt.getNewValue();
                    // Passing null is fine because actionPerformed ignores its event argument.
                    if (!firstWent) actionPerformed(null);
                    firstWent = true;
                }
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        // Before any position has arrived, the action does nothing.
        if (map != null && lastUserPoint != null) {
            map.setCenter(lastUserPoint);
        }
    }


}
