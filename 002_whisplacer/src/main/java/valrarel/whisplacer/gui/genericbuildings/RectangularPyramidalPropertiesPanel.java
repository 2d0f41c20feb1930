/*
 * Extends the flat rectangular properties panel with two spinners for the top X and top Z sizes.
 * They sit in grid rows 2 and 3, with labels in column 0 and spinners in column 1. Both spinners
 * report to this panel's stateChanged, which first lets the parent handle the event and then
 * forwards the top sizes to the listener as parameter indices 2 and 3.
 */
package valrarel.whisplacer.gui.genericbuildings;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

@SuppressWarnings("serial")
class RectangularPyramidalPropertiesPanel extends RectangularFlatPropertiesPanel {

	JSpinner sizeTopXSpinner;
	JSpinner sizeTopZSpinner;
	
	RectangularPyramidalPropertiesPanel() {
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel lbl;
		
		lbl = new JLabel(Messages.get("GenericBuildingEdit.532"));
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(lbl, gbc);
		// Starts at 0.1 and allows 0.1 to 1024 in steps of 0.1, so a top size can never be zero or
		// negative.
		sizeTopXSpinner = new JSpinner(new SpinnerNumberModel(
				0.1d,
				0.1d,
				1024,
				0.1d));
		sizeTopXSpinner.addChangeListener(this);
		lbl.setLabelFor(sizeTopXSpinner);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(sizeTopXSpinner, gbc);

		lbl = new JLabel(Messages.get("GenericBuildingEdit.533"));
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(lbl, gbc);
		sizeTopZSpinner = new JSpinner(new SpinnerNumberModel(
				0.1d,
				0.1d,
				1024,
				0.1d));
		sizeTopZSpinner.addChangeListener(this);
		lbl.setLabelFor(sizeTopZSpinner);
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(sizeTopZSpinner, gbc);
	}

	void setValues(double sizeX, double sizeZ, double sizeTopX, double sizeTopZ) {
		// The parent sets the base sizes first. Each setValue below fires stateChanged only when
		// the value actually changes, so a registered listener hears about those changes too.
		super.setValues(sizeX, sizeZ);
		sizeTopXSpinner.setValue(sizeTopX);
		sizeTopZSpinner.setValue(sizeTopZ);
	}

	public void stateChanged(ChangeEvent e) {
		super.stateChanged(e);
		// With no listener there is nothing to forward. Sources other than the two top spinners
		// are left to the parent's handling and return here.
		if(listener==null) return;
		int idx=0;
		double val;
		if (e.getSource() == sizeTopXSpinner) {
			idx=2;
			val = ((Number) sizeTopXSpinner.getValue()).doubleValue();
		} else if(e.getSource() == sizeTopZSpinner){
			idx=3;
			val = ((Number) sizeTopZSpinner.getValue()).doubleValue();
		} else {
			return;
		}
		listener.paramChanged(this, idx, val);
	}
}
