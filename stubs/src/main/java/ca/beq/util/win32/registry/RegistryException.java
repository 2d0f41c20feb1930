// Stand-in for the Windows registry library's error (ca.beq.util.win32.registry).
package ca.beq.util.win32.registry;

public class RegistryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RegistryException(String message) {
        super(message);
    }
}
