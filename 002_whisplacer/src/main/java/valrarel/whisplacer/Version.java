/*
 * Holds the application version constants. Main prints VERSION_STRING for the -v option.
 */
package valrarel.whisplacer;

public class Version {

	/** Version number. */
	public static final String VERSION_STRING = "0.9"; //$NON-NLS-1$
	public static final int VERSION_MAJOR = 0;
	public static final int VERSION_MINOR = 8;

}
