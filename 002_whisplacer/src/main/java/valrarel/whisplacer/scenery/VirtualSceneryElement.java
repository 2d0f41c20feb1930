/*
 * Base class for scenery elements whose dumpXML and dumpMissionXML write nothing; subclasses
 * supply only clone.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public abstract class VirtualSceneryElement implements SceneryElement {

	public void dumpXML(MiniXMLOutput mxo) {
		// No SXML
	}

	public void dumpMissionXML(MiniXMLOutput xmo) {
		// No MXML
	}
	
	@Override
	public abstract VirtualSceneryElement clone();
}
