package org.dorlevik.valrarel.mdl;

import java.io.IOException;

/**
 * This is the responsible to handle a MDL data section.
 * It is thought to be an abstract class, may be instantiated via
 * the MDLFactory instance.
 */
public abstract class MDLSection
{
	/** Name of the MDL data section. */
	protected final String sectionName;
	
	/** MDL that owns this section. */
	protected final MDL owner;
	
	/** Export object: used to override section data to generate on export. */
	protected ParsedData exportedData;
	
	/**
	 * Constructor called by derived classes constructors.
	 * 
	 * @param owner MDL that owns this section
	 * @param secName name of the MDL data section
	 */
	MDLSection(MDL owner, String secName)
	{
		this.owner = owner;
		this.sectionName = secName;
	}

	/**
	 * Access to section name.
	 * 
	 * @return section name
	 */
	public String getSectionName()
	{
		return sectionName;
	}

	/**
	 * Access to section parent MDL.
	 * 
	 * @return section parent MDL
	 */
	public MDL getOwner()
	{
		return owner;
	}

	/**
	 * Access to current exported data.
	 * 
	 * @return Current Exported data (null if none) 
	 */
	public ParsedData getExportedData()
	{
		return exportedData;
	}

	/**
	 * Set the data to export when generating the MDL.
	 * 
	 * @param exportedData
	 */
	public void setExportedData(ParsedData exportedData)
	{
		// Passing null restores the section's own exportData output.
		this.exportedData = exportedData;
	}
	
	/**
	 * Export a MDL node to a RIFFExporter.
	 * 
	 * @param re  refer to an exporter
	 * @throws IOException 
	 */
	public final void export(RIFFExporter re) throws IOException
	{
		// A header with a zero length is written first, and endSection patches the real length.
		// Data writers must leave the output at the end of their data.
		re.startSection(sectionName);
		// A non-null exportedData replaces this section's own exportData output entirely.
		if (exportedData != null)
			exportedData.export(re);
		else
			exportData(re);
		re.endSection();
	}
	
	/**
	 * Write section data to exporter (data zone only).
	 * 
	 * @param exporter refer to an exporter
	 * @throws IOException
	 */
	public abstract void exportData(RIFFExporter exporter) throws IOException;
	
	/**
	 * Make a MDL section that displays given exported data.
	 * This is traditionally used when we need to display in a MDL section the content
	 * of a given exported data.
	 * 
	 * @param owner	owner of the section
	 * @param name	section name
	 * @param data	related data
	 * 
	 * @return created MDLSection
	 */
	public static MDLSection makeConcreteSection(MDL owner, String name, ParsedData data)
	{
		return new MDLConcreteSection(owner, name, data);
	}
	
	/**
	 * For debugging purpose: we want to show the MDL node name.
	 * 
	 */
	public String toString()
	{
	    return this.sectionName;
	}
}
