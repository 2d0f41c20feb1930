// Stand-in for the simulator client library's event message (valrarel.simconnect.recv).
package valrarel.simconnect.recv;

public class RecvEvent {
    private final int eventId, data;

    RecvEvent(int eventId, int data) {
        this.eventId = eventId;
        this.data = data;
    }

    public int getEventID() { return eventId; }
    public int getData() { return data; }
}
