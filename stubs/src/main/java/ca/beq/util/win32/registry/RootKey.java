// Stand-in for the Windows registry library's root keys (ca.beq.util.win32.registry).
package ca.beq.util.win32.registry;

public enum RootKey {
    HKEY_LOCAL_MACHINE, HKEY_CURRENT_USER
}
