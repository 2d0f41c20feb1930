// Stand-in for the simulator client library's object data message (valrarel.simconnect.recv):
// the values of one data definition, read in order.
package valrarel.simconnect.recv;

public class RecvSimObjectData {
    private final int requestId, defineId;
    private final double[] data;
    private int next;

    RecvSimObjectData(int requestId, int defineId, double[] data) {
        this.requestId = requestId;
        this.defineId = defineId;
        this.data = data;
    }

    public int getRequestID() { return requestId; }
    public int getDefineID() { return defineId; }

    public double getDataFloat64() {
        return data[next++];
    }
}
