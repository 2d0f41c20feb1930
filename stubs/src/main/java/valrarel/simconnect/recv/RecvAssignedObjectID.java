// Stand-in for the simulator client library's reply to an object creation (valrarel.simconnect.recv).
package valrarel.simconnect.recv;

public class RecvAssignedObjectID {
    private final int requestId, objectId;

    RecvAssignedObjectID(int requestId, int objectId) {
        this.requestId = requestId;
        this.objectId = objectId;
    }

    public int getRequestID() { return requestId; }
    public int getObjectID() { return objectId; }
}
