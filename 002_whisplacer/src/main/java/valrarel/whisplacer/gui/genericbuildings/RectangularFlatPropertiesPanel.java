/*
 * Creates a titled GridBagLayout panel with labeled spinners for X size (row 0) and Z size (row
 * 1). Each spinner ranges from 0.1 to 1024 in steps of 0.1 and starts at 0.1. Edits are sent to
 * one LayerChangedListener as paramChanged(this, 0, x) or paramChanged(this, 1, z). Subclasses add
 * their own controls from row 2 downward and override stateChanged, calling super first and then
 * reporting their own spinners under higher indexes.
 */
package valrarel.whisplacer.gui.genericbuildings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RectangularFlatPropertiesPanel extends JPanel implements ChangeListener
{
    JSpinner sizeXSpinner;
    JSpinner sizeZSpinner;
    /**
     * Protected so that subclass overrides can check for null and send their own indexes.
     */
    protected LayerChangedListener listener;

    RectangularFlatPropertiesPanel()
    {
        super(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(Messages.get("GenericBuildingEdit.523")));
        // Limits width to 500 and height to 50 in layouts that respect maximum size.
        setMaximumSize(new Dimension(500, 50));

        GridBagConstraints gbc = new GridBagConstraints();
        JLabel lbl = new JLabel(Messages.get("GenericBuildingEdit.524"));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(lbl, gbc);

        sizeXSpinner = new JSpinner(new SpinnerNumberModel(
                0.1, 0.1, 1024.0, 0.1));
        sizeXSpinner.addChangeListener(this);
        lbl.setLabelFor(sizeXSpinner);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(sizeXSpinner, gbc);

        lbl = new JLabel(Messages.get("GenericBuildingEdit.525"));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(lbl, gbc);

        sizeZSpinner = new JSpinner(new SpinnerNumberModel(
                0.1, 0.1, 1024.0, 0.1));
        sizeZSpinner.addChangeListener(this);
        lbl.setLabelFor(sizeZSpinner);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(sizeZSpinner, gbc);
    }

    /**
     * Passing null stops notifications, since stateChanged returns early.
     */
    public void setListener(LayerChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Each setValue may fire a ChangeEvent and so send paramChanged to the listener.
     */
    void setValues(double sizeX, double sizeZ)
    {
        sizeXSpinner.setValue(sizeX);
        sizeZSpinner.setValue(sizeZ);
    }

    /**
     * Maps the source to an index (X gives 0, Z gives 1) and ignores other sources, leaving them
     * to subclass overrides.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (listener == null)
            return;
        int idx = 0;
        double val;
        if (e.getSource() == sizeXSpinner)
        {
            idx = 0;
            val = ((Number) sizeXSpinner.getValue()).doubleValue();
        }
        else if (e.getSource() == sizeZSpinner)
        {
            idx = 1;
            val = ((Number) sizeZSpinner.getValue()).doubleValue();
        }
        else
            return;
        listener.paramChanged(this, idx, val);
    }

    /**
     * Uses the runtime class, so a subclass instance returns its own simple name without
     * overriding this.
     */
    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
