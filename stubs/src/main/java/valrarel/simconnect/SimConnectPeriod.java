// Stand-in for the simulator client library's request periods (valrarel.simconnect).
package valrarel.simconnect;

public enum SimConnectPeriod {
    SIM_FRAME
}
