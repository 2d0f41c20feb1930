package valrarel.whisplacer.simconnect;

import valrarel.simconnect.recv.RecvEvent;
import valrarel.simconnect.recv.RecvSimObjectData;

/**
 * The ordinal is the numeric ID compared against SimConnect replies. Reordering or inserting
 * constants changes the numbers: DATA_USER_POSITION is 0 and EVENT_INSERT_OBJECT is 6. Data,
 * event, input, group and request IDs share one numbering, so no two constants share a number.
 */
public enum ID {
    DATA_USER_POSITION,
    DATA_OBJECT_POS_AGL,
    DATA_OBJECT_POS_AMSL,

    EVENT_OBJ_REMOVE,
    EVENT_SET_SLEW,
    EVENT_UNSET_SLEW,

    EVENT_INSERT_OBJECT,

    INPUT_INSERT_OBJECT,

    GROUP_INSERT_OBJECT,

    EVENT_SCREENSHOT,
    GROUP_SCREENSHOT,
    EVENT_SIM,

    REQUEST_USER_POSITION,
    REQUEST_OBJ_DELETE,

    /**
     * LAST comes after all other constants; its ordinal, 14, equals the number of constants before
     * it.
     */
    LAST;


    /**
     * Returns true if the given {@link RecvEvent} indicates a reply to <i>this</i> request.
     * @param re the RecvEvent to verifiy
     * @return true if the given {@link valrarel.simconnect.recv.RecvEvent} indicates a reply to <i>this</i> request, false otherwise.
     */
    public boolean isEvent(RecvEvent re) {
        // Matches on the ordinal only, so it returns true for any received event whose ID equals
        // this constant's position.
        return re.getEventID() == ordinal();
    }

    /**
     * Checks if the given {@link valrarel.simconnect.recv.RecvSimObjectData} is a reply to this
     * defineID.
     * @param re The {@link valrarel.simconnect.recv.RecvSimObjectData} to check
     * @return true if the given {@link valrarel.simconnect.recv.RecvSimObjectData} is a reply to this
     * defineID, false otherwise.
     */
    public boolean isData(RecvSimObjectData re) {
        return re.getDefineID() == ordinal();
    }

    /**
     * Checks if the given {@link valrarel.simconnect.recv.RecvSimObjectData} is a reply to this
     * requestID.
     * @param re The {@link valrarel.simconnect.recv.RecvSimObjectData} to check
     * @return true if the given {@link valrarel.simconnect.recv.RecvSimObjectData} is a reply to this
     * requestID, false otherwise.
     */
    public boolean isRequest(RecvSimObjectData re) {
        return re.getRequestID() == ordinal();
    }

}
