package org.dorlevik.valrarel.mdl;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * RIFF riff header.
 * Those data include sub elements.
 */
public class RIFFHeaderSection extends MDLListSection
{
	private String subType;
	
	/**
	 * MDLSection implementation constructor.
	 * @throws MDLFormatException 
	 * @throws IOException 
	 */
	RIFFHeaderSection(MDL owner, int len, ByteBuffer input) throws IOException, MDLFormatException
	{
		// The name is always RIFF, whatever name was read from the file.
		super(owner, MDL.RIFF_HEADER);
		byte[] subTypeBuffer = new byte[4]; // sub type
		// The 4-byte form type follows the length and counts inside it, hence len - 4 for the
		// children.
		input.get(subTypeBuffer);
		
		subType = new String(subTypeBuffer);
		
		owner.parseData(len - 4, input, sections);
	}

	/**
	 * @return sub type.
	 */
	public String getSubType()
	{
		return subType;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "RIFF [" + subType + "]";
	}
	
	/* (non-Javadoc)
	 * @see org.dorlevik.valrarel.mdl.MDLListSection#writeSpecialData(org.dorlevik.valrarel.mdl.RIFFExporter)
	 */
	@Override
	protected void writeSpecialData(RIFFExporter exporter) throws IOException
	{
		// The form type is written before the children, truncated or zero-padded to 4 bytes.
		exporter.writeStringFixed(subType, 4);
	}
}
