package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public interface SceneryElement extends Cloneable {

	/**
	 * Dump the object to the scenery file
	 * @param xmo The XML output stream
	 */
	public abstract void dumpXML(MiniXMLOutput xmo);

	public abstract void dumpMissionXML(MiniXMLOutput xmo);
	
	/**
	 * Implementers narrow the return type to their own class.
	 */
	public abstract SceneryElement clone();

}
