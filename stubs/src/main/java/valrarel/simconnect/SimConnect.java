// Stand-in for the simulator's client library (valrarel.simconnect.SimConnect). It talks to the
// simulator stand-in (standin.SimulatorStandIn) over a socket with a protocol of our own: one packet
// a line, its fields separated by tabs. Ids are the ordinals of the caller's enums; packets are
// numbered from 1 on both sides, so an exception names the packet that caused it.
package valrarel.simconnect;

import valrarel.simconnect.config.Configuration;
import valrarel.simconnect.data.InitPosition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketAddress;

public class SimConnect {
    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private int lastPacketId;
    private volatile boolean closed;

    public SimConnect(String appName, Configuration config, int protocol) throws IOException {
        String host = config.get("Address");
        int port;
        try {
            port = Integer.parseInt(config.get("Port"));
        } catch (NumberFormatException e) {
            throw new IOException("Invalid port: " + config.get("Port"));
        }
        socket = new Socket(host == null ? "localhost" : host, port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        send("OPEN", appName, protocol);
    }

    private synchronized void send(Object... fields) throws IOException {
        if (closed) throw new IOException("SimConnect is closed");
        StringBuilder sb = new StringBuilder();
        for (Object f : fields) {
            if (sb.length() > 0) sb.append('\t');
            sb.append(f instanceof Enum ? ((Enum<?>) f).ordinal() : f);
        }
        out.write(sb.append('\n').toString());
        out.flush();
        lastPacketId++;
    }

    /** Next packet from the simulator, split into its fields; null once the connection is gone. */
    public String[] readPacket() throws IOException {
        String line = in.readLine();
        return line == null ? null : line.split("\t", -1);
    }

    public void close() throws IOException {
        closed = true;
        socket.close();
    }

    public boolean isClosed() {
        return closed;
    }

    public SocketAddress remoteAddress() {
        return socket.getRemoteSocketAddress();
    }

    public int getLastSentPacketID() {
        return lastPacketId;
    }

    public void addToDataDefinition(Enum<?> defineId, String variable, String units, SimConnectDataType type) throws IOException {
        send("DEF", defineId, variable, units, type.name());
    }

    public void requestDataOnSimObject(Enum<?> requestId, Enum<?> defineId, int objectId, SimConnectPeriod period) throws IOException {
        send("REQ", requestId, defineId, objectId, period.name());
    }

    public void setDataOnSimObject(Enum<?> defineId, int objectId, double... values) throws IOException {
        Object[] f = new Object[values.length + 3];
        f[0] = "SET";
        f[1] = defineId;
        f[2] = objectId;
        for (int i = 0; i < values.length; i++) f[i + 3] = values[i];
        send(f);
    }

    public void subscribeToSystemEvent(Enum<?> eventId, String eventName) throws IOException {
        send("SUBSCRIBE", eventId, eventName);
    }

    /** Maps a private client event, one that only input events fire. */
    public void mapClientEventToSimEvent(Enum<?> eventId) throws IOException {
        mapClientEventToSimEvent(eventId, "");
    }

    public void mapClientEventToSimEvent(Enum<?> eventId, String eventName) throws IOException {
        send("MAPEVENT", eventId, eventName);
    }

    public void mapInputEventToClientEvent(Enum<?> groupId, String inputDefinition, Enum<?> eventId) throws IOException {
        send("MAPINPUT", groupId, inputDefinition, eventId);
    }

    public void setInputGroupState(Enum<?> groupId, boolean on) throws IOException {
        send("INPUTSTATE", groupId, on);
    }

    public void addClientEventToNotificationGroup(Enum<?> groupId, Enum<?> eventId) throws IOException {
        addClientEventToNotificationGroup(groupId, eventId, false);
    }

    public void addClientEventToNotificationGroup(Enum<?> groupId, Enum<?> eventId, boolean maskable) throws IOException {
        send("ADDTOGROUP", groupId, eventId, maskable);
    }

    public void setNotificationGroupPriority(Enum<?> groupId, NotificationPriority priority) throws IOException {
        send("PRIORITY", groupId, priority.name());
    }

    public void transmitClientEvent(int objectId, int eventId, int data, int groupId, int flags) throws IOException {
        send("TRANSMIT", objectId, eventId, data, groupId, flags);
    }

    public void aICreateSimulatedObject(String title, InitPosition pos, int requestId) throws IOException {
        send("CREATE", requestId, title, pos.latitude, pos.longitude, pos.altitude, pos.pitch, pos.bank, pos.heading,
                pos.onGround, pos.airspeed);
    }

    public void aIRemoveObject(int objectId, Enum<?> requestId) throws IOException {
        send("REMOVE", objectId, requestId);
    }
}
