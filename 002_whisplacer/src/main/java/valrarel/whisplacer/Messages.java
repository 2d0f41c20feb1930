package valrarel.whisplacer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts, from the one bundle valrarel/whisplacer/messages.properties, looked up
 * for the default locale. The Messages class of each other package reads it through this one.
 */
public class Messages {
	private static final String BUNDLE_NAME = "valrarel.whisplacer.messages"; //$NON-NLS-1$

	private Messages() {
	}

	/** Returns the text of key, or !key! when the bundle lacks it. */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	static String get(String key) {
		return getString(key);
	}
}
