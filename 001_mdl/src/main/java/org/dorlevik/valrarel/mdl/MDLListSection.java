package org.dorlevik.valrarel.mdl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * refer to a MDL contiguous set of subsections.
 * It may be used to access subelements related data:
 * 		-	as raw data
 * 		-	a set of MDLSection elements
 * 		-	a set of custom class elements
 * 
 * As this class implements iterable, so you may use a for Each clause to parse the subelements.
 */
public class MDLListSection extends MDLSection implements Iterable<MDLSection>
{
	/** Minimum data set: list of section holding basic informations. */
	protected final List<MDLSection> sections = new ArrayList<MDLSection>();
	
	/**
	 * Create a new list of MDL sections.
	 * 
	 * @param owner MDL that owns this data section
	 * @param secName section name
	 * @param len length of the data zone holding the subsections
	 * @param input buffer to parse the subsections from
	 * @throws IOException 
	 * @throws MDLFormatException 
	 */
	MDLListSection(MDL owner, String secName, int len, ByteBuffer input) throws IOException, MDLFormatException
	{
		super(owner, secName);
		// The children must fill exactly len bytes; see MDL.parseData.
		owner.parseData(len, input, sections);
	}

	/**
	 * for derived class usage. (used to override write behavior)
	 * @param owner
	 * @param secName
	 */
	protected MDLListSection(MDL owner, String secName)
	{
		// This leaves the list empty. Subclasses read their own leading fields, then call
		// owner.parseData themselves, as LODTableSection and RIFFHeaderSection do.
		super(owner, secName);
	}
	
	/**
	 * Destination for the subsections (extracted when parsing).
	 * 
	 * @return section list.
	 */
	public List<MDLSection> getSections()
	{
		// This is the live list. Adding, removing or reordering entries changes what exportData
		// writes.
		return sections;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<MDLSection> iterator()
	{
		return sections.iterator();
	}
	
	/**
	 * Subsections count.
	 * 
	 * @return subsections count.
	 */
	public int size()
	{
		return sections.size();
	}
	
	/* (non-Javadoc)
	 * @see org.dorlevik.valrarel.mdl.MDLSection#exportData(org.dorlevik.valrarel.mdl.RIFFExporter)
	 */
	@Override
	public void exportData(RIFFExporter exporter) throws IOException
	{
		// Extra fields go before the children, mirroring the order in which subclasses parse them.
		writeSpecialData(exporter);
		for (MDLSection sec : this)
		{
			sec.export(exporter);
		}
	}
	
	/**
	 * For derived class usage: write extra data before writing list data.
	 * 
	 * @param exporter
	 * @throws IOException
	 */
	protected void writeSpecialData(RIFFExporter exporter) throws IOException
	{
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return super.toString() + " [" + size() + " subelements]";
	}

}
