/*
 * Roof shapes a RectangularBuilding can have; each one selects which roof attributes dumpXML
 * writes.
 */
package valrarel.whisplacer.scenery;

public enum RoofType {
	FLAT,
	PEAKED,
	RIDGE,
	SLANT
}
