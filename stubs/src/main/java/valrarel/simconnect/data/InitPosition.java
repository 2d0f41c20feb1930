// Stand-in for the simulator client library's initial position of a new object
// (valrarel.simconnect.data): degrees and feet.
package valrarel.simconnect.data;

public class InitPosition {
    public double latitude, longitude, altitude, pitch, bank, heading;
    public boolean onGround;
    public int airspeed;
}
