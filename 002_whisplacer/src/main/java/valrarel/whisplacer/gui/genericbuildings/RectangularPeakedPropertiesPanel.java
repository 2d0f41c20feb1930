/*
 * Adds a roof size spinner to the rectangular size panel, in row 2 under the parent's X and Z
 * rows. It ranges from 0.1 to 1024 in steps of 0.1, and edits are sent through the inherited
 * listener as parameter index 2. setValues fills all three spinners.
 */
package valrarel.whisplacer.gui.genericbuildings;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

class RectangularPeakedPropertiesPanel extends RectangularFlatPropertiesPanel
{
    JSpinner sizeRoofSpinner;

    RectangularPeakedPropertiesPanel()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel lbl = new JLabel(Messages.get("GenericBuildingEdit.527"));
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(lbl, gbc);

        sizeRoofSpinner = new JSpinner(new SpinnerNumberModel(
                0.1, 0.1, 1024.0, 0.1));
        sizeRoofSpinner.addChangeListener(this);
        lbl.setLabelFor(sizeRoofSpinner);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(sizeRoofSpinner, gbc);
    }

    /**
     * As in the parent, each setValue may fire a change event that reaches the listener.
     */
    void setValues(double sizeX, double sizeZ, double sizeRoof)
    {
        super.setValues(sizeX, sizeZ);
        sizeRoofSpinner.setValue(sizeRoof);
    }

    /**
     * super reports X and Z and this method reports only the roof spinner, so each event is sent
     * once. Example: roof 3.5 gives paramChanged(this, 2, 3.5).
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        super.stateChanged(e);
        if (listener == null)
            return;
        int idx = 0;
        double val;
        if (e.getSource() == sizeRoofSpinner)
        {
            idx = 2;
            val = ((Number) sizeRoofSpinner.getValue()).doubleValue();
        }
        else
        {
            return;
        }
        listener.paramChanged(this, idx, val);
    }
}
