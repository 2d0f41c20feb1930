/*
 * Holds a raw byte record and its short id and writes them as a hex dump inside an XML comment. It
 * writes nothing when data is null, and clone shares the same array.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public class UnknownSceneryElement extends SceneryObject implements SceneryElement {

	private byte [] data;
	private short id;
	
	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}


	@Override
	public void dumpXML(MiniXMLOutput mxo) {
		if (data == null)
			return;
		
		if (data == null)
			return;
		
		// The short id widens to int with its sign, so an id of -1 prints as ffffffff.
		mxo.rawPrintLn("\n\t<!-- Unknown data id=0x" + Integer.toHexString(getId()));
		
		// Sixteen bytes go on each line, indented by two tabs. Each byte is masked to 0..255 and
		// printed as two lowercase hex digits and a space, so 10 becomes 0a and -1 becomes ff.
		for (int i = 0; i < data.length; i++) {
			if (i > 0 && i % 16 == 0)
				mxo.rawPrint("\n");
			if (i % 16 == 0)
				mxo.rawPrint("\t\t");
			int val = data[i] & 0xFF;
			if (val < 16)
				mxo.rawPrint("0");
			mxo.rawPrint(Integer.toHexString(val));
			mxo.rawPrint(" ");
		}
		mxo.rawPrintLn("\n\t-->");
	}

	@Override
	public void dumpMissionXML(MiniXMLOutput xmo) {

	}


	@Override
	public SceneryObject clone() {
		UnknownSceneryElement use = new UnknownSceneryElement();
		use.copyValues(this);
		use.data = data;
		use.id = id;
		return use;
	}

}
