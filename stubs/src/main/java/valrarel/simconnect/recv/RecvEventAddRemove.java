// Stand-in for the simulator client library's object added/removed event (valrarel.simconnect.recv):
// getData() is the object id.
package valrarel.simconnect.recv;

public class RecvEventAddRemove extends RecvEvent {
    RecvEventAddRemove(int eventId, int objectId) {
        super(eventId, objectId);
    }
}
