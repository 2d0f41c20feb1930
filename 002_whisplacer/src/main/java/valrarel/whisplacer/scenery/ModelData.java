/*
 * Holds a model's GUID and raw bytes, writes the bytes to a stream or file, and emits a ModelData
 * element that names a file built from the GUID with a fixed offset of 0.
 */
package valrarel.whisplacer.scenery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dorlevik.GUID;
import org.dorlevik.xml.MiniXMLOutput;

/**
 * Model data
 *
 */
public class ModelData implements SceneryElement {
	private GUID guid;
	private byte[] data;
	
	public GUID getGuid() {
		return guid;
	}

	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() throws IOException {
		return data;
	}

	public ModelData clone() {
		return null;
	}

	public void dumpMissionXML(MiniXMLOutput xmo) {
		
	}
	
	public void dumpXML(MiniXMLOutput mxo) {
		mxo.beginElement("ModelData");
		mxo.addAttribute("sourceFile", getFileName());
		mxo.addAttribute("fileOffset", 0);
		mxo.closeElement();
	}
	protected String getFileName() {
		// The file name is the GUID in its old registry form with a ".mdl" suffix.
		return guid.toOldRegistryString()+".mdl";
	}

	public void writeData(OutputStream os) throws IOException {
		os.write(getData());
	}
	
	public void writeData(File f) throws IOException {
		// The finally block closes the file even if the write or flush throws.
		FileOutputStream fos=new FileOutputStream(f);
		try {
			writeData(fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	public int getSize() throws IOException {
		byte[] cd=getData();
		// Missing data counts as size 0 instead of failing.
		if (cd==null) return 0;
		return cd.length;
	}
}
