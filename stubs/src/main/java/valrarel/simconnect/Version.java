// Stand-in for the simulator client library's version class (valrarel.simconnect).
package valrarel.simconnect;

public class Version {

    public static int buildNumber() {
        return 35;
    }
}
