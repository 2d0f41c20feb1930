// Stand-in for the simulator client library's open reply (valrarel.simconnect.recv).
package valrarel.simconnect.recv;

public class RecvOpen {
    private final String applicationName;
    private final int[] v;

    /** v: application version major, minor, build major, minor, then the same four for SimConnect. */
    RecvOpen(String applicationName, int[] v) {
        this.applicationName = applicationName;
        this.v = v;
    }

    public String getApplicationName() { return applicationName; }
    public int getApplicationVersionMajor() { return v[0]; }
    public int getApplicationVersionMinor() { return v[1]; }
    public int getApplicationBuildMajor() { return v[2]; }
    public int getApplicationBuildMinor() { return v[3]; }
    public int getSimConnectVersionMajor() { return v[4]; }
    public int getSimConnectVersionMinor() { return v[5]; }
    public int getSimConnectBuildMajor() { return v[6]; }
    public int getSimConnectBuildMinor() { return v[7]; }
}
