package org.dorlevik.valrarel.mdl;

/**
 * MDL Format Exception.
 */
public class MDLFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int errno;

	/** Not an official error, used when exception message is set. */
	public static final int ERROR_USER_MESSAGE = 0;

	/** Error code. */
	public static final int ERROR_MDL_ROOT_IS_NON_RIFF = 1;

	/** Error code. */
	public static final int ERROR_INVALID_RIFF_HDR_SIZE = 2;

	/** Error code. */
	public static final int ERROR_CANNOT_PARSE_NON_DATA = 3;
	
	/** Error code. */
	public static final int ERROR_BAD_AMAP_LINKAGE_FLAG = 4;

	/** Messages associated with error codes, indexed by error code. */
	private static final String[] MESSAGES =
	{
		"User defined error",
		"MDL Root is not RIFF",
		"Invalid RIFF Header size",
		"Cannot parse non-data section",
		"Bad animation map linkage flag"
	};

	/**
	 * Constructor.
	 * 
	 * @param errno
	 *            error code
	 */
	public MDLFormatException(int errno)
	{
		// errno indexes MESSAGES and must be from 0 to 4; other values throw
		// ArrayIndexOutOfBoundsException. Any new error code needs a message at the same index.
		super(MESSAGES[errno]);
		this.errno = errno;
	}

	/**
	 * Constructor setting a custom message.
	 * 
	 * @param message
	 *            message set for the exception.
	 */
	public MDLFormatException(String message)
	{
		super(message);
		// A custom message always reports errno 0.
		this.errno = ERROR_USER_MESSAGE;
	}

	/**
	 * Error text.
	 * 
	 * @return error text.
	 */
	public String getLocalizedMessage()
	{
		// No localization is done; this is the same text as getMessage().
		return this.getMessage();
	}

	/**
	 * Error code.
	 * 
	 * @return error code
	 */
	public int getErrno()
	{
		return errno;
	}

}
