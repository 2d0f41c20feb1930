/*
 * Holds the footprint, band heights and texture indices of a box-shaped building, plus roof fields
 * that only some roof types use. dumpXML writes the inherited header and generic data, then one
 * RectangularBuilding element whose extra attributes depend on roofType. copyValues copies every
 * field, including roof fields the current roof type ignores, and clone fills a new instance
 * through copyValues. Values come in through the setters or the long constructor, and no method
 * checks their ranges.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

public class RectangularBuilding extends GenericBuilding {

	/**
	 * Defaults to FLAT, so a building made with the no-argument constructor writes no roof height,
	 * gable or face attributes until the type is changed.
	 */
	private RoofType roofType = RoofType.FLAT;
	
	// Bottom
	private double sizeX;
	private double sizeZ;
	private double sizeBottomY;
	private int textureIndexBottomX;
	private int textureIndexBottomZ;
	
	// Window
	private double sizeWindowY;
	private int textureIndexWindowX;
	private int textureIndexWindowY;
	private int textureIndexWindowZ;
	
	// Top
	private double sizeTopY;
	private int textureIndexTopX;
	private int textureIndexTopZ;
	
	// Roof
	private int textureIndexRoofX;
	private int textureIndexRoofZ;
	
	// Roof height (peaked, ridge and slant) and peaked roof texture
	private double sizeRoofY;
	private int textureIndexRoofY;
	
	// Gable (ridge and slant)
	private int gableTexture;
	private int textureIndexGableY;
	private int textureIndexGableZ;
	
	// Slanted face (slant only)
	private int faceTexture;
	private int textureIndexFaceX;
	private int textureIndexFaceY;
	
	

	public RectangularBuilding() {
		super();
	}
	
	/**
	 * Sets FLAT explicitly and leaves every roof-height, gable and face field at 0. A caller that
	 * switches to another roof type must set those fields through setters before calling dumpXML.
	 */
	public RectangularBuilding(double sizeX, double sizeZ, double sizeBottomY,
			                   int textureIndexBottomX, int textureIndexBottomZ,
			                   double sizeWindowY, int textureIndexWindowX,
			                   int textureIndexWindowY, int textureIndexWindowZ,
			                   double sizeTopY, int textureIndexTopX, int textureIndexTopZ,
			                   int textureIndexRoofX, int textureIndexRoofZ) {
		super();
		
		this.setRoofType(RoofType.FLAT);
		this.sizeX = sizeX;
		this.sizeZ = sizeZ;
		this.sizeBottomY = sizeBottomY;
		this.textureIndexBottomX = textureIndexBottomX;
		this.textureIndexBottomZ = textureIndexBottomZ;
		this.sizeWindowY = sizeWindowY;
		this.textureIndexWindowX = textureIndexWindowX;
		this.textureIndexWindowY = textureIndexWindowY;
		this.textureIndexWindowZ = textureIndexWindowZ;
		this.sizeTopY = sizeTopY;
		this.textureIndexTopX = textureIndexTopX;
		this.textureIndexTopZ = textureIndexTopZ;
		this.textureIndexRoofX = textureIndexRoofX;
		this.textureIndexRoofZ = textureIndexRoofZ;
	}

	public RoofType getRoofType() {
		return roofType;
	}
	public void setRoofType(RoofType roofType) {
		this.roofType = roofType;
	}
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
	public int getGableTexture() {
		return gableTexture;
	}
	public void setGableTexture(int gableTexture) {
		this.gableTexture = gableTexture;
	}
	public int getTextureIndexGableY() {
		return textureIndexGableY;
	}
	public void setTextureIndexGableY(int textureIndexGableY) {
		this.textureIndexGableY = textureIndexGableY;
	}
	public int getTextureIndexGableZ() {
		return textureIndexGableZ;
	}
	public void setTextureIndexGableZ(int textureIndexGableZ) {
		this.textureIndexGableZ = textureIndexGableZ;
	}
	public int getFaceTexture() {
		return faceTexture;
	}
	public void setFaceTexture(int faceTexture) {
		this.faceTexture = faceTexture;
	}
	public int getTextureIndexFaceX() {
		return textureIndexFaceX;
	}
	public void setTextureIndexFaceX(int textureIndexFaceX) {
		this.textureIndexFaceX = textureIndexFaceX;
	}
	public int getTextureIndexFaceY() {
		return textureIndexFaceY;
	}
	public void setTextureIndexFaceY(int textureIndexFaceY) {
		this.textureIndexFaceY = textureIndexFaceY;
	}
	
	
	/**
	 * dumpHeader and dumpGeneric run first, so their output comes before this element. Heights
	 * along Y are cast to int, which truncates toward zero: a sizeBottomY of 3.7 is written as 3
	 * and -2.5 as -2. sizeX and sizeZ keep their fractions.
	 */
	public void dumpXML(MiniXMLOutput mxo) {
		dumpHeader(mxo);
		dumpGeneric(mxo);
		
		mxo.beginElement("RectangularBuilding");
		
		mxo.addAttribute("roofType", this.roofType.toString());
		mxo.addAttribute("sizeX", this.sizeX);
		mxo.addAttribute("sizeZ", this.sizeZ);
		
		mxo.addAttribute("sizeBottomY", (int)this.sizeBottomY);
		mxo.addAttribute("textureIndexBottomX", this.textureIndexBottomX);
		mxo.addAttribute("textureIndexBottomZ", this.textureIndexBottomZ);
		
		mxo.addAttribute("sizeWindowY", (int)this.sizeWindowY);
		mxo.addAttribute("textureIndexWindowX", this.textureIndexWindowX);
		mxo.addAttribute("textureIndexWindowY", this.textureIndexWindowY);
		mxo.addAttribute("textureIndexWindowZ", this.textureIndexWindowZ);
		
		mxo.addAttribute("sizeTopY", (int)this.sizeTopY);
		mxo.addAttribute("textureIndexTopX", this.textureIndexTopX);
		mxo.addAttribute("textureIndexTopZ", this.textureIndexTopZ);
		
		mxo.addAttribute("textureIndexRoofX", this.textureIndexRoofX);
		mxo.addAttribute("textureIndexRoofZ", this.textureIndexRoofZ);
		
		// PEAKED adds the roof height and its texture index. For example, roofType PEAKED with
		// sizeRoofY 4.9 adds sizeRoofY=4 and textureIndexRoofY, with no gable attributes. FLAT
		// matches neither branch, so it writes none of the roof-height fields.
		if (this.roofType == RoofType.PEAKED) {
			mxo.addAttribute("sizeRoofY", (int)this.sizeRoofY);
			mxo.addAttribute("textureIndexRoofY", this.textureIndexRoofY);
		}
		
		// RIDGE and SLANT share the height and gable attributes. The nested test then adds the
		// face attributes for SLANT alone, so SLANT writes the most attributes of the four types.
		if (this.roofType == RoofType.RIDGE || this.roofType == RoofType.SLANT) {
			mxo.addAttribute("sizeRoofY", (int)this.sizeRoofY);

			mxo.addAttribute("textureIndexGableY", this.textureIndexGableY);
			mxo.addAttribute("gableTexture", this.gableTexture);
			mxo.addAttribute("textureIndexGableZ", this.textureIndexGableZ);
			
			if (this.roofType == RoofType.SLANT) {
				mxo.addAttribute("faceTexture", this.faceTexture);
				mxo.addAttribute("textureIndexFaceX", this.textureIndexFaceX);
				mxo.addAttribute("textureIndexFaceY", this.textureIndexFaceY);
			}
		}
		
		// The three closes pair with this element and the outer elements opened before it, the
		// same pattern Trigger.dumpXML follows with two. Adding or dropping a nested element here
		// means changing this count.
		mxo.closeElement();
		mxo.closeElement();
		mxo.closeElement();
	}

	public void dumpMissionXML(MiniXMLOutput xmo) {
		
	}
	
	/**
	 * Picks the fuller copy at run time. When the argument really is a RectangularBuilding, the
	 * cast makes the RectangularBuilding overload run and copy every field. For any other
	 * GenericBuilding only the base fields are copied, and this building's own fields stay as they
	 * were.
	 */
	@Override
	public void copyValues(GenericBuilding from) {
		if (from instanceof RectangularBuilding) {
			RectangularBuilding rb = (RectangularBuilding)from;
			copyValues(rb);
		} else
			super.copyValues(from);
	}

	/**
	 * Calls super.copyValues rather than copyValues: an unqualified call with a
	 * RectangularBuilding argument would pick this same overload and recurse until the stack
	 * overflows. Fields for every roof type are copied whatever roofType is.
	 */
	public void copyValues(RectangularBuilding rect) {
		super.copyValues(rect);
		
		this.roofType = rect.roofType;
		this.sizeX = rect.sizeX;
		this.sizeZ = rect.sizeZ;
		
		this.sizeBottomY = rect.sizeBottomY;
		this.textureIndexBottomX = rect.textureIndexBottomX;
		this.textureIndexBottomZ = rect.textureIndexBottomZ;
		
		this.sizeWindowY = rect.sizeWindowY;
		this.textureIndexWindowX = rect.textureIndexWindowX;
		this.textureIndexWindowY = rect.textureIndexWindowY;
		this.textureIndexWindowZ = rect.textureIndexWindowZ;
		
		this.sizeTopY = rect.sizeTopY;
		this.textureIndexTopX = rect.textureIndexTopX;
		this.textureIndexTopZ = rect.textureIndexTopZ;
		
		this.textureIndexRoofX = rect.textureIndexRoofX;
		this.textureIndexRoofZ = rect.textureIndexRoofZ;
		
		this.sizeRoofY = rect.sizeRoofY;
		this.textureIndexRoofY = rect.textureIndexRoofY;
		
		this.gableTexture = rect.gableTexture;
		this.textureIndexGableY = rect.textureIndexGableY;
		this.textureIndexGableZ = rect.textureIndexGableZ;
		
		this.faceTexture = rect.faceTexture;
		this.textureIndexFaceX = rect.textureIndexFaceX;
		this.textureIndexFaceY = rect.textureIndexFaceY;		
	}
	
	/**
	 * The new instance starts from the no-argument constructor, so every value it ends up with
	 * comes from copyValues.
	 */
	@Override
	public RectangularBuilding clone() {
		RectangularBuilding rect = new RectangularBuilding();
		rect.copyValues(this);
		return rect;
	}

	
	

}
