// Stand-in for the simulator client library's dispatcher (valrarel.simconnect.recv): reads what the
// simulator stand-in sends and calls the handlers. Handlers may be added from inside a handler.
package valrarel.simconnect.recv;

import valrarel.simconnect.SimConnect;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatcherTask implements Runnable {
    private final SimConnect sc;
    private final List<OpenHandler> openHandlers = new CopyOnWriteArrayList<OpenHandler>();
    private final List<QuitHandler> quitHandlers = new CopyOnWriteArrayList<QuitHandler>();
    private final List<SimObjectDataHandler> dataHandlers = new CopyOnWriteArrayList<SimObjectDataHandler>();
    private final List<ExceptionHandler> exceptionHandlers = new CopyOnWriteArrayList<ExceptionHandler>();
    private final List<EventHandler> eventHandlers = new CopyOnWriteArrayList<EventHandler>();
    private final List<AssignedObjectHandler> assignedHandlers = new CopyOnWriteArrayList<AssignedObjectHandler>();
    private final List<EventObjectHandler> eventObjectHandlers = new CopyOnWriteArrayList<EventObjectHandler>();

    public DispatcherTask(SimConnect sc) {
        this.sc = sc;
    }

    public void addOpenHandler(OpenHandler h) { openHandlers.add(h); }
    public void addQuitHandler(QuitHandler h) { quitHandlers.add(h); }
    public void addSimObjectDataHandler(SimObjectDataHandler h) { dataHandlers.add(h); }
    public void addExceptionHandler(ExceptionHandler h) { exceptionHandlers.add(h); }
    public void addEventHandler(EventHandler h) { eventHandlers.add(h); }
    public void addAssignedObjectHandler(AssignedObjectHandler h) { assignedHandlers.add(h); }
    public void addEventObjectHandler(EventObjectHandler h) { eventObjectHandlers.add(h); }

    /** Runs until the connection is closed, by either side. */
    public void run() {
        try {
            String[] p;
            while ((p = sc.readPacket()) != null) {
                try {
                    dispatch(p);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // closed
        }
        try {
            sc.close();
        } catch (IOException e) {
        }
    }

    private void dispatch(String[] p) {
        String type = p[0];
        if (type.equals("OPEN")) {
            int[] v = new int[8];
            for (int i = 0; i < 8; i++) v[i] = Integer.parseInt(p[i + 2]);
            RecvOpen r = new RecvOpen(p[1], v);
            for (OpenHandler h : openHandlers) h.handleOpen(sc, r);
        } else if (type.equals("QUIT")) {
            RecvQuit r = new RecvQuit();
            for (QuitHandler h : quitHandlers) h.handleQuit(sc, r);
        } else if (type.equals("DATA")) {
            double[] d = new double[p.length - 4];
            for (int i = 0; i < d.length; i++) d[i] = Double.parseDouble(p[i + 4]);
            for (SimObjectDataHandler h : dataHandlers)
                h.handleSimObject(sc, new RecvSimObjectData(i(p[1]), i(p[2]), d));
        } else if (type.equals("EXCEPTION")) {
            RecvException r = new RecvException(SimConnectException.valueOf(p[1]), i(p[2]), i(p[3]));
            for (ExceptionHandler h : exceptionHandlers) h.handleException(sc, r);
        } else if (type.equals("EVENT")) {
            RecvEvent r = new RecvEvent(i(p[2]), i(p[3]));
            for (EventHandler h : eventHandlers) h.handleEvent(sc, r);
        } else if (type.equals("EVENTOBJ")) {
            RecvEventAddRemove r = new RecvEventAddRemove(i(p[1]), i(p[2]));
            for (EventObjectHandler h : eventObjectHandlers) h.handleEventObject(sc, r);
        } else if (type.equals("ASSIGNED")) {
            RecvAssignedObjectID r = new RecvAssignedObjectID(i(p[1]), i(p[2]));
            for (AssignedObjectHandler h : assignedHandlers) h.handleAssignedObject(sc, r);
        }
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
