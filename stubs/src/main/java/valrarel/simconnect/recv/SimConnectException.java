// Stand-in for the simulator client library's error codes (valrarel.simconnect.recv).
package valrarel.simconnect.recv;

/**
 * Lists only some of the simulator's exception codes, leaving out NONE and ERROR among others.
 */
public enum SimConnectException {
    NAME_UNRECOGNIZED("unknown name"),
    UNRECOGNIZED_ID("unknown id"),
    DATA_ERROR("bad data"),
    ILLEGAL_OPERATION("illegal operation"),
    OPERATION_INVALID_FOR_OJBECT_TYPE("operation invalid for this object type"),
    OBJECT_OUTSIDE_REALITY_BUBBLE("object outside the reality bubble"),
    CREATE_OBJECT_FAILED("object creation failed"),
    TOO_MANY_OBJECTS("too many objects"),
    OUT_OF_BOUNDS("out of bounds"),
    OBJECT_AI("AI object error"),
    OBJECT_ATC("ATC object error"),
    OBJECT_SCHEDULE("object schedule error"),
    OBJECT_CONTAINER("object container error");

    private final String message;

    SimConnectException(String message) {
        this.message = message;
    }

    public String getLocalisedMessage() {
        return message;
    }
}
