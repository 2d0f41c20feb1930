/*
 * Toggles the simulator connection from one Swing action whose name, description and icon follow
 * the stub's "Connected" property. Connecting runs on a SwingWorker thread so the caller does not
 * wait on it, while disconnecting runs directly on the calling thread.
 */
package valrarel.whisplacer.simconnect;

import valrarel.whisplacer.utils.DefaultAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;

import org.dorlevik.gui.SwingWorker;

public class ConnectAction extends DefaultAction {

    private static final long serialVersionUID = 1L;

    private SimConnectStub simCoMgr;
    private Icon connectIcon;
    private Icon disconnectIcon;

    private static String
        CONNECT_STRING = Messages.get("ConnectAction.0"),
        DISCONNECT_STRING = Messages.get("ConnectAction.1"),
        CONNECT_DESCRIPTION = Messages.get("ConnectAction.2"),
        DISCONNECT_DESCRIPTION = Messages.get("ConnectAction.3");

    public ConnectAction(SimConnectStub sc) {
        super(CONNECT_STRING, CONNECT_DESCRIPTION, null);
        simCoMgr = sc;
        connectIcon = loadIcon("development/Host");
        disconnectIcon = loadIcon("general/Stop");
        setAccelerator(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.SHIFT_MASK);
        // The action is synced to the current state first, because the listener below only reacts
        // to later changes.
        setConnected(sc.isConnected());
        sc.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("Connected".equals(evt.getPropertyName())) {
                    setConnected(evt.getNewValue() != null);
                }
            }
        });
    }

    /**
     * When connected, the action offers the opposite step, so it shows the disconnect text and
     * icon.
     */
    private void setConnected(boolean connected) {
        if (connected) {
            setName(DISCONNECT_STRING);
            setDescription(DISCONNECT_DESCRIPTION);
            setIcon(disconnectIcon);
        } else {
            setName(CONNECT_STRING);
            setDescription(CONNECT_DESCRIPTION);
            setIcon(connectIcon);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (simCoMgr.isConnected()) {
            simCoMgr.disconnect();
        } else {
            // The worker result is null and unused; this action is updated only through the
            // "Connected" property event.
            new SwingWorker() {
                public Object construct() {
                    simCoMgr.connect();
                    return null;
                }
            }.start();
        }

    }
}
