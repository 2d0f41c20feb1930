/*
 * Mirrors library objects from a map model into a connected simulator as simulated objects, and
 * keeps their positions in step while tracking is on. A "Connected" change from the stub enables
 * the action, registers data definitions and dispatcher handlers, and reads the auto-insert
 * setting. Tracking pushes model objects onto a pending stack that is drained into eight insertion
 * slots, each keyed by a request ID and the sent packet ID. An assigned-object reply moves the
 * object into a container-ID map and pushes its position; a matching exception frees the slot and
 * inhibits that element. Map events then add, move or remove objects, and removal events from the
 * sim clear container IDs.
 */
package valrarel.whisplacer.fspreview;

import valrarel.simconnect.NotificationPriority;
import valrarel.simconnect.SimConnect;
import valrarel.simconnect.SimConnectDataType;
import valrarel.simconnect.data.InitPosition;
import valrarel.simconnect.recv.AssignedObjectHandler;
import valrarel.simconnect.recv.DispatcherTask;
import valrarel.simconnect.recv.EventHandler;
import valrarel.simconnect.recv.EventObjectHandler;
import valrarel.simconnect.recv.ExceptionHandler;
import valrarel.simconnect.recv.RecvAssignedObjectID;
import valrarel.simconnect.recv.RecvEvent;
import valrarel.simconnect.recv.RecvEventAddRemove;
import valrarel.simconnect.recv.RecvException;
import valrarel.simconnect.recv.SimConnectException;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.map.MapEventListener;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapModelEvent;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.simconnect.ID;
import valrarel.whisplacer.simconnect.SimConnectStub;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.Icon;

import org.dorlevik.conf.Config;
import org.dorlevik.geography.ConvertUnits;

public class LibraryObjectTracker extends DefaultAction implements PropertyChangeListener, MapEventListener, ExceptionHandler, AssignedObjectHandler,
		EventObjectHandler, EventHandler {
	private Icon DEACTIVATED_ICON = loadIcon("general/FindAgain");
	private Icon ACTIVATED_ICON = loadIcon("general/Find");

	/**
	 * Property name fired by setTracking with the old and new tracking flag.
	 */
	public final static String LIBOBJECTS_PREVIEW = "LibObjectsPreview";
	private static String NAME = Messages.get("LibraryObjectTracker.4");
	private static String ACTIVATED_DESCRIPTION = Messages.get("LibraryObjectTracker.5");
	private static String DEACTIVATED_DESCRIPTION = Messages.get("LibraryObjectTracker.6");
	static final String CONFIG_SECTION = "simconnect";
	/**
	 * Read on each connect into needToInsert, which decides whether the first simulator event
	 * switches tracking on by itself.
	 */
	static final String CONFIG_KEY = "autoinsert";

	private final SimConnectStub simConnectStub;
	private boolean tracking = false;
	private final MapModel<?> model;
	/**
	 * Set from config in onConnect and cleared by handleEvent after the first EVENT_SIM, so
	 * auto-insertion happens at most once per connect.
	 */
	private boolean needToInsert;

	public LibraryObjectTracker(final SimConnectStub simConnectStub, MapModel<?> model) {
		super(NAME, DEACTIVATED_DESCRIPTION, null);
		this.simConnectStub = simConnectStub;
		this.model = model;
		simConnectStub.addPropertyChangeListener(this);
		model.addModelListener(this);
		setEnabled(false);
		// With tracking already false, this fires no add or remove work and only sets the
		// deactivated description and icon.
		setTracking(false);
		// Required because Java defaults the slot arrays to false and 0, and processSomeInsertions
		// would never see a slot as idle without it.
		clearInsertionQueues();
	}

	void setTracking(boolean tracking) {
		boolean oldTracking = this.tracking;
		this.tracking = tracking;
		firePropertyChange(LIBOBJECTS_PREVIEW, oldTracking, this.tracking);
		if (oldTracking != this.tracking) {
			debug("Set tracking " + this.tracking);
			if (this.tracking)
				addAllObjects();
			else {
				// Sim objects are removed before the queues are cleared; create replies still in
				// flight then find an empty slot and are deleted in objectInserted.
				removeAllObjects();
				clearInsertionQueues();
			}
		}
		if (this.tracking) {
			setDescription(ACTIVATED_DESCRIPTION);
			setIcon(ACTIVATED_ICON);
		} else {
			setDescription(DEACTIVATED_DESCRIPTION);
			setIcon(DEACTIVATED_ICON);
		}
	}

	public boolean isTracking() {
		return tracking;
	}

	public void actionPerformed(ActionEvent e) {
		// The enabled flag follows the connection state set in propertyChange, so toggling does
		// nothing while disconnected.
		if (enabled)
			setTracking(!tracking);
	}

	private void onConnect() {
		SimConnect sc = simConnectStub.getSimConnect();
		if (sc == null) {
			debug("SimConnect is null?");
			return;
		}
		try {
			debug("Object tracker simconnect init");
			// The six fields must stay in this order (latitude, longitude, altitude, pitch, bank,
			// heading) because updateObject fills its data array by position; angles are radians
			// and altitude is feet.
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AGL, "PLANE LATITUDE", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AGL, "PLANE LONGITUDE", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AGL, "PLANE ALT ABOVE GROUND", "feet", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AGL, "PLANE PITCH DEGREES", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AGL, "PLANE BANK DEGREES", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AGL, "PLANE HEADING DEGREES TRUE", "radians", SimConnectDataType.FLOAT64);
			// Same layout as the AGL definition except altitude, which here is above mean sea
			// level; updateObject picks one per object.
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AMSL, "PLANE LATITUDE", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AMSL, "PLANE LONGITUDE", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AMSL, "PLANE ALTITUDE", "feet", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AMSL, "PLANE PITCH DEGREES", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AMSL, "PLANE BANK DEGREES", "radians", SimConnectDataType.FLOAT64);
			sc.addToDataDefinition(ID.DATA_OBJECT_POS_AMSL, "PLANE HEADING DEGREES TRUE", "radians", SimConnectDataType.FLOAT64);
			// Lets handleEventObject learn when the simulator deletes one of the created objects.
			sc.subscribeToSystemEvent(ID.EVENT_OBJ_REMOVE, "ObjectRemoved");

			// The mapped client event IDs are sent later by setSlew using their ordinals.
			sc.mapClientEventToSimEvent(ID.EVENT_SET_SLEW, "SLEW_ON");
			sc.mapClientEventToSimEvent(ID.EVENT_UNSET_SLEW, "SLEW_OFF");
		}
		
		catch (IOException e) {
			Log.getLog().log(e);
		}
	
		// If the dispatcher is null, no replies or exceptions reach this class, so insertion slots
		// would stay busy.
		DispatcherTask dt = simConnectStub.getDispatcher();
		if (dt != null) {
			dt.addAssignedObjectHandler(this);
			dt.addExceptionHandler(this);
			dt.addEventObjectHandler(this);
			dt.addEventHandler(this);
		}

		Config conf = Config.getGlobalConfig();
		needToInsert = conf.getBoolean(CONFIG_SECTION, CONFIG_KEY, false);
	}

	private void onDisconnect() {
		setTracking(false);
	}

	void debug(String message) {
		Log.SIMCONNECT_DEBUG.log(message);
	}

	void log(String message) {
		Log.SIMCONNECT.log(message);
	}

	void log(String message, Object... args) {
		Log.SIMCONNECT.log(message, args);
	}

	/**
	 * Container ID to object, used to clear the ID when the simulator reports an object removed.
	 */
	private Map<Integer, LibraryObject> objectsByCID = Collections.synchronizedMap(new HashMap<Integer, LibraryObject>());
	/**
	 * Parallel per-slot arrays; a slot is idle only when it is free, its packet ID is -1 and its
	 * object is null, and busy slots hold the object and the packet ID of its create request.
	 */
	private boolean insertionSlotFree[] = new boolean[8];
	private int insertionPacketIDs[] = new int[8];
	private LibraryObject insertionObjects[] = new LibraryObject[8];
	/**
	 * Last in, first out: the most recently queued object is inserted first.
	 */
	private Stack<LibraryObject> pendingInsertions = new Stack<LibraryObject>();

	private synchronized void clearInsertionQueues() {
		pendingInsertions.clear();
		for (int i = 0; i < 8; i++) {
			insertionObjects[i] = null;
			insertionPacketIDs[i] = -1;
			insertionSlotFree[i] = true;
		}
	}

	private void insertObjectAtSlot(int slotNumber, LibraryObject lo) {
		insertionSlotFree[slotNumber] = false;
		// The slot is encoded in the request ID so handleAssignedObject can recover it by
		// subtraction; with an ordinal of 20, slot 3 sends request 23.
		int requestId = ID.LAST.ordinal() + slotNumber;
		insertionObjects[slotNumber] = lo;
		LibraryElement le = lo.getObject();
		if (le == null) {
			debug("Our object lost its description");
			insertionSlotFree[slotNumber] = true;
			insertionObjects[slotNumber] = null;
			return;
		}
		// Records the element used, so addOrUpdateObject can later see that the object's element
		// has changed and re-insert it.
		lo.setInsertedAs(le);
		InitPosition ip = new InitPosition();
		double pitch = lo.getPitch();
		double heading = lo.getHeading();
		double bank = lo.getBank();
		// Pitch beyond a quarter turn is re-expressed by turning heading and bank half a turn; for
		// example pitch 100 degrees becomes 80 with heading plus 180 and bank minus 180, 200
		// becomes -20, and 300 becomes -60. Exact multiples of a quarter turn pass unchanged.
		if (pitch > Math.PI/2 && pitch < Math.PI) {
			pitch = Math.PI - pitch;
			heading = heading + Math.PI;
			bank = bank - Math.PI;
		} else if (pitch > Math.PI && pitch < (3*Math.PI)/2 ){
			pitch = Math.PI - pitch;
			heading = heading + Math.PI;
			bank = bank - Math.PI;
		} else if (pitch > (3*Math.PI)/2){
			pitch = -2 * Math.PI + pitch;
		}
		// Heading and bank are each wrapped at most once, into the range reached by a single
		// half-turn shift.
		if (heading > 2*Math.PI)
			heading = heading - 2*Math.PI;
		if (bank < 0)
			bank = bank + 2*Math.PI;
		// The creation call takes degrees, whereas updateObject sends radians to match the data
		// definitions.
		ip.latitude = Math.toDegrees(lo.getLatitude());
		ip.longitude = Math.toDegrees(lo.getLongitude());
		ip.altitude = ConvertUnits.metersToFeet(lo.getAltitude());
		// Only an object at exactly zero metres that uses above-ground altitude is created on the
		// ground.
		ip.onGround = (lo.getAltitude() == 0.0) && lo.isAltitudeIsAgl();
		ip.airspeed = 0;
		ip.pitch = Math.toDegrees(pitch);
		ip.bank = Math.toDegrees(bank);
		ip.heading = Math.toDegrees(heading);
		String containerName = "SceneContainer "+le.getGUID().toOldRegistryString();
		debug("Inserting object "+le.getName()+" as "+containerName+" in slot #"+slotNumber+" request "+requestId);
		SimConnect sc = simConnectStub.getSimConnect();
		if (sc != null) {
			try {
				sc.aICreateSimulatedObject(containerName, ip, requestId);
			} catch (IOException e) {
				Log.getLog().log(e);
				insertionSlotFree[slotNumber] = true;
				insertionObjects[slotNumber] = null;
				return;
			}
			// The packet ID is stored so insertionError can match an exception's send ID back to
			// this slot.
			int lastSendId = sc.getLastSentPacketID();
			insertionPacketIDs[slotNumber] = lastSendId;
		} else {
			insertionSlotFree[slotNumber] = true;
			insertionObjects[slotNumber] = null;
		}
	}

	/**
	 * Fills every idle slot from the pending stack, so at most eight creation requests are
	 * outstanding at once.
	 */
	private synchronized void processSomeInsertions() {
		for (int i = 0; i < 8; i++) {
			if (insertionSlotFree[i] && insertionPacketIDs[i] == -1 && insertionObjects[i] == null && pendingInsertions.size() > 0) {
				LibraryObject lo = pendingInsertions.pop();
				insertObjectAtSlot(i, lo);
			}
		}
	}

	private void pushObjectInsertion(LibraryObject lo) {
		pendingInsertions.push(lo);
		processSomeInsertions();
	}

	private synchronized void objectInserted(int slotNumber, int containerId) {
		// A reply for a slot cleared by clearInsertionQueues finds no object here, so the created
		// sim object is removed and the slot freed.
		LibraryObject lo = insertionObjects[slotNumber];
		if (lo == null) {
			debug("Object inserted with no slot :(");
			SimConnect sc = simConnectStub.getSimConnect();
			if (sc != null)
				try {
					sc.aIRemoveObject(containerId, ID.REQUEST_OBJ_DELETE);
				} catch (IOException e) {
					Log.getLog().log(e);
				}
		} else {
			// Registering the container ID and then calling updateObject sends the current
			// position, covering any moves made while the request was in flight.
			lo.setContainerId(containerId);
			objectsByCID.put(containerId, lo);
			debug("Object "+lo.getObject()+" inserted at slot "+slotNumber+" cid="+containerId);
			updateObject(lo);
		}
		// The slot is freed in both branches and then refilled from the pending stack.
		insertionPacketIDs[slotNumber] = -1;
		insertionObjects[slotNumber] = null;
		insertionSlotFree[slotNumber] = true;
		processSomeInsertions();
	}

	/**
	 * Linear search over the eight packet IDs; exceptions for packets that are not pending
	 * creations are ignored.
	 */
	private synchronized void insertionError(int lastSendId, SimConnectException ex) {
		int slotNumber = -1;
		for (int i = 0; i < 8; i++) {
			if (insertionPacketIDs[i] == lastSendId) {
				slotNumber = i;
				break;
			}
		}
		if (slotNumber == -1)
			return;
		LibraryObject lo = insertionObjects[slotNumber];
		if (lo == null)
			return;
		LibraryElement le = lo.getObject();
		if (le != null) {
			log(Messages.get("LibraryObjectTracker.47"), le.getName(), ex.getLocalisedMessage());
			// Marks the element so the add and update paths stop trying to insert it again.
			le.setInhibitInsert(true);
		}
		insertionPacketIDs[slotNumber] = -1;
		insertionObjects[slotNumber] = null;
		insertionSlotFree[slotNumber] = true;
		processSomeInsertions();
	}

	public void onMapEvent(MapModelEvent event) {
		// Map changes are ignored while disconnected or not tracking; turning tracking on later
		// calls addAllObjects instead.
		if (enabled == false || tracking == false)
			return;
		MapModelEvent.EventType type = event.getType();
		switch (type) {
		case OBJECT_REMOVED:
			removeObject(event.getObject());
			break;
		case OBJECTS_REMOVED:
			removeObjects(event.getObjects());
			break;
		case OBJECT_ADDED:
			addObject(event.getObject());
			break;
		case OBJECTS_ADDED:
			addObjects(event.getObjects());
			break;
		case OBJECT_CHANGED:
		case OBJECT_VIEW_CHANGED:
			addOrUpdateObject(event.getObject());
			break;
		case OBJECTS_CHANGED:
			addOrUpdateObjects(event.getObjects());
			break;
		case CONTENTS_CHANGED:
			// Walks the model that sent the event, which is not necessarily the model given to the
			// constructor.
			if (event.getSource() != null && event.getSource() instanceof MapModel<?>) {
				MapModel<?> model = (MapModel<?>)event.getSource();
				for (int i = 0; i < model.size(); i++) {
					addOrUpdateObject(model.get(i));
				}
			}
			break;
		default:
			break;
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() == simConnectStub && evt.getPropertyName().equals("Connected")) {
			// Any non-null new value counts as connected, and the enabled state follows it.
			boolean connected = evt.getNewValue() != null;
			super.setEnabled(evt.getNewValue() != null);
			if (connected)
				onConnect();
			else
				onDisconnect();
		}
		
	}

	public void handleAssignedObject(SimConnect sender, RecvAssignedObjectID e) {
		// Request IDs that map outside slots 0 to 7 belong to other requests and are skipped.
		int slotNumber = e.getRequestID() - ID.LAST.ordinal();
		if (slotNumber >= 0 && slotNumber < 8) {
			objectInserted(slotNumber, e.getObjectID());
		}
	}

	public void handleException(SimConnect sender, RecvException e) {
		SimConnectException ex = e.getException();
		switch (ex) {
		case DATA_ERROR :
		case ILLEGAL_OPERATION :
		case OPERATION_INVALID_FOR_OJBECT_TYPE :
		case OBJECT_OUTSIDE_REALITY_BUBBLE :
		case CREATE_OBJECT_FAILED :
		case TOO_MANY_OBJECTS :
		case OUT_OF_BOUNDS :
		case OBJECT_AI :
		case OBJECT_ATC :
		case OBJECT_SCHEDULE :
		case OBJECT_CONTAINER :
			// A send ID of -1 cannot be matched to a slot.
			int lastSendId = e.getSendID();
			if (lastSendId != -1)
				insertionError(lastSendId, ex);
			break;
		default:
			break;
		}
	}

	public void handleEventObject(SimConnect sender, RecvEventAddRemove e) {
		if (ID.EVENT_OBJ_REMOVE.isEvent(e)) {
			int cid = e.getData();
			if (objectsByCID.containsKey(cid)) {
				debug("Our managed object cid="+cid+" disappeared");
				LibraryObject so = objectsByCID.get(cid);
				if (so != null) {
					// Resetting the container ID makes the next addOrUpdateObject queue a fresh
					// insertion for this object.
					so.setContainerId(-1);
					objectsByCID.remove(cid);
				}
			}
		}
	}

	public void handleEvent(SimConnect sender, RecvEvent e) {
		// Only the first simulator event after a connect with auto-insert set turns tracking on.
		if (ID.EVENT_SIM.isEvent(e) && needToInsert) {
			setTracking(true);
			needToInsert = false;
		}
	}

	/**
	 * Matches by identity, so an equal but distinct object is not treated as in flight.
	 */
	private boolean isInserting(LibraryObject lo) {
		for (int i = 0; i < 8; i++)
			if (insertionObjects[i] != null && insertionObjects[i] == lo)
				return true;
		return false;
	}
	
	private void addOrUpdateObject(Object o) {
		if (o == null || (o instanceof LibraryObject) == false)
			return;
		LibraryObject lo = (LibraryObject)o;
		LibraryElement le = lo.getObject();
		LibraryElement insertedLe = lo.getInsertedAs();
		boolean inserting = isInserting(lo);
		int cid = lo.getContainerId();
		// The element was cleared after a successful insertion, so the sim object is removed.
		if (le == null && (insertedLe != null && cid > 0))
			removeObject(lo);
		debug("Add Or Update "+le+" cid="+cid+" inserting="+inserting);
		// An object already in a slot is skipped; objectInserted pushes its latest position once
		// the reply arrives.
		if (inserting)
			return;
		if (le == null)
			return;
		// Without a container ID, the object is queued for insertion unless its element or the
		// object itself is inhibited.
		if (cid <= 0) { // no cid no object
			if ((le != null) && !le.isInhibitInsert() && !lo.isInhibit())
				pushObjectInsertion(lo);
		} else { // cid > 0 we have a container object 
			// The element differs from the one inserted, so the sim object is removed and the
			// object queued again; the updateObject call below then returns false because
			// removeObject set the container ID to -1.
			if (le != insertedLe && le.isInhibitInsert() == false) {
				debug("Reinject needed (from " + insertedLe.getName() + ")");
				removeObject(lo);
				pushObjectInsertion(lo);
			}
			if (le.isInhibitInsert())
				removeObject(lo);
			else
				updateObject(lo);
		}
	}

	private void addObject(Object o) {
		if (o == null || (o instanceof LibraryObject) == false)
			return;
		LibraryObject lo = (LibraryObject)o;
		LibraryElement le = lo.getObject();
		if (le == null)
			return;
		boolean inserting = isInserting(lo);
		debug("Adding object "+lo+" type "+le.getName()+" inhibit "+le.isInhibitInsert()+" inserting "+inserting);
		if (le != null && le.isInhibitInsert() == false && inserting == false && lo.isInhibit() == false)
			pushObjectInsertion(lo);
	}

	private void addObjects(Object[] oArray) {
		if (oArray == null)
			return;
		for (Object o : oArray)
			addObject(o);
	}

	private void addAllObjects() {
		for (int i = 0; i < model.size(); i++) {
			Object o = model.get(i);
			addObject(o);
		}
	}

	/**
	 * Returns false only without a container ID or on a send failure; it returns true when there
	 * is no connection.
	 */
	private boolean updateObject(LibraryObject lo) {
		int cid = lo.getContainerId();
		if (cid == -1)
			return false;
		double pitch = lo.getPitch();
		double heading = lo.getHeading();
		double bank = lo.getBank();
		if (pitch > Math.PI/2 && pitch < Math.PI) {
			pitch = Math.PI - pitch;
			heading = heading + Math.PI;
			bank = bank - Math.PI;
		} else if (pitch > Math.PI && pitch < (3*Math.PI)/2 ){
			pitch = Math.PI - pitch;
			heading = heading + Math.PI;
			bank = bank - Math.PI;
		} else if (pitch > (3*Math.PI)/2){
			pitch = -2 * Math.PI + pitch;
		}
		if (heading > 2*Math.PI)
			heading = heading - 2*Math.PI;
		if (bank < 0)
			bank = bank + 2*Math.PI;
		double data[] = new double[6];
		data[0] = lo.getLatitude();
		data[1] = lo.getLongitude();
		data[2] = ConvertUnits.metersToFeet(lo.getAltitude());
		data[3] = pitch;
		data[4] = bank;
		data[5] = heading;
		// Picks the definition whose altitude field matches how the object's altitude is meant.
		ID dataDefId = lo.isAltitudeIsAgl() ? ID.DATA_OBJECT_POS_AGL : ID.DATA_OBJECT_POS_AMSL;
		SimConnect sc = simConnectStub.getSimConnect();
		if (sc != null)
			try {
				// Slew is turned off, the position is written, then slew is turned back on, in
				// that order, for each update.
				unsetSlew(sc, cid);
				sc.setDataOnSimObject(dataDefId, cid, data);
				setSlew(sc, cid);
			} catch (IOException e) {
				Log.getLog().log(e);
				return false;
			}
		return true;
	}

	private void addOrUpdateObjects(Object[] oArray) {
		if (oArray == null)
			return;
		for (Object o : oArray)
			addOrUpdateObject(o);
	}

	private void removeObject(Object o) {
		if (o == null || (o instanceof LibraryObject) == false)
			return;
		LibraryObject lo = (LibraryObject)o;
		int cid = lo.getContainerId();
		// Only objects with a container ID have a sim object to delete; a send failure is ignored
		// and the ID is cleared anyway.
		if (cid > 0) {
			lo.setContainerId(-1);
			objectsByCID.remove(cid);
			SimConnect sc = simConnectStub.getSimConnect();
			if (sc != null)
				try {
					sc.aIRemoveObject(cid, ID.REQUEST_OBJ_DELETE);
				} catch (IOException e) {
				}
		}
	}

	private void removeObjects(Object[] oArray) {
		if (oArray == null)
			return;
		for (Object o : oArray)
			removeObject(o);
	}

	private void removeAllObjects() {
		for (int i = 0; i < model.size(); i++) {
			Object o = model.get(i);
			removeObject(o);
		}
	}

	private void setSlew(SimConnect sender, int cid, boolean state) throws IOException {
		// Sends the mapped slew-on or slew-off client event to the object with the given container
		// ID at highest priority.
		sender.transmitClientEvent(cid, (state == true) ? ID.EVENT_SET_SLEW.ordinal() : ID.EVENT_UNSET_SLEW.ordinal(), 1, NotificationPriority.HIGHEST.ordinal(), 16);
	}
	
	private void setSlew(SimConnect sender, int cid) throws IOException {
		setSlew(sender, cid, true);
	}
	private void unsetSlew(SimConnect sender, int cid) throws IOException {
		setSlew(sender, cid, false);
	}

}
