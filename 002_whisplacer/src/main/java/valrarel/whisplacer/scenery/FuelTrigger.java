package valrarel.whisplacer.scenery;

import org.dorlevik.xml.MiniXMLOutput;

/**
 * Refueling/repair trigger.
 *
 */
public class FuelTrigger extends Trigger {
    /**
     * Availability of fuel on this airport
     */
    public static enum Availability {
        NO, UNKNOWN, PRIOR_REQUEST, YES;
    }

    /**
     * Names of fuel types
     */
    public static final String[] FUEL_TYPES = { "73", "87", "100", "130",
            "145", "MOGAS", "JET", "JETA", "JETA1", "JETAP", "JETB", "JET4",
            "JET5", "UNKNOWN" };

    /**
     * Availability per fuel type, indexed like FUEL_TYPES
     */
    private Availability[] availabilites = new Availability[FUEL_TYPES.length];

    /**
     * All fuel types start as NO, so a new trigger writes no Fuel elements.
     */
    public FuelTrigger() {
        setType(TriggerType.REFUEL_REPAIR);
        for (int i = 0; i < FUEL_TYPES.length; i++) {
            availabilites[i] = Availability.NO;
        }
    }

    /**
     * Matching ignores case, so "jeta1" finds JETA1; an unknown name throws rather than returning
     * an index.
     */
    private int fuelNameIndex(String fuelName) {
        for (int i = 0; i < FUEL_TYPES.length; i++) {
            String s = FUEL_TYPES[i];
            if (s.equalsIgnoreCase(fuelName)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown fuel type");
    }

    /**
     * Returns availability of a fuel type at this airport.
     *
     * @param fuelIndex
     *            index of fuel type
     * @return availability of the fuel type
     */
    public Availability getAvailability(int fuelIndex) {
        // An index outside 0 to FUEL_TYPES.length - 1 throws ArrayIndexOutOfBoundsException.
        return availabilites[fuelIndex];
    }

    /**
     * Returns availability of a fuel type at this airport.
     *
     * @param fuelName
     *            name of fuel type.
     * @return  availability of <tt>fuelName</tt> at this airport
     * @throws IllegalArgumentException <tt>fuelName</tt> is invalid
     */
    public Availability getAvailability(String fuelName) {
        return getAvailability(fuelNameIndex(fuelName));
    }

    /**
     * Returns the internal array, so writes to it change this trigger.
     */
    public Availability[] getAvailabilites() {
        return availabilites;
    }

    /**
     * Sets fuel availability.
     *
     * @param fuelIndex
     *            index of fuel type
     * @param av
     *            availability of fuel
     */
    public void setAvailability(int fuelIndex, Availability av) {
        availabilites[fuelIndex] = av;
    }

    /**
     * Sets fuel availability.
     *
     * @param fuelName
     *            name of fuel type
     * @param av
     *            availability of fuel
     * @throws IllegalArgumentException <tt>fuelName</tt> is invalid
     */
    public void setAvailability(String fuelName, Availability av) {
        setAvailability(fuelNameIndex(fuelName), av);
    }

    /**
     * Sets fuel availability.
     *
     * @param fuelName
     *            name of fuel type
     * @param state
     *            availability
     * @throws IllegalArgumentException <tt>fuelName</tt> is invalid
     */
    public void setAvailability(String fuelName, boolean state) {
        setAvailability(fuelNameIndex(fuelName),
                state ? Availability.YES : Availability.NO);
    }

    /**
     * Sets fuel availability.
     *
     * @param fuelIndex
     *            index of fuel type
     * @param state
     *            availability
     */
    public void setAvailability(int fuelIndex, boolean state) {
        setAvailability(fuelIndex, state ? Availability.YES : Availability.NO);
    }

    /**
     * Sets all fuel availability at one time.
     *
     * @param availabilites
     *            availability of all fuel types
     */
    public void setAvailabilites(Availability[] availabilites) {
        // The array is kept as given, not copied. dumpTriggerXML reads it up to FUEL_TYPES.length,
        // so it needs at least that many entries in FUEL_TYPES order.
        this.availabilites = availabilites;
    }

    @Override
    protected void dumpTriggerXML(MiniXMLOutput mxo) {
        for (int i = 0; i < FUEL_TYPES.length; i++) {
            // Types set to NO are left out. Example: only JETA1 set to YES writes one Fuel element
            // with type JETA1 and availability YES.
            if (availabilites[i] != Availability.NO) {
                mxo.beginElement("Fuel");
                mxo.addAttribute("type", FUEL_TYPES[i]);
                mxo.addAttribute("availability", availabilites[i].name());
                mxo.closeElement();
            }
        }
    }

    @Override
    public FuelTrigger clone() {
        FuelTrigger ft = new FuelTrigger();
        ft.copyValues(this);
        ft.setTriggerHeight(getTriggerHeight());
        // The array is copied so the clone and this trigger do not share availabilities.
        ft.setAvailabilites(availabilites == null ? null : availabilites.clone());
        return ft;
    }

}
