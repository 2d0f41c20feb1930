/*
 * Parses a LODE section as a 4-byte lod value followed by child sections that fill the inherited
 * list. Export writes lod first, then the children, mirroring the parse order.
 */
package org.dorlevik.valrarel.mdl;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implementation of LODE MDL section.
 */
public class LODTableSection extends MDLListSection
{
	private int lod;
	
	LODTableSection(MDL owner, String secName, int len, ByteBuffer input) throws IOException, MDLFormatException
	{
		super(owner, MDL.LOD_TABLE_ENTRY);
		lod = input.getInt(); 
		// The lod int is already consumed, so for len 40 only 36 bytes of child sections remain.
		owner.parseData(len - 4, input, sections);
	}

	/* (non-Javadoc)
	 * @see org.dorlevik.valrarel.mdl.MDLListSection#writeSpecialData(org.dorlevik.valrarel.mdl.RIFFExporter)
	 */
	@Override
	protected void writeSpecialData(RIFFExporter exporter) throws IOException
	{
		exporter.writeInt(lod);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */ 
	public String toString()
	{
		return "lod = " + lod;
	}

}
