/*
 * Describes a building with a configurable number of sides, made up of stacked bottom, window, top
 * and roof sections that each have a size and texture indices. dumpXML writes the generic building
 * data followed by a MultiSidedBuilding element. copyValues and clone copy every field declared
 * here on top of what the GenericBuilding copy handles. The getters and setters store values as
 * given, with no range checks.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.gui.propertytable.bean.FieldProperty;
import org.dorlevik.xml.MiniXMLOutput;

public class MultiSidedBuilding extends GenericBuilding {
	/**
	 * The bound in the description is shown to the user only; setBuildingSides and copyValues
	 * store any value.
	 */
	@FieldProperty(description="must be > 4")
	private int buildingSides;
	/**
	 * Despite the description, smoothing is still written by dumpXML and copied by copyValues.
	 */
	@FieldProperty(description="unused")
	private boolean smoothing;
	/**
	 * sizeX and sizeZ are written as decimals; the section heights in Y are truncated to whole
	 * numbers on output.
	 */
	private double sizeX;
	private double sizeZ;
	private double sizeBottomY;
	private int textureIndexBottomX;
	private double sizeWindowY;
	private int textureIndexWindowX;
	private int textureIndexWindowY;
	private double sizeTopY;
	private int textureIndexTopX;
	private double sizeRoofY;
	private int textureIndexRoofX;
	private int textureIndexRoofY;
	private int textureIndexRoofZ;

	public double getSizeX() {
		return sizeX;
	}
	public void setSizeX(double sizeX) {
		this.sizeX = sizeX;
	}
	public double getSizeZ() {
		return sizeZ;
	}
	public void setSizeZ(double sizeZ) {
		this.sizeZ = sizeZ;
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
	public int getTextureIndexRoofX() {
		return textureIndexRoofX;
	}
	public void setTextureIndexRoofX(int textureIndexRoofX) {
		this.textureIndexRoofX = textureIndexRoofX;
	}
	public int getBuildingSides() {
		return buildingSides;
	}
	public void setBuildingSides(int buildingSides) {
		this.buildingSides = buildingSides;
	}
	public boolean isSmoothing() {
		return smoothing;
	}
	public void setSmoothing(boolean smoothing) {
		this.smoothing = smoothing;
	}
	public int getTextureIndexRoofZ() {
		return textureIndexRoofZ;
	}
	public void setTextureIndexRoofZ(int textureIndexRoofZ) {
		this.textureIndexRoofZ = textureIndexRoofZ;
	}
	public double getSizeRoofY() {
		return sizeRoofY;
	}
	public void setSizeRoofY(double sizeRoofY) {
		this.sizeRoofY = sizeRoofY;
	}
	public int getTextureIndexRoofY() {
		return textureIndexRoofY;
	}
	public void setTextureIndexRoofY(int textureIndexRoofY) {
		this.textureIndexRoofY = textureIndexRoofY;
	}
	
	public void dumpXML(MiniXMLOutput mxo) {
		dumpHeader(mxo);
		dumpGeneric(mxo);
		mxo.beginElement("MultiSidedBuilding");
		mxo.addAttribute("buildingSides", buildingSides);
		mxo.addAttribute("smoothing", smoothing);
		mxo.addAttribute("sizeX",sizeX);
		mxo.addAttribute("sizeZ", sizeZ);
		// The int cast truncates toward zero, so 3.7 is written as 3 and -2.5 as -2; fractions of
		// the Y heights are lost in the XML.
		mxo.addAttribute("sizeBottomY", (int)sizeBottomY);
		mxo.addAttribute("textureIndexBottomX", textureIndexBottomX);
		mxo.addAttribute("sizeWindowY", (int)sizeWindowY);
		mxo.addAttribute("textureIndexWindowX", textureIndexWindowX);
		mxo.addAttribute("textureIndexWindowY", textureIndexWindowY);
		mxo.addAttribute("sizeTopY", (int)sizeTopY);
		mxo.addAttribute("textureIndexTopX", textureIndexTopX);
		mxo.addAttribute("sizeRoofY", (int)sizeRoofY);
		mxo.addAttribute("textureIndexRoofX", textureIndexRoofX);
		mxo.addAttribute("textureIndexRoofY", textureIndexRoofY);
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
		if (from instanceof MultiSidedBuilding) {
			MultiSidedBuilding rb=(MultiSidedBuilding)from;
			// Because rb has static type MultiSidedBuilding, the compiler picks
			// copyValues(MultiSidedBuilding) here, not this method again, so there is no
			// recursion.
			copyValues(rb);
		} else {
			super.copyValues(from);
		}
	}
	
	public void copyValues(MultiSidedBuilding from) {
		// super.copyValues is the GenericBuilding version, not the override above, so this copies
		// the base fields without coming back here.
		super.copyValues(from);
		
		buildingSides=from.buildingSides;
		smoothing=from.smoothing;
		sizeX=from.sizeX;
		sizeZ=from.sizeZ;
		sizeBottomY=from.sizeBottomY;
		textureIndexBottomX=from.textureIndexBottomX;
		sizeWindowY=from.sizeWindowY;
		textureIndexWindowX=from.textureIndexWindowX;
		textureIndexWindowY=from.textureIndexWindowY;
		sizeTopY=from.sizeTopY;
		textureIndexTopX=from.textureIndexTopX;
		sizeRoofY=from.sizeRoofY;
		textureIndexRoofX=from.textureIndexRoofX;
		textureIndexRoofY=from.textureIndexRoofY;
		textureIndexRoofZ=from.textureIndexRoofZ;
	}
	
	public MultiSidedBuilding clone() {
		// copyValues(this) resolves to the MultiSidedBuilding overload at compile time, so the
		// clone gets the base fields plus all fields declared here.
		MultiSidedBuilding msb=new MultiSidedBuilding();
		msb.copyValues(this);
		return msb;
	}
}
