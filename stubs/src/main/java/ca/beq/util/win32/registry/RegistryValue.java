// Stand-in for the Windows registry library's value (ca.beq.util.win32.registry).
package ca.beq.util.win32.registry;

public class RegistryValue {
    public String getStringValue() {
        throw new RegistryException("registry not initialised");
    }
}
