// Stand-in for the maker's utility library (org.dorlevik): formats and parses latitudes and longitudes given in radians.
package org.dorlevik.geography;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;

public class FormatLatLon {
	/**
	 * DECIMAL: hemisphere letter and degrees with 6 decimals, "N47.313094°", "W121.875103°".
	 * DECIMAL8 and DECIMAL10: bare signed degrees with 8 or 10 decimals, "-121.87510300".
	 */
	public enum FormatType {
		DECIMAL, DECIMAL8, DECIMAL10
	}

	public static Format getLatitudeFormatter(FormatType type) {
		return new LatLonFormat(type, 'N', 'S', 90);
	}

	public static Format getLongitudeFormatter(FormatType type) {
		return new LatLonFormat(type, 'E', 'W', 180);
	}

	/** Parses what it formats, and also signed degrees or a hemisphere letter before or after, with an optional degree sign. */
	private static class LatLonFormat extends Format {
		private static final long serialVersionUID = 1L;

		private final FormatType type;
		private final char positive, negative;
		private final double limit;

		LatLonFormat(FormatType type, char positive, char negative, double limit) {
			this.type = type;
			this.positive = positive;
			this.negative = negative;
			this.limit = limit;
		}

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			if (!(obj instanceof Number)) throw new IllegalArgumentException("Not a number: " + obj);
			double deg = Math.toDegrees(((Number) obj).doubleValue());
			switch (type) {
			case DECIMAL8:
				return toAppendTo.append(String.format(Locale.US, "%.8f", deg));
			case DECIMAL10:
				return toAppendTo.append(String.format(Locale.US, "%.10f", deg));
			default:
				return toAppendTo.append(deg < 0 ? negative : positive).append(String.format(Locale.US, "%.6f\u00b0", Math.abs(deg)));
			}
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			String s = source.substring(pos.getIndex()).trim().toUpperCase(Locale.US).replace(',', '.');
			double sign = 1;
			if (s.length() > 0 && (s.charAt(0) == positive || s.charAt(0) == negative)) {
				sign = s.charAt(0) == negative ? -1 : 1;
				s = s.substring(1).trim();
			} else if (s.length() > 0 && (s.charAt(s.length() - 1) == positive || s.charAt(s.length() - 1) == negative)) {
				sign = s.charAt(s.length() - 1) == negative ? -1 : 1;
				s = s.substring(0, s.length() - 1).trim();
			}
			if (s.endsWith("\u00b0")) s = s.substring(0, s.length() - 1).trim();
			try {
				if (s.length() == 0 || !Character.isDigit(s.charAt(s.length() - 1))) throw new NumberFormatException(s);
				double deg = sign * Double.parseDouble(s);
				if (Math.abs(deg) > limit || (sign < 0 && deg > 0)) throw new NumberFormatException(s);
				pos.setIndex(source.length());
				return Double.valueOf(Math.toRadians(deg));
			} catch (NumberFormatException e) {
				pos.setErrorIndex(pos.getIndex());
				return null;
			}
		}
	}
}
