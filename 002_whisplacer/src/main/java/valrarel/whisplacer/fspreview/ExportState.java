/*
 * Gives each export state a localized label, returned by toString and looked up by the constant's
 * ordinal.
 */
package valrarel.whisplacer.fspreview;

public enum ExportState {
    LEAVE,
    NOT_EXPORTED,
    EXPORT_GUID,
    EXPORT_MODEL,
    EXPORT_AUTO;

    /**
     * Entry i is the label for ordinal i, so this order must follow the constants.
     */
    private final static String[] VALUES = {
            Messages.get("ExportState.0"), //$NON-NLS-1$
            Messages.get("ExportState.1"), //$NON-NLS-1$
            Messages.get("ExportState.2"), //$NON-NLS-1$
            Messages.get("ExportState.3"), //$NON-NLS-1$
            Messages.get("ExportState.4"), //$NON-NLS-1$
           };

    public String toString() {
        return VALUES[ordinal()];
    }
}
