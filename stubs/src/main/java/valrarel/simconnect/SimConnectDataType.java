// Stand-in for the simulator client library's data types (valrarel.simconnect).
package valrarel.simconnect;

public enum SimConnectDataType {
    FLOAT64
}
