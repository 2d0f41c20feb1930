package valrarel.whisplacer.scenery;

import java.text.MessageFormat;

/**
 * Exception indicating that there is invalid data in a BGL file.
 */
public class BGLFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The pattern follows MessageFormat rules, so {0} takes the first argument and single quotes
     * escape text.
     */
    public BGLFormatException(String pattern, Object... args) {
        this(MessageFormat.format(pattern, args));
    }

    public BGLFormatException(String msg) {
        super(msg);
    }
}
