/*
 * Holds the scale and four texture IDs shared by every generic building, on top of the state kept
 * by SceneryObject. Each field carries a FieldProperty description; dumpGeneric writes all five as
 * one XML element, and copyValues moves them, with the SceneryObject state, from another building.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.gui.propertytable.bean.FieldProperty;
import org.dorlevik.xml.MiniXMLOutput;

/**
 * Base class holding the properties shared by all generic buildings
 * 
 */
public abstract class GenericBuilding extends SceneryObject {
	/**
	 * Defaults to 1.0, so a new building is modeled in meters until the scale is changed.
	 */
	@FieldProperty(description = "Scale value for building that represents the number of meters per unit.\n"
		+ "Set to 1.0 for the building to be modeled in meters.")
		private double scale = 1.0d;
	@FieldProperty(description = "ID of texture to use on bottom layer.")
		private int bottomTexture;
	@FieldProperty(description = "ID of texture to use on roof")
		private int roofTexture;
	@FieldProperty(description = "ID of texture to use on top layer")
		private int topTexture;
	@FieldProperty(description = "ID of texture to use on window layer")
		private int windowTexture;

	/**
	 * @return scale factor
	 */
	public double getScale() {	return scale; }
	public void setScale(final double scale) { this.scale = scale; }
	public int getBottomTexture() {
		return bottomTexture;
	}
	public void setBottomTexture(final int bottomTexture) {
		this.bottomTexture = bottomTexture;
	}
	public int getRoofTexture() {
		return roofTexture;
	}
	public void setRoofTexture(final int roofTexture) {
		this.roofTexture = roofTexture;
	}
	public int getTopTexture() {
		return topTexture;
	}
	public void setTopTexture(final int topTexture) {
		this.topTexture = topTexture;
	}
	public int getWindowTexture() {
		return windowTexture;
	}
	public void setWindowTexture(final int windowTexture) {
		this.windowTexture = windowTexture;
	}
	/**
	 * Arguments run bottom, window, top, roof, which is not the order the fields are declared in.
	 */
	public void setTextures(final int botTxt, final int wndTxt,
			final int topTxt, final int roofTxt) {
		setBottomTexture(botTxt);
		setWindowTexture(wndTxt);
		setTopTexture(topTxt);
		setRoofTexture(roofTxt);
	}
	/**
	 * Begins and ends its own element, so it can be nested inside whatever element the caller has
	 * open.
	 */
	protected void dumpGeneric(final MiniXMLOutput mxo) {
		mxo.beginElement("GenericBuilding");
		mxo.addAttribute("scale", scale);
		mxo.addAttribute("bottomTexture", bottomTexture);
		mxo.addAttribute("roofTexture", roofTexture);
		mxo.addAttribute("topTexture", topTexture);
		mxo.addAttribute("windowTexture", windowTexture);
		mxo.endElement();
	}
	/**
	 * Copies the SceneryObject state through super first, then these five fields straight from the
	 * other object.
	 */
	public void copyValues(GenericBuilding from) {
		super.copyValues(from);
		bottomTexture = from.bottomTexture;
		roofTexture = from.roofTexture;
		scale = from.scale;
		topTexture = from.topTexture;
		windowTexture = from.windowTexture;
	}
}
