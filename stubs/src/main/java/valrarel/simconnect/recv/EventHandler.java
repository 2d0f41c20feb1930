// Stand-in for the simulator client library's handler interface (valrarel.simconnect.recv).
package valrarel.simconnect.recv;

import valrarel.simconnect.SimConnect;

public interface EventHandler {
    void handleEvent(SimConnect sender, RecvEvent e);
}
