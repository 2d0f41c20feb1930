// Stand-in for the maker's utility library (org.dorlevik): a spinner model for an angle in degrees, kept in [0, 360).
package org.dorlevik.gui;

import javax.swing.SpinnerNumberModel;

public class AngleSpinnerModel extends SpinnerNumberModel {
    private static final long serialVersionUID = 1L;

    public AngleSpinnerModel(double value, double step) {
        super(Double.valueOf(0), null, null, Double.valueOf(step));
        setValue(Double.valueOf(value));
    }

    /** Any number is taken, and wrapped into [0, 360): stepping past 360 goes on from 0, and -10 becomes 350. */
    @Override
    public void setValue(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue() % 360 + 0.0;
            if (d < 0)
                d += 360;
            value = Double.valueOf(d < 360 ? d : 0);
        }
        super.setValue(value);
    }
}
