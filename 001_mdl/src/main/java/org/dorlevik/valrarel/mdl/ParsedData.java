package org.dorlevik.valrarel.mdl;

import java.io.IOException;

/**
 * Represent a MDL Data block that get exported. This is building blocks when building MDL.
 */
public interface ParsedData
{
	/**
	 * Export exported data object.
	 * It is called after the RIFF section header is written,
	 * and before the RIFF section is closed.
	 */
	void export(RIFFExporter re) throws IOException;
}
