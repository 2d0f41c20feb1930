/*
 * Lets a key pressed in the simulator add an object at the user's current position and heading.
 * The constructor listens to three sources: the stub's "Connected" property triggers onConnect,
 * the file provider's "File" property switches the handler on or off, and the config supplies the
 * key name. onConnect binds that key to a client event and registers this object with the
 * dispatcher, which then delivers events to handleEvent. The key is only read by onConnect, so a
 * changed key takes effect at the next connection.
 */
package valrarel.whisplacer.simconnect;

import valrarel.simconnect.SimConnect;
import valrarel.simconnect.recv.DispatcherTask;
import valrarel.simconnect.recv.EventHandler;
import valrarel.simconnect.recv.RecvEvent;
import valrarel.whisplacer.AbstractAddAction;
import valrarel.whisplacer.FileManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geom.Point3D;

public class AddObjectByKeyPress implements EventHandler {
    private static final String CONFIG_SECTION = "simconnect";
    private static final String CONFIG_KEY = "insert_key";
    private final SimConnectStub stub;
    private String event;
    private final AbstractAddAction adder;
    /**
     * Starts false, so key presses are ignored until the file provider reports a non-null "File".
     */
    private boolean enabled;

    public AddObjectByKeyPress(SimConnectStub stub, Config config, AbstractAddAction aa, FileManager fileProvider) {
        this.stub = stub;
        adder = aa;
        stub.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("Connected")) {
                    // A null new value means a disconnect, which needs no unmapping here.
                    if (evt.getNewValue() != null) {
                        onConnect();
                    }
                }
            }
        });
        fileProvider.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("File")) {
                    enabled = (evt.getNewValue() != null);
                }
            }
        });
        // The default "o" is used when the simconnect section has no insert_key entry.
        event = config.getOrSet(CONFIG_SECTION, CONFIG_KEY, "o");
        config.addConfigChangeListener(CONFIG_SECTION, CONFIG_KEY, new ConfigChangeListener() {
            public void configChange(ConfigChangeEvent e) {
                event = config.get(CONFIG_SECTION, CONFIG_KEY, "o");
            }
        });
    }

    /**
     * The mapping chain must run in this order: the client event must exist before an input event
     * can point at it, and the group must hold it before notifications reach the dispatcher.
     */
    protected void onConnect() {
        SimConnect sc = stub.getSimConnect();
        if (sc == null) return;
        try {
            sc.mapClientEventToSimEvent(ID.EVENT_INSERT_OBJECT);
            sc.mapInputEventToClientEvent(ID.INPUT_INSERT_OBJECT, event, ID.EVENT_INSERT_OBJECT);
            sc.setInputGroupState(ID.INPUT_INSERT_OBJECT, true);
            sc.addClientEventToNotificationGroup(ID.GROUP_INSERT_OBJECT, ID.EVENT_INSERT_OBJECT, false);
        } catch (IOException ioe) {
            // A mapping failure is only printed; the dispatcher registration below still runs.
            System.err.println("Could not map the insert key \"" + event + "\": " + ioe);
        }
        DispatcherTask dt = stub.getDispatcher();
        if (dt != null) dt.addEventHandler(this);
    }

    public void handleEvent(SimConnect sender, RecvEvent e) {
        // Both checks are needed: the event ID must match this handler's ordinal, and a file must
        // be open.
        if (ID.EVENT_INSERT_OBJECT.isEvent(e) && enabled) {
            Point3D pos = stub.getUserPosition();
            double hdg = stub.getUserHeading();
            // A null position skips the add rather than placing an object at an unknown spot.
            if (pos != null && adder != null) {
                adder.add(pos, hdg);
            }
        }
    }
}
