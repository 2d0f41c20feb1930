package org.dorlevik.valrarel.mdl;

import java.io.IOException;

/**
 * This class is to handle concrete sections i.e. sections representing actual data.
 */
class MDLConcreteSection extends MDLSection
{
	/**
	 * Constructor
	 * 
	 * @param owner MDL that owns this section
	 * @param name name of the MDL data section
	 * @param data object that contains the relevant data
	 */
	MDLConcreteSection(MDL owner, String name, ParsedData data)
	{
		super(owner, name);
		// Because exportedData is set, MDLSection.export never calls exportData below. That method
		// is only reached if setExportedData(null) is called later, which gives an empty data
		// zone.
		setExportedData(data); // used to generate data zone on export
	}

	@Override
	public void exportData(RIFFExporter exporter) throws IOException
	{

	}
}
