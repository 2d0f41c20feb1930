/*
 * Extends the rectangular size panel with a sides spinner in row 2 and a smoothing check box in
 * row 3, below the parent's X and Z rows. Every edit reaches the inherited listener as
 * paramChanged with an index: 0 and 1 come from the parent for the sizes, 2 is the sides count,
 * and 3 is smoothing sent as 1.0 or 0.0. stateChanged handles the spinners and actionPerformed
 * handles the check box.
 */
package valrarel.whisplacer.gui.genericbuildings;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

class MultisidedPropertiesPanel extends RectangularFlatPropertiesPanel implements ActionListener
{
    private JSpinner buildingSidesSpinner;
    private JCheckBox smoothingCheckBox;

    MultisidedPropertiesPanel()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel lbl = new JLabel(Messages.get("GenericBuildingEdit.529"));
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

        // Integer model with start 4, minimum 4, maximum 128 and step 1. The side count is
        // reported as a double, for example 6 becomes 6.0.
        SpinnerNumberModel model = new SpinnerNumberModel(
                4, 4, 128, 1);
        buildingSidesSpinner = new JSpinner(model);
        buildingSidesSpinner.addChangeListener(this);
        lbl.setLabelFor(buildingSidesSpinner);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(buildingSidesSpinner, gbc);

        lbl = new JLabel(Messages.get("GenericBuildingEdit.530"));
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(lbl, gbc);

        smoothingCheckBox = new JCheckBox();
        smoothingCheckBox.addActionListener(this);
        lbl.setLabelFor(smoothingCheckBox);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(smoothingCheckBox, gbc);
    }

    /**
     * The spinner setValue calls can fire change events and so notify the listener. setSelected on
     * the check box fires no ActionEvent, so smoothing is not reported from here.
     */
    void setValues(double sizeX, double sizeZ, int sides, boolean smoothing)
    {
        super.setValues(sizeX, sizeZ);
        buildingSidesSpinner.setValue(sides);
        smoothingCheckBox.setSelected(smoothing);
    }

    /**
     * super reports the X and Z spinners and ignores other sources. This method then handles only
     * the sides spinner and returns for anything else, so each edit is reported once. Example:
     * changing sides to 6 sends paramChanged(this, 2, 6.0).
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        super.stateChanged(e);
        if (listener == null)
            return;
        int idx = 0;
        double val;
        if (e.getSource() == buildingSidesSpinner)
        {
            idx = 2;
            val = ((Number) buildingSidesSpinner.getValue()).doubleValue();
        }
        else
        {
            return;
        }
        listener.paramChanged(this, idx, val);
    }

    /**
     * Sends index 3 as a numeric flag: checked gives 1.0, unchecked gives 0.0.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == smoothingCheckBox)
        {
            if (listener != null)
                listener.paramChanged(this, 3, smoothingCheckBox.isSelected() ? 1.0 : 0.0);
        }
    }
}
