package valrarel.whisplacer.utils;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.NumberFormatter;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.ConvertUnits;

/**
 * Altitude formatter which can change when the user toggles feet/meters
 * displays
 */
public class AltitudeFormatter extends NumberFormatter {

    public final static String CONFIG_SECTION = "format";
    public final static String CONFIG_KEY = "altitude_feet";

    /**
     * Are we giving the user feet?
     */
    private boolean displayFeet = false;

    /**
     * The label to update when we change state
     */
    private JLabel lblUpdate;

    /**
     * The formatted text field it's installed on
     */
    private JFormattedTextField ftf;

    /**
     * Record local field access
     */
    public void install(JFormattedTextField ftf) {
        super.install(ftf);
        this.ftf = ftf;
    }

    public AltitudeFormatter() {
        this(false);
    }

    public AltitudeFormatter(boolean displayFeet) {
        // Values are held in meters and shown with one decimal place, e.g. 1234.56 displays as
        // 1234.6.
        super(new DecimalFormat("#0.0"));
        this.displayFeet = displayFeet;
    }

    public boolean isDisplayFeet() {
        return displayFeet;
    }

    /**
     * Affects parsing and formatting from the next conversion on, and the unit label if one was
     * given.
     */
    public void setDisplayFeet(boolean displayFeet) {
        this.displayFeet = displayFeet;
        if (lblUpdate != null) 
            lblUpdate.setText(displayFeet ? "ft" : "m");
        if (ftf != null) {
        }
    }

    /**
     * Follows the feet/meters setting of the configuration and updates the
     * unit label accordingly
     */
    public void listenConfigChanges(Config config, JLabel lblUpdate) {
        this.lblUpdate = lblUpdate;
        // Applies the stored setting at once so the label is right before any change event; an
        // absent key means meters.
        setDisplayFeet(config.getBoolean(CONFIG_SECTION, CONFIG_KEY, false));
        config.addConfigChangeListener(new ConfigChangeListener() {
            public void configChange(ConfigChangeEvent e) {
                // Only the feet/meters key of the format section triggers a refresh; other keys
                // are ignored.
                if (e.getSection().equals(CONFIG_SECTION) &&
                        e.getKey().equals(CONFIG_KEY)) 
                    setDisplayFeet(config.getBoolean(CONFIG_SECTION, CONFIG_KEY, false));
            }
        });
    }

    /**
     * We take a value, then get its double and use that as feet.
     * @param text The text
     * @return a Double, or null
     * @throws ParseException if the text cannot be parsed
     */
    public Object stringToValue(String text) throws ParseException {
        // The value is always meters: typed feet are converted back, so switching units never
        // changes the stored altitude.
        Object o = super.stringToValue(text);
        if (displayFeet && o != null) {
            double d = ((Number)o).doubleValue();
            return new Double(ConvertUnits.feetToMeters(d));
        } else {
            // Convert longs or whatever to Doubles
            if (o != null && o instanceof Long) {
                Long l = (Long) o;
                o = new Double(l.doubleValue());
            }
            if (o != null && o instanceof Integer) {
                Integer l = (Integer) o;
                o = new Double(l.doubleValue());
            }
            return o;
        }
    }

    /**
     * We take a double, then get its feet number and use that as a value
     * @param value a double value
     * @return a string formatted
     * @throws ParseException if the value cannot be formatted
     */
    public String valueToString(Object value) throws ParseException {
        // Only the displayed text follows the current unit; the meters value itself is converted
        // just for showing.
        if (displayFeet && value != null) {
            double d = ((Number)value).doubleValue();
            value = new Double(ConvertUnits.metersToFeet(d));
        }
        return super.valueToString(value);
    }

}
