/*
 * Describes a building with a wider base and a smaller top, given by sizeX/sizeZ and
 * sizeTopX/sizeTopZ, stacked from bottom, window and top sections with per-axis texture indices
 * and a roof. dumpXML writes the generic building data and then a PyramidalBuilding element.
 * copyValues and clone copy every field declared here on top of what the GenericBuilding copy
 * handles. Values are stored as given by the setters, with no range checks.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public class PyramidalBuilding extends GenericBuilding {
	/**
	 * Footprint and top sizes in X and Z are written as decimals; the section heights in Y are
	 * truncated to whole numbers on output.
	 */
	private double sizeX;
	private double sizeZ;
	private double sizeBottomY;
	private int textureIndexBottomX;
	private int textureIndexBottomZ;
	private double sizeWindowY;
	private int textureIndexWindowX;
	private int textureIndexWindowY;
	private int textureIndexWindowZ;
	private double sizeTopY;
	private int textureIndexTopX;
	private int textureIndexTopZ;
	private int textureIndexRoofX;
	private int textureIndexRoofZ;
	/**
	 * sizeTopX and sizeTopZ are declared last but written right after sizeX and sizeZ in dumpXML,
	 * so field order and output order differ.
	 */
	private double sizeTopX;
	private double sizeTopZ;
	
	public double getSizeX() {
		return sizeX;
	}
	public void setSizeX(double sizeX) {
		this.sizeX = sizeX;
	}
	public double getSizeBottomY() {
		return sizeBottomY;
	}
	public void setSizeBottomY(double sizeBottomY) {
		this.sizeBottomY = sizeBottomY;
	}
	public int getTextureIndexBottomX() {
		return textureIndexBottomX;
	}
	public void setTextureIndexBottomX(int textureIndexBottomX) {
		this.textureIndexBottomX = textureIndexBottomX;
	}
	public int getTextureIndexBottomZ() {
		return textureIndexBottomZ;
	}
	public void setTextureIndexBottomZ(int textureIndexBottomZ) {
		this.textureIndexBottomZ = textureIndexBottomZ;
	}
	public double getSizeWindowY() {
		return sizeWindowY;
	}
	public void setSizeWindowY(double sizeWindowY) {
		this.sizeWindowY = sizeWindowY;
	}
	public int getTextureIndexWindowX() {
		return textureIndexWindowX;
	}
	public void setTextureIndexWindowX(int textureIndexWindowX) {
		this.textureIndexWindowX = textureIndexWindowX;
	}
	public int getTextureIndexWindowY() {
		return textureIndexWindowY;
	}
	public void setTextureIndexWindowY(int textureIndexWindowY) {
		this.textureIndexWindowY = textureIndexWindowY;
	}
	public int getTextureIndexWindowZ() {
		return textureIndexWindowZ;
	}
	public void setTextureIndexWindowZ(int textureIndexWindowZ) {
		this.textureIndexWindowZ = textureIndexWindowZ;
	}
	public double getSizeTopY() {
		return sizeTopY;
	}
	public void setSizeTopY(double sizeTopY) {
		this.sizeTopY = sizeTopY;
	}
	public int getTextureIndexTopX() {
		return textureIndexTopX;
	}
	public void setTextureIndexTopX(int textureIndexTopX) {
		this.textureIndexTopX = textureIndexTopX;
	}
	public int getTextureIndexTopZ() {
		return textureIndexTopZ;
	}
	public void setTextureIndexTopZ(int textureIndexTopZ) {
		this.textureIndexTopZ = textureIndexTopZ;
	}
	public int getTextureIndexRoofX() {
		return textureIndexRoofX;
	}
	public void setTextureIndexRoofX(int textureIndexRoofX) {
		this.textureIndexRoofX = textureIndexRoofX;
	}
	public int getTextureIndexRoofZ() {
		return textureIndexRoofZ;
	}
	public void setTextureIndexRoofZ(int textureIndexRoofZ) {
		this.textureIndexRoofZ = textureIndexRoofZ;
	}
	public double getSizeZ() {
		return sizeZ;
	}
	public void setSizeZ(double sizeZ) {
		this.sizeZ = sizeZ;
	}
	public double getSizeTopX() {
		return sizeTopX;
	}
	public void setSizeTopX(double sizeTopX) {
		this.sizeTopX = sizeTopX;
	}
	public double getSizeTopZ() {
		return sizeTopZ;
	}
	public void setSizeTopZ(double sizeTopZ) {
		this.sizeTopZ = sizeTopZ;
	}
	
	public void dumpXML(MiniXMLOutput mxo) {
		dumpHeader(mxo);
		dumpGeneric(mxo);
		// Attributes follow the order written here, not the order the fields are declared in.
		mxo.beginElement("PyramidalBuilding");
		mxo.addAttribute("sizeX",sizeX);
		mxo.addAttribute("sizeZ", sizeZ);
		mxo.addAttribute("sizeTopX", sizeTopX);
		mxo.addAttribute("sizeTopZ", sizeTopZ);
		// The int cast truncates toward zero, so a bottom height of 4.9 is written as 4; the same
		// happens to the window and top heights below.
		mxo.addAttribute("sizeBottomY", (int)sizeBottomY);
		mxo.addAttribute("textureIndexBottomX", textureIndexBottomX);
		mxo.addAttribute("textureIndexBottomZ", textureIndexBottomZ);
		mxo.addAttribute("sizeWindowY", (int)sizeWindowY);
		mxo.addAttribute("textureIndexWindowX", textureIndexWindowX);
		mxo.addAttribute("textureIndexWindowY", textureIndexWindowY);
		mxo.addAttribute("textureIndexWindowZ", textureIndexWindowZ);
		mxo.addAttribute("sizeTopY", (int)sizeTopY);
		mxo.addAttribute("textureIndexTopX", textureIndexTopX);
		mxo.addAttribute("textureIndexTopZ", textureIndexTopZ);
		mxo.addAttribute("textureIndexRoofX", textureIndexRoofX);
		mxo.addAttribute("textureIndexRoofZ", textureIndexRoofZ);
		mxo.closeElement();
		// Two more closeElement calls follow the building element's own; together with dumpHeader
		// and dumpGeneric they must stay balanced when this sequence changes.
		mxo.closeElement();
		mxo.closeElement();
		
	}

	public void dumpMissionXML(MiniXMLOutput xmo) {
		
	}
	
	@Override
	public void copyValues(GenericBuilding from) {
		if (from instanceof PyramidalBuilding) {
			PyramidalBuilding rb=(PyramidalBuilding)from;
			// rb's static type selects copyValues(PyramidalBuilding) at compile time, so this call
			// does not re-enter this method.
			copyValues(rb);
		} else {
			super.copyValues(from);
		}
		
	}
	
	public void copyValues(PyramidalBuilding from) {
		// super.copyValues calls the GenericBuilding version directly, so the base fields are
		// copied without dispatching back to the override above.
		super.copyValues(from);
		
	    // Every field declared in this class must appear in this list; a field added to the class
	    // but not here would be left at its default in copies and clones.
	    sizeX=from.sizeX;
	    sizeZ=from.sizeZ;
	    sizeBottomY=from.sizeBottomY;
	    textureIndexBottomX=from.textureIndexBottomX;
	    textureIndexBottomZ=from.textureIndexBottomZ;
	    sizeWindowY=from.sizeWindowY;
	    textureIndexWindowX=from.textureIndexWindowX;
	    textureIndexWindowY=from.textureIndexWindowY;
	    textureIndexWindowZ=from.textureIndexWindowZ;
	    sizeTopY=from.sizeTopY;
	    textureIndexTopX=from.textureIndexTopX;
	    textureIndexTopZ=from.textureIndexTopZ;
	    textureIndexRoofX=from.textureIndexRoofX;
	    textureIndexRoofZ=from.textureIndexRoofZ;
	    sizeTopX=from.sizeTopX;
	    sizeTopZ=from.sizeTopZ;
	}
	
	public PyramidalBuilding clone() {
		// copyValues(this) resolves to the PyramidalBuilding overload, so the new instance gets
		// both the base fields and all fields declared here.
		PyramidalBuilding pyr=new PyramidalBuilding();
		pyr.copyValues(this);
		return pyr;
	}
}
