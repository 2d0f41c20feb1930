/*
 * Beacon scenery object carrying a civilian or military type and an airport, sea-base or heliport
 * base type, each defaulting to its first constant. dumpXML writes the shared header as a
 * SceneryObject element, nests a Beacon element holding both enum names, then closes both
 * elements. clone copies the base values, then the two enums.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

/**
 * Beacon scenery object.
 */
public class Beacon extends SceneryObject implements Cloneable {

    public static enum BeaconType {
        CIVILIAN, MILITARY;
    }

    public static enum BeaconBaseType {
        AIRPORT, SEA_BASE, HELIPORT;
    }

    private BeaconType type = BeaconType.CIVILIAN;
    private BeaconBaseType baseType = BeaconBaseType.AIRPORT;

    public BeaconType getType() {
        return type;
    }

    public void setType(BeaconType type) {
        this.type = type;
    }

    public BeaconBaseType getBaseType() {
        return baseType;
    }

    public void setBaseType(BeaconBaseType baseType) {
        this.baseType = baseType;
    }

    @Override
    public void dumpXML(MiniXMLOutput mxo) {
        dumpHeader(mxo, "SceneryObject");
        mxo.beginElement("Beacon");
        mxo.addAttribute("type", getType().toString());
        mxo.addAttribute("baseType", getBaseType().toString());
        mxo.closeElement();
        mxo.closeElement();
    }

    /**
     * Beacons write nothing to mission output.
     */
    public void dumpMissionXML(MiniXMLOutput xmo) {
    }

    @Override
    public Beacon clone() {
        Beacon bc = new Beacon();
        bc.copyValues(this);
        bc.baseType = baseType;
        bc.type = type;
        return bc;
    }
}
