/*
 * Action, bound to Ctrl+G, that opens a modal dialog with latitude and longitude fields prefilled
 * from the map center. On OK, it recenters the map on the entered values. The panel, option pane
 * and dialog are built once in the constructor and reused each time the action runs. The
 * coordinate format is read from configuration. A config listener swaps the fields' formatters
 * whenever that setting changes.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;

/**
 * Action to center the world map at the provided coordinates
 * 
 * Creates and keeps an instance of JOptionPane and JDialog for user
 * interaction. If already displayed the dialogue will just show up
 * as specified.
 * 
 */
public class GoToPositionAction extends DefaultAction {

	/**
	 * Config section and key holding the coordinate format type.
	 */
	private final static String SECTION_FORMAT = "format";
	private final static String KEY_COORDINATE = "coordinates";
	
	private final WorldMap map;
	private final JFrame parent;

	private Format latFormat;
	private Format lonFormat;
	
	private JPanel panel;
	private JFormattedTextField latField;
	private JFormattedTextField lonField;
	
	private JOptionPane optionPane;
	private JDialog dialog;

	/**
	 * Creates a new {@link GoToPositionAction} instance
	 * @param map the {@link WorldMap} to center
	 */
	public GoToPositionAction(WorldMap map,  Config conf, JFrame parent) {
		super(Messages.get("GoToPositionAction.1"), Messages.get("GoToPositionAction.2"),
				"general/Search");
		this.map = map;
		this.parent = parent;
		setAccelerator(KeyEvent.VK_G, InputEvent.CTRL_MASK);
		
		// Must run before the text fields are created, since their constructors take latFormat and
		// lonFormat.
		setFormat(conf);
		conf.addConfigChangeListener(new ConfigChangeListener() {
			public void configChange(ConfigChangeEvent e) {
				// Reacts only to the coordinate format key. Any other config change is ignored.
				if (e.getSection().equals(SECTION_FORMAT) && 
						e.getKey().equals(KEY_COORDINATE)) {
					setFormat(e.getSource());
					// The fields already exist with the old formats, so new formatter factories
					// are installed. setFormatters checks for null fields, which covers a change
					// arriving before they are built.
					setFormatters();
				}
			}
		});
	
		// Two-row grid with labels in column 0 and fields in column 1. The constraints object is
		// reused, so every property is set again for each cell.
		panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel latLabel = new JLabel(Messages.get("GoToPositionAction.4"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 3, 0, 3);
		panel.add(latLabel, gbc);

		latField = new JFormattedTextField(latFormat);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		// ipadx widens the text fields. It is reset to 0 for the longitude label so the label is
		// not padded.
		gbc.ipadx = 30;
		gbc.insets = new Insets(5, 3, 0, 3);
		panel.add(latField, gbc);

		JLabel lonLabel = new JLabel(Messages.get("GoToPositionAction.5"));
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = 0;
		gbc.insets = new Insets(5, 3, 0, 3);
		panel.add(lonLabel, gbc);

		lonField = new JFormattedTextField(lonFormat);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = 30;
		gbc.insets = new Insets(5, 3, 0, 3);
		panel.add(lonField, gbc);

		optionPane = new JOptionPane(panel,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		// listener to react on user choice
		optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
					// Any value other than OK, such as cancel, only hides the dialog. Resetting to
					// UNINITIALIZED_VALUE afterwards makes the next press a change again, so the
					// listener fires on every use.
					if (evt.getNewValue().equals(JOptionPane.OK_OPTION)) {
						// if ok, go to new position
						gotoPosition();
					}
					// hide the dialog
					if (dialog != null) dialog.setVisible(false);
					// reset options to unset for next display
					optionPane
							.setValue(JOptionPane.UNINITIALIZED_VALUE);
				}
			}
		});

		// Modal, so setVisible(true) in actionPerformed blocks until the option pane listener
		// hides the dialog.
		dialog = new JDialog(parent, true);
		dialog.setTitle(Messages.getString("GoToPositionAction.0")); 
		dialog.setContentPane(optionPane);
		
	}
	
	private void setFormat(Config conf) {
		// getEnumOrSet is called with DECIMAL as the default format type. Latitude and longitude
		// formatters are then built from that one type.
		FormatLatLon.FormatType formatType = (FormatLatLon.FormatType) conf.getEnumOrSet(SECTION_FORMAT, 
				KEY_COORDINATE, FormatLatLon.FormatType.DECIMAL);
		latFormat = FormatLatLon.getLatitudeFormatter(formatType);
		lonFormat = FormatLatLon.getLongitudeFormatter(formatType);
	}
	
	private void setFormatters() {
		JFormattedTextField.AbstractFormatter latAf = new InternationalFormatter(latFormat);
		JFormattedTextField.AbstractFormatter lonAf = new InternationalFormatter(lonFormat);

		DefaultFormatterFactory latFf = new DefaultFormatterFactory(latAf);
		DefaultFormatterFactory lonFf = new DefaultFormatterFactory(lonAf);
		if (latField != null) latField.setFormatterFactory(latFf);
		if (lonField != null) lonField.setFormatterFactory(lonFf);
		
	}

	private void gotoPosition() {
		// The values are expected to be Numbers, since actionPerformed fills both fields with the
		// map center's coordinates.
		Number latNumber = (Number) latField.getValue();
		double lat = latNumber.doubleValue();
		Number lonNumber = (Number) lonField.getValue();
		double lon = lonNumber.doubleValue();
		Log.DEBUG.log("Going to " + lat + " " + lon); //$NON-NLS-1$ //$NON-NLS-2$
		map.setCenter(lat, lon);
	}

	/**
	 * Shows the dialogue enabling the user to enter some coordinates and  action correspondingly.
	 */
	public void actionPerformed(ActionEvent e) {
		// Prefilling with the current center means pressing OK without edits leaves the map where
		// it is.
		latField.setValue(map.getCenterLatitude());
		lonField.setValue(map.getCenterLongitude());

	    Dimension d = optionPane.getPreferredSize();
		dialog.setLocationRelativeTo(parent);
		// The dialog is sized to the option pane's preferred size plus 20 pixels of height.
		dialog.setSize(d.width, d.height + 20);
		dialog.setVisible(true);
	}

}
