// Stand-in for the simulator client library's connection settings (valrarel.simconnect.config).
package valrarel.simconnect.config;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
    private final Map<String, String> values = new HashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
