/*
 * Builds a two-column form of labels and controls for a weather trigger's type, trigger height,
 * heading and scalar. fillValuesFrom loads a trigger into the controls and saveValuesTo writes the
 * edited values back. Heading is shown in degrees but stored in radians. Choosing THERMAL in the
 * type box disables the heading and scalar controls.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.scenery.WeatherTrigger;
import valrarel.whisplacer.scenery.WeatherTrigger.TriggerWeatherType;
import valrarel.whisplacer.utils.AngleFormatter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** This is a panel to edit the parameters that are unique to WeatherTriggers:
 * weather type, trigger height, heading and scalar.
 */
public class TriggerEdit extends JPanel {

	private JComboBox weatherDataComboBox;
	private JFormattedTextField heightField;
	private JFormattedTextField headingField;
	private JSpinner scalarSpinner;

	public TriggerEdit() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(11, 4, 2, 4),
				BorderFactory.createTitledBorder(Messages.get("TriggerEdit.1")))); //$NON-NLS-1$
		// One constraints object is reused for every cell, so each block reassigns grid position,
		// anchor, fill and insets. Weights are set only for the glue row, so every earlier cell
		// keeps zero weight.
		final GridBagConstraints gbc = new GridBagConstraints();
		JLabel lbl = new JLabel(Messages.get("TriggerEdit.2"));//$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 5, 5, 5);
		add(lbl, gbc);

		weatherDataComboBox = new JComboBox<TriggerWeatherType>(TriggerWeatherType.values());
		weatherDataComboBox.setEditable(false);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 5, 5, 5);
		add(weatherDataComboBox, gbc);

		lbl = new JLabel(Messages.get("TriggerEdit.3"));//$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(lbl, gbc);
		// Shared by the height and heading fields: no grouping separators and at most two fraction
		// digits, so 1234.567 is shown as 1234.57.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);
		heightField = new JFormattedTextField(nf);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(heightField, gbc);

		lbl = new JLabel(Messages.get("TriggerEdit.4"));//$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(lbl, gbc);

		headingField = new JFormattedTextField(new AngleFormatter(nf));
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 5, 5, 5);
		add(headingField, gbc);

		lbl = new JLabel(Messages.get("TriggerEdit.5"));//$NON-NLS-1$
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(lbl, gbc);

		// Starts at 0 and is limited to the range 0 to 1 in steps of 0.001.
		scalarSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0, 1d, .001));
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(scalarSpinner, gbc);

		// The glue in row 4 spans both columns and takes all spare space, which keeps the labelled
		// rows packed at the top.
		Component c = Box.createVerticalGlue();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(c, gbc);

		// The listener is added after the box is built, so heading and scalar start enabled until
		// a selection event arrives.
		weatherDataComboBox.addActionListener(new ActionListener() {
			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				TriggerWeatherType twt = (TriggerWeatherType) weatherDataComboBox.getSelectedItem();
				headingField.setEnabled(twt != TriggerWeatherType.THERMAL);
				scalarSpinner.setEnabled(twt != TriggerWeatherType.THERMAL);
			}
		});

	}

	/**
	 * Heading is converted from radians to degrees, so 1.5708 shows as about 90.0. The type is set
	 * last because setting a JComboBox selection fires its action listeners, and the listener then
	 * enables the fields that suit the loaded type.
	 */
	public void fillValuesFrom(WeatherTrigger wt) {
		scalarSpinner.setValue(Double.valueOf(wt.getScalar()));
		headingField.setValue(Double.valueOf(Math.toDegrees(wt.getHeading())));
		heightField.setValue(Double.valueOf(wt.getTriggerHeight()));
		weatherDataComboBox.setSelectedItem(wt.getWeatherType());
	}

	/**
	 * Reads each field's committed value as a Number, so every field needs a value, such as one
	 * set by fillValuesFrom. Heading is converted back to radians, the inverse of fillValuesFrom.
	 */
	public void saveValuesTo(WeatherTrigger wt) {
		wt.setScalar(((Number) scalarSpinner.getValue()).doubleValue());
		wt.setHeading(Math.toRadians(((Number) headingField.getValue()).doubleValue()));
		wt.setTriggerHeight(((Number) heightField.getValue()).doubleValue());
		wt.setWeatherType((TriggerWeatherType) weatherDataComboBox.getSelectedItem());
	}
}
