/*
 * Rectangular area given by minimum and maximum latitude and longitude, with flags selecting which
 * categories of scenery objects it excludes. dumpXML writes one ExclusionRectangle element with
 * the bounds converted from radians to degrees, then either a single exclude-all attribute or the
 * full set of category flags. clone builds a new instance and copies every field by hand. Mission
 * output is empty.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

/**
 * Implements SceneryElement directly rather than extending SceneryObject, so it writes no header
 * element and has no copyValues step.
 */
public class ExclusionRectangle implements SceneryElement {
    /**
     * Bounds are held in radians; dumpXML converts them with Math.toDegrees, so for example 0.5 is
     * written as about 28.648.
     */
    private double latitudeMinimum;
    private double latitudeMaximum;
    private double longitudeMinimum;
    private double longitudeMaximum;
    /**
     * When set, excludeAll replaces the per-category flags in the XML output.
     */
    private boolean excludeAll;
    private boolean excludeBeacon;
    private boolean excludeEffect;
    private boolean excludeExtrusion;
    private boolean excludeGenericBuilding;
    private boolean excludeLibraryObjects;
    private boolean excludeTaxiwaySigns;
    private boolean excludeTrigger;
    private boolean excludeWindsock;

    public double getLatitudeMinimum() {
        return latitudeMinimum;
    }

    /**
     * Setters store values as given; no order between minimum and maximum is checked.
     */
    public void setLatitudeMinimum(double latitudeMinimum) {
        this.latitudeMinimum = latitudeMinimum;
    }

    public double getLatitudeMaximum() {
        return latitudeMaximum;
    }

    public void setLatitudeMaximum(double latitudeMaximum) {
        this.latitudeMaximum = latitudeMaximum;
    }

    public double getLongitudeMinimum() {
        return longitudeMinimum;
    }

    public void setLongitudeMinimum(double longitudeMinimum) {
        this.longitudeMinimum = longitudeMinimum;
    }

    public double getLongitudeMaximum() {
        return longitudeMaximum;
    }

    public void setLongitudeMaximum(double longitudeMaximum) {
        this.longitudeMaximum = longitudeMaximum;
    }

    public boolean isExcludeAll() {
        return excludeAll;
    }

    public void setExcludeAll(boolean excludeAll) {
        this.excludeAll = excludeAll;
    }

    public boolean isExcludeBeacon() {
        return excludeBeacon;
    }

    public void setExcludeBeacon(boolean excludeBeacon) {
        this.excludeBeacon = excludeBeacon;
    }

    public boolean isExcludeEffect() {
        return excludeEffect;
    }

    public void setExcludeEffect(boolean excludeEffect) {
        this.excludeEffect = excludeEffect;
    }

    public boolean isExcludeExtrusion() {
        return excludeExtrusion;
    }

    public void setExcludeExtrusion(boolean excludeExtrusion) {
        this.excludeExtrusion = excludeExtrusion;
    }

    public boolean isExcludeGenericBuilding() {
        return excludeGenericBuilding;
    }

    public void setExcludeGenericBuilding(boolean excludeGenericBuilding) {
        this.excludeGenericBuilding = excludeGenericBuilding;
    }

    public boolean isExcludeLibraryObjects() {
        return excludeLibraryObjects;
    }

    public void setExcludeLibraryObjects(boolean excludeLibraryObjects) {
        this.excludeLibraryObjects = excludeLibraryObjects;
    }

    public boolean isExcludeTaxiwaySigns() {
        return excludeTaxiwaySigns;
    }

    public void setExcludeTaxiwaySigns(boolean excludeTaxiwaySigns) {
        this.excludeTaxiwaySigns = excludeTaxiwaySigns;
    }

    public boolean isExcludeTrigger() {
        return excludeTrigger;
    }

    public void setExcludeTrigger(boolean excludeTrigger) {
        this.excludeTrigger = excludeTrigger;
    }

    public boolean isExcludeWindsock() {
        return excludeWindsock;
    }

    public void setExcludeWindsock(boolean excludeWindsock) {
        this.excludeWindsock = excludeWindsock;
    }

    public void dumpXML(MiniXMLOutput mxo) {
        mxo.beginElement("ExclusionRectangle");
        mxo.addAttribute("latitudeMinimum", Math.toDegrees(latitudeMinimum));
        mxo.addAttribute("latitudeMaximum", Math.toDegrees(latitudeMaximum));
        mxo.addAttribute("longitudeMinimum", Math.toDegrees(longitudeMinimum));
        mxo.addAttribute("longitudeMaximum", Math.toDegrees(longitudeMaximum));
        // With excludeAll true, only that attribute is written. Otherwise excludeAllObjects=false
        // is written explicitly, followed by all eight category flags.
        if (excludeAll) {
            mxo.addAttribute("excludeAllObjects", true);
        } else {
            mxo.addAttribute("excludeAllObjects", excludeAll);
            mxo.addAttribute("excludeBeaconObjects", excludeBeacon);
            mxo.addAttribute("excludeEffectObjects", excludeEffect);
            mxo.addAttribute("excludeExtrusionBridgeObjects", excludeExtrusion);
            mxo.addAttribute("excludeGenericBuildingObjects",
                    excludeGenericBuilding);
            mxo.addAttribute("excludeLibraryObjects", excludeLibraryObjects);
            mxo.addAttribute("excludeTaxiwaySignObjects", excludeTaxiwaySigns);
            mxo.addAttribute("excludeTriggerObjects", excludeTrigger);
            mxo.addAttribute("excludeWindsockObjects", excludeWindsock);
        }
        mxo.closeElement();
    }

    /**
     * Exclusion rectangles contribute nothing to mission output.
     */
    public void dumpMissionXML(MiniXMLOutput xmo) {
    }

    @Override
    public ExclusionRectangle clone() {
        // Every field is copied by hand. A new field must be added here and in dumpXML, or copies
        // and output will leave it out.
        ExclusionRectangle exr = new ExclusionRectangle();
        exr.latitudeMaximum = latitudeMaximum;
        exr.latitudeMinimum = latitudeMinimum;
        exr.longitudeMaximum = longitudeMaximum;
        exr.longitudeMinimum = longitudeMinimum;
        exr.excludeAll = excludeAll;
        exr.excludeBeacon = excludeBeacon;
        exr.excludeEffect = excludeEffect;
        exr.excludeExtrusion = excludeExtrusion;
        exr.excludeGenericBuilding = excludeGenericBuilding;
        exr.excludeLibraryObjects = excludeLibraryObjects;
        exr.excludeTaxiwaySigns = excludeTaxiwaySigns;
        exr.excludeTrigger = excludeTrigger;
        exr.excludeWindsock = excludeWindsock;
        return exr;
    }
}
