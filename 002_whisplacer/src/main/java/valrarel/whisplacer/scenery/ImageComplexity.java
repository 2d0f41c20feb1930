/*
 * Six density levels whose parsers fall back to NORMAL instead of failing.
 */
package valrarel.whisplacer.scenery;

public enum ImageComplexity {
	VERY_SPARSE, SPARSE, NORMAL, DENSE, VERY_DENSE, 
	EXTREMELY_DENSE;
	/**
	 * Treats the short as an ordinal: 2 gives NORMAL, and -1 or 6 also give NORMAL.
	 */
	public static ImageComplexity readFromBGL(final short s) {
		final ImageComplexity []vals = values();
		if (s >= 0 && s < vals.length) {
			return vals[s];
		}
		return NORMAL;
	}
	public static ImageComplexity fromString(final String s) {
		ImageComplexity imc = NORMAL;
		try {
			imc = ImageComplexity.valueOf(s);
		} catch (Exception iae) {
			imc = NORMAL;
		}
		return imc;
	}
}
