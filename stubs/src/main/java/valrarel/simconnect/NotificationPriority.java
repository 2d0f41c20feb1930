// Stand-in for the simulator client library's notification group priorities (valrarel.simconnect).
package valrarel.simconnect;

public enum NotificationPriority {
    HIGHEST
}
