// Stand-in for the simulator client library's exception message (valrarel.simconnect.recv): which
// packet (by its number) caused which error, and the index of the faulty field.
package valrarel.simconnect.recv;

public class RecvException {
    private final SimConnectException exception;
    private final int sendId, index;

    RecvException(SimConnectException exception, int sendId, int index) {
        this.exception = exception;
        this.sendId = sendId;
        this.index = index;
    }

    public SimConnectException getException() { return exception; }
    public int getSendID() { return sendId; }
    public int getIndex() { return index; }
}
