/*
 * Connects to a SimConnect flight-simulator server, follows the user aircraft and republishes its
 * state as property-change events named Connected, Position and Heading. connect() picks a host
 * and port, opens the session, registers this object for open, quit, data and exception callbacks,
 * requests the position data, and then starts a dispatcher thread. Callbacks on that thread update
 * userPosition and userHeading and fire events to listeners such as the map renderer. disconnect()
 * and handleQuit() clear the session and restore the thumbnail setting that initSimConnect() may
 * have turned off.
 */
package valrarel.whisplacer.simconnect;

import valrarel.simconnect.SimConnect;
import valrarel.simconnect.SimConnectDataType;
import valrarel.simconnect.SimConnectPeriod;
import valrarel.simconnect.config.Configuration;
import valrarel.simconnect.recv.DispatcherTask;
import valrarel.simconnect.recv.ExceptionHandler;
import valrarel.simconnect.recv.OpenHandler;
import valrarel.simconnect.recv.QuitHandler;
import valrarel.simconnect.recv.RecvException;
import valrarel.simconnect.recv.RecvOpen;
import valrarel.simconnect.recv.RecvQuit;
import valrarel.simconnect.recv.RecvSimObjectData;
import valrarel.simconnect.recv.SimObjectDataHandler;
import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Platform;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.dorlevik.OS;
import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point3D;

public class SimConnectStub implements OpenHandler, QuitHandler, SimObjectDataHandler, ExceptionHandler {

	/**
	 * Application settings: read for connection parameters and written when map thumbnails are
	 * toggled.
	 */
	private Config config;
	
	public static final String CONNECTED = "Connected";
	public static final String POSITION = "Position";
	public static final String HEADING = "Heading";
	
	/**
	 * Created on first use by any listener or fire method, so callers need not register a listener
	 * before firing.
	 */
	private PropertyChangeSupport pcs;
	
	private SimConnect simConnect;
	private DispatcherTask dispatcher;
	private Thread dispatcherThread;
	
	public SimConnectStub(Config config) {
		this.config = config;
	}
	
	/**
	 * Adds the specified listener.
	 *
	 * @param listener The listener to be added.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (pcs == null) pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Notifies the listeners of a change of the specified property.
	 *
	 * @param propertyName The name of the property.
	 * @param oldValue The old property value.
	 * @param newValue The new property value.
	 */
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if (pcs == null) pcs = new PropertyChangeSupport(this);
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Notifies the listeners of a change of the specified property.
	 *
	 * @param propertyName The name of the property.
	 * @param oldValue The old property value.
	 * @param newValue The new property value.
	 */
	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		if (pcs == null) pcs = new PropertyChangeSupport(this);
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Notifies the listeners of a change of the specified property.
	 *
	 * @param propertyName The name of the property.
	 * @param oldValue The old property value.
	 * @param newValue The new property value.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (pcs == null) pcs = new PropertyChangeSupport(this);
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Removes the specified listener.
	 *
	 * @param listener The listener to be removed.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (pcs == null) pcs = new PropertyChangeSupport(this);
		pcs.removePropertyChangeListener(listener);
	}

	public SimConnect getSimConnect() {
		return simConnect;
	}
	
	public DispatcherTask getDispatcher() {
		return dispatcher;
	}

	public boolean isConnected() {
		// A closed session left in the field still counts as disconnected.
		return simConnect != null && !simConnect.isClosed();
	}
	
	/**
	 * Does nothing when not connected; otherwise closes the socket and interrupts the dispatcher
	 * thread so its receive loop ends.
	 */
	public void disconnect() {
		if (!isConnected()) return;
		try {
			simConnect.close();
			if (dispatcherThread != null) dispatcherThread.interrupt();
			log(Messages.get("SimConnectStub.5")); //$NON-NLS-1$
		}
		catch (IOException e) {
			Log.getLog().log(e);
			debug("Error while disconnecting: "+e.getMessage()); //$NON-NLS-1$
		}
		// Cleared even when close() threw, so isConnected() reports false afterwards.
		simConnect = null;
		dispatcher = null;
		// The new Object() old value differs from the null new value, so the event is always
		// delivered; listeners read a null new value as disconnected.
		firePropertyChange(CONNECTED, new Object(), null);
		// Restores draw_thumbnails only when initSimConnect() switched it off.
		if (changeMapThumbsState) config.setBoolean("render", "draw_thumbnails", mapShowThumbs);
	}
	
	public void connect() {

		if (isConnected()) {
			debug("connect(): already connected");
			return;
		}
		
		Configuration scConfig = new Configuration();
		scConfig.put("Protocol","IPv4");
		String host = "localhost";
		int port = 0;
		
		// In local mode the port comes from the platform; if no IPv4 port is found, an IPv6 port
		// is used on Vista with host ::1; on other systems the method logs and returns.
		if (config.getBoolean("simconnect", "local", true)) {
			host = "localhost";
			port = Platform.getSimConnectPort();
			if (port <= 0) {
				port = Platform.getSimConnectPortIPv6();
				if (port > 0) {
					if (OS.isWindowsVista()) {
						scConfig.put("Protocol","IPv6");
						if (host.equalsIgnoreCase("127.0.0.1") || host.equalsIgnoreCase("localhost"))
							host = "::1";
					} else {
						log(Messages.get("SimConnectStub.1")); //$NON-NLS-1$
						return;
					}
				}
			}
		} else {
			// In remote mode host and port come from the simconnect section, with localhost and
			// the platform port as fallbacks.
			host = config.getOrSet("simconnect", "host", host); //$NON-NLS-1$ //$NON-NLS-2$
			port = config.getIntegerOrSet("simconnect", "port", Platform.getSimConnectPort(), 10); //$NON-NLS-1$
		}
		
		// Also catches the local case where neither the IPv4 nor the IPv6 lookup produced a port.
		if (port <= 0) {
			log(Messages.get("SimConnectStub.9")); //$NON-NLS-1$
			return;
		}

		scConfig.put("Address",host);
		scConfig.put("Port",Integer.toString(port));

		// connect
		simConnect = null;
		try {
			// Opening the session can throw IOException; simConnect then stays null and no
			// dispatcher is created.
			simConnect = new SimConnect("Whisplacer",scConfig,2);
		}
		catch (IOException e) {
			Log.getLog().log(e);
			log(Messages.get("SimConnectStub.11"), e.getLocalizedMessage()); //$NON-NLS-1$
			return;
		}

		// run dispatcher
		dispatcher = new DispatcherTask(simConnect);
		// Handlers are attached before the thread starts, so the first reply from the server,
		// including the open message, reaches handleOpen.
		dispatcher.addOpenHandler(this);
		dispatcher.addQuitHandler(this);
		dispatcher.addSimObjectDataHandler(this);
		dispatcher.addExceptionHandler(this);
		dispatcherThread = new Thread(dispatcher);
		dispatcherThread.setName("SimConnect dispatcher");
		
		// Data definitions and subscriptions are sent before the dispatcher starts, so the server
		// has them before any data is read.
		initSimConnect();
		
		dispatcherThread.start();
		// log message will be generated by 'handleOpen' method
		
	}

	/**
	 * Sets up position tracking, subscribes to the Sim system event and, if configured, hides map
	 * thumbnails while the simulator runs on this machine.
	 */
	private void initSimConnect() {
		initUserTracking();
		
		try {
			simConnect.subscribeToSystemEvent(ID.EVENT_SIM, "Sim");
		} catch (IOException e) {
			Log.getLog().log(e);
		}
		
		// disable thumbnails while connected
		if (config.getBoolean("simconnect", "disable_thumbs_on_connect", true)) {
			// Remembers the current setting so disconnect() and handleQuit() can put it back.
			mapShowThumbs = config.getBoolean("render", "draw_thumbnails", false);
			if (mapShowThumbs) {
				SocketAddress sa = simConnect.remoteAddress();
				if (sa instanceof InetSocketAddress) {
					InetSocketAddress isa = (InetSocketAddress)sa;
					try { 
						if (isa.getAddress().equals(InetAddress.getLocalHost()) || isa.getAddress().equals(InetAddress.getByName("127.0.0.1"))) { //$NON-NLS-1$
							changeMapThumbsState = true;
							config.setBoolean("render", "draw_thumbnails", false);
						}
					} catch (UnknownHostException e) {
						Log.getLog().log(e);
					}
				}
			}
		}
	}

	public void handleOpen(SimConnect sender, RecvOpen e) {
		// Builds "name major.minor.buildMajor.buildMinor" from the open message.
		String ver = e.getApplicationName()+" "+e.getApplicationVersionMajor()+"."+e.getApplicationVersionMinor()+"."+e.getApplicationBuildMajor()+"."+e.getApplicationBuildMinor(); //$NON-NLS-1$
		debug("Connected to "+ver+" (simconnect "+e.getSimConnectVersionMajor()+"."+e.getSimConnectVersionMinor()+"."+e.getSimConnectBuildMajor()+"."+e.getSimConnectBuildMinor()+")");
		log(Messages.get("SimConnectStub.23"), e.getApplicationName(), ""+e.getApplicationBuildMajor()); //$NON-NLS-1$
		// Old value null and new value the version string: listeners treat a non-null new value as
		// connected.
		firePropertyChange("Connected", null, ver); //$NON-NLS-1$
	}
	
	public void handleQuit(SimConnect sender, RecvQuit e) {
		// Unlike disconnect(), this does not close the session or interrupt the thread; it only
		// drops the references and notifies listeners.
		simConnect = null;
		dispatcher = null;
		firePropertyChange("Connected", new Object(), null); //$NON-NLS-1$
		log(Messages.get("SimConnectStub.25")); //$NON-NLS-1$
		if (changeMapThumbsState) config.setBoolean("render", "draw_thumbnails", mapShowThumbs);
	}

	public void handleException(SimConnect sender, RecvException e) {
		debug("SimConnect exception "+e.getException()+" packet "+e.getSendID()+" arg "+e.getIndex());
	}
	
	private volatile Point3D userPosition = new Point3D();
	private double userHeading;
	/**
	 * Reusable buffer whose four slots match the field order of DATA_USER_POSITION.
	 */
	private double[] positionPacketSet = new double[4];

	/**
	 * True only while this class holds thumbnails off; mapShowThumbs keeps the value to restore.
	 */
	private boolean changeMapThumbsState;
	private boolean mapShowThumbs;
	
	/**
	 * Defines four FLOAT64 fields: latitude and longitude in radians, height above ground in
	 * metres, and true heading in radians. It then asks for them every sim frame for object 0, the
	 * user aircraft. handleSimObject and setUserPosition depend on this order.
	 */
	private void initUserTracking() {
		try {
			simConnect.addToDataDefinition(ID.DATA_USER_POSITION, "PLANE LATITUDE", "radians", SimConnectDataType.FLOAT64);
			simConnect.addToDataDefinition(ID.DATA_USER_POSITION, "PLANE LONGITUDE", "radians", SimConnectDataType.FLOAT64);
			simConnect.addToDataDefinition(ID.DATA_USER_POSITION, "PLANE ALT ABOVE GROUND", "meter", SimConnectDataType.FLOAT64);
			simConnect.addToDataDefinition(ID.DATA_USER_POSITION, "PLANE HEADING DEGREES TRUE", "radians", SimConnectDataType.FLOAT64);
			simConnect.requestDataOnSimObject(ID.REQUEST_USER_POSITION, ID.DATA_USER_POSITION, 0, SimConnectPeriod.SIM_FRAME);
		} catch (IOException e) {
			Log.getLog().log(e);
			debug("Error while setting up user tracking: "+e.getMessage()); //$NON-NLS-1$
		}
	}

	public void handleSimObject(SimConnect sender, RecvSimObjectData data) {
		// Values are read in the same order they were added to the definition; reordering either
		// side swaps the fields.
		if (ID.REQUEST_USER_POSITION.isRequest(data)) {
			double nlat = data.getDataFloat64();
			double nlon = data.getDataFloat64();
			double nalt = data.getDataFloat64();
			double nUserHeading = data.getDataFloat64();
			// userPosition is replaced by a new instance on every change, never modified in
			// place. The previous instance serves as the old value.
			if (nlat != userPosition.x || nlon != userPosition.y || nalt != userPosition.z) {
				Point3D oldPosition = userPosition;
				Point3D newPosition = oldPosition.clone();
				newPosition.set(nlat, nlon, nalt);
				userPosition = newPosition;
				pcs.firePropertyChange(POSITION, oldPosition, newPosition);
			}
			// The doubles are boxed; PropertyChangeSupport skips the event when the old and new
			// values are equal.
			pcs.firePropertyChange(HEADING, userHeading, nUserHeading);
			userHeading = nUserHeading;
		}
	}

	public void setUserPosition(double lat, double lon) {
		// Writes zero height above ground and zero heading.
		setUserPosition(lat, lon, 0,0);
	}

	public void setUserPosition(double lat, double lon, double altAboveGnd, double hdg) {
		positionPacketSet[0] = lat;
		positionPacketSet[1] = lon;
		positionPacketSet[2] = altAboveGnd;
		positionPacketSet[3] = hdg;
		// Without a session the values are only stored in the buffer.
		if (simConnect!=null) 
			try {
				simConnect.setDataOnSimObject(ID.DATA_USER_POSITION, 0, positionPacketSet);
			} catch (IOException e) {
			}
	}
	
	public Point3D getUserPosition() {
		return userPosition;
	}

	public double getUserHeading() {
		return userHeading;
	}
	
	private static Log log = Log.getLog();
	
	private void debug(String message) {
		log.log(Log.SIMCONNECT_DEBUG, message);
	}
	
	private void log(String message) {
		log.log(Log.SIMCONNECT, message);
	}
	
	private void log(String message, Object... args) {
		// The varargs form passes the arguments to the SIMCONNECT log, which fills them into the
		// message text.
		Log.SIMCONNECT.log(message, args);
	}

}
