package valrarel.whisplacer.library;

import java.text.MessageFormat;

/**
 * Exception thrown when reading a binary library database.
 * 
 */
public class LibraryBinaryIOException extends Exception {
	public LibraryBinaryIOException(String msg) {
		super(msg);
	}

	/**
	 * Formats msg with MessageFormat, so quotes and braces in msg are interpreted. The
	 * single-argument form keeps msg as is.
	 */
	public LibraryBinaryIOException(String msg, Object... args) {
		super(MessageFormat.format(msg, args));
	}

}
