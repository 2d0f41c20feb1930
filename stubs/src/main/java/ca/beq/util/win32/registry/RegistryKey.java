// Stand-in for the Windows registry library (ca.beq.util.win32.registry). It has no native part:
// initialize() fails as it does where the DLL is missing, and the registry is never initialised.
package ca.beq.util.win32.registry;

public class RegistryKey {

    public static void initialize(String dllPath) {
        throw new UnsatisfiedLinkError("no registry access in this stand-in: " + dllPath);
    }

    public static boolean isInitialized() {
        return false;
    }

    public RegistryKey(RootKey root, String path) {
    }

    public boolean hasValue(String name) {
        throw new RegistryException("registry not initialised");
    }

    public RegistryValue getValue(String name) {
        throw new RegistryException("registry not initialised");
    }
}
