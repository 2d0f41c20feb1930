// Stand-in for the simulator client library's quit message (valrarel.simconnect.recv).
package valrarel.simconnect.recv;

public class RecvQuit {
}
