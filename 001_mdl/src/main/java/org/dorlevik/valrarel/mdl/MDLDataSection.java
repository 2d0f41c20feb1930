package org.dorlevik.valrarel.mdl;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Refer to and MDL data section.
 */
public class MDLDataSection extends MDLSection
{
	/** Data buffer. */
	private byte[] data;
	
	/**
	 * Internal usage constructor.
	 * 
	 * @param owner 	MDL that owns this data section
	 * @param sectionName	section name
	 * @param data		data to copy from
	 * @param offset	where to start reading from data
	 * @param len		zone len
	 */
	MDLDataSection(MDL owner, String sectionName, byte[] data, int offset, int len)
	{
		super(owner, sectionName);
		this.data = new byte[len];
		// The bytes are copied, so later changes to the source array do not affect this section.
		System.arraycopy(data, offset, this.data, 0, len);
	}
	
	/**
	 * Create a new data section holder, reading len bytes from input.
	 * 
	 * @param 	owner 	MDL that owns this data section
	 * @param	sectionName section name
	 * @param	len	zone len
	 * @param	input	buffer to read the data from
	 */
	MDLDataSection(MDL owner, String sectionName, int len, ByteBuffer input) throws IOException
	{
		super(owner, sectionName);
		data = new byte[len];
		// This reads exactly len bytes, advancing input as parseData expects. parseData has
		// already checked that len does not exceed remaining.
		input.get(data);
	}

	/**
	 * Access to data buffer.
	 * 
	 * @return data buffer (direct access, caller shouldn't modify the data)
	 */
	public byte[] getData()
	{
		// This returns the internal array, so any change made through it is written by exportData.
		return data;
	}

	/**
	 * Access buffer len.
	 * 
	 * @return data buffer len
	 */
	public int getDataLength()
	{
		return data.length;
	}
	
	/* (non-Javadoc)
	 * @see org.dorlevik.valrarel.mdl.MDLSection#exportData(org.dorlevik.valrarel.mdl.RIFFExporter)
	 */
	@Override
	public void exportData(RIFFExporter exporter) throws IOException
	{
		// The raw bytes are written unchanged, so sections left unparsed round-trip byte for byte.
		exporter.write(data);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return sectionName + " [data: " + data.length + " bytes]";
	}
}
