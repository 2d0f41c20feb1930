/*
 * Parses angles as Doubles and folds any value at or beyond ±360 back into that range.
 */
package valrarel.whisplacer.utils;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Knows how to deal with fixed to 360 angles
 */
public class AngleFormatter extends NumberFormatter {

    public AngleFormatter(NumberFormat nbFmt) {
        super(nbFmt);
    }

    public Object stringToValue(String text) throws ParseException {
        Object o = super.stringToValue(text);
        double d = ((Number)o).doubleValue();
        
        if (d >= 360.0 || d <=-360.0) {
            // Java's remainder keeps the sign, so 370 becomes 10, -370 becomes -10 and 360 becomes
            // 0.
            d = d % 360;
        }
        return new Double(d);
    }
}
