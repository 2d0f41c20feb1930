// Stand-in for the Windows registry library's value (ca.beq.util.win32.registry).
package ca.beq.util.win32.registry;

public class RegistryValue {
    private final String value;

    public RegistryValue(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
