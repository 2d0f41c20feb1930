/*
 * Panel for editing an exclusion rectangle: four coordinate fields for the latitude and longitude
 * bounds, and check boxes choosing which object kinds it excludes. The coordinate format comes
 * from the config (section "format", key "coordinates", DECIMAL by default). A config listener
 * swaps the fields' formatters whenever that setting changes. fillValuesFrom copies an
 * ExclusionRectangle into the controls. saveValuesTo reads them back, putting each pair of bounds
 * in order and writing the per-kind flags only when the exclude-all box is clear.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.scenery.ExclusionRectangle;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;

public class ExclusionRectangleEdit extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Config location of the coordinate display format, read with a DECIMAL default both at
	 * construction and on every change.
	 */
	private static final String SECTION_FORMAT = "format";
	private static final String KEY_COORDINATE = "coordinates";

	/**
	 * Latitude fields use latFormat and longitude fields use lonFormat; saveValuesTo reads all
	 * four values as Number.
	 */
	private JFormattedTextField minLatTextField;
	private JFormattedTextField minLonTextField;
	private JFormattedTextField maxLatTextField;
	private JFormattedTextField maxLonTextField;
	
	/**
	 * While selected, the eight per-kind boxes are disabled and their states are not written by
	 * saveValuesTo.
	 */
	private JCheckBox excludeAllCheckBox;
	private JCheckBox excludeBeaconCheckBox;
	private JCheckBox excludeEffectCheckBox;
	private JCheckBox excludeExtrusionCheckBox;
	private JCheckBox excludeGenericBuildingCheckBox;
	private JCheckBox excludeLibraryObjectsCheckBox;
	private JCheckBox excludeTaxiwaySignsCheckBox;
	private JCheckBox excludeTriggerCheckBox;
	private JCheckBox excludeWindsockCheckBox;
	
	/**
	 * Kept in fields because they must be set before initGUI builds the text fields with them.
	 */
	private Format latFormat;
	private Format lonFormat;
	
	public ExclusionRectangleEdit(Config conf) {
		super();
		BoxLayout bl = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(bl);
		FormatLatLon.FormatType formatType = (FormatLatLon.FormatType)conf.getEnumOrSet(
				SECTION_FORMAT, KEY_COORDINATE, FormatLatLon.FormatType.DECIMAL);
		latFormat = FormatLatLon.getLatitudeFormatter(formatType);
		lonFormat = FormatLatLon.getLongitudeFormatter(formatType);
		//register a listener to keep the editfields in sync with 
		//the config parameters
		conf.addConfigChangeListener(new ConfigChangeListener() {
			public void configChange(ConfigChangeEvent e) {
				// Only a change to this exact section and key updates the formats; every other
				// config change is ignored.
				if (e.getSection().equals(SECTION_FORMAT) &&
					e.getKey().equals(KEY_COORDINATE)) {
					FormatLatLon.FormatType formatType = (FormatLatLon.FormatType)e.getSource().getEnum(
							SECTION_FORMAT, KEY_COORDINATE, FormatLatLon.FormatType.DECIMAL);
					latFormat = FormatLatLon.getLatitudeFormatter(formatType);
					lonFormat = FormatLatLon.getLongitudeFormatter(formatType);
					// Fresh formatter factories are installed instead of recreating the fields, so
					// each field keeps its value and only its display and parsing change; one
					// factory is shared by both fields of a kind.
					JFormattedTextField.AbstractFormatter latAf = 
						new InternationalFormatter(latFormat);
					JFormattedTextField.AbstractFormatter lonAf = 
						new InternationalFormatter(lonFormat);
					DefaultFormatterFactory latFf = 
						new DefaultFormatterFactory(latAf);
					DefaultFormatterFactory lonFf = 
						new DefaultFormatterFactory(lonAf);
					if(maxLatTextField != null)
						maxLatTextField.setFormatterFactory(latFf);
					if(minLatTextField != null)
						minLatTextField.setFormatterFactory(latFf);
					if(minLonTextField != null)
						minLonTextField.setFormatterFactory(lonFf);
					if(maxLonTextField != null)
						maxLonTextField.setFormatterFactory(lonFf);
				}
			}})
		;
		initGUI();
	}
	
	/**
	 * Stacks two bordered grids. The coordinate grid has labels in columns 0 and 2 and fields in
	 * columns 1 (minimum) and 3 (maximum), with latitude on row 0 and longitude on row 1. In the
	 * types grid, exclude-all spans both columns of row 0 and the eight kinds fill rows 1 to 4,
	 * two per row. One GridBagConstraints object is reused for every add, since GridBagLayout
	 * copies the constraints when a component is added.
	 */
	private void initGUI() {
		GridBagConstraints gbc = new GridBagConstraints();
		//the coordinates panel
		JPanel coordinatesPanel = new JPanel(new GridBagLayout());
		coordinatesPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5), 
				BorderFactory.createTitledBorder(
						Messages.getString("ExclusionRectangleEdit.2")))); //$NON-NLS-1$
		add(coordinatesPanel);
		JLabel lbl = new JLabel(Messages.getString("ExclusionRectangleEdit.3")); //$NON-NLS-1$
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.gridwidth =1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(lbl, gbc);
		minLatTextField = new JFormattedTextField(latFormat);
		// adjustWidth then widens this preferred size from 100x20 to 150x20, keeping the height.
		minLatTextField.setPreferredSize(new Dimension(100, 20));
		adjustWidth(minLatTextField);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(minLatTextField, gbc);
		
		//minlon
		lbl = new JLabel(Messages.getString("ExclusionRectangleEdit.4")); //$NON-NLS-1$
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.gridwidth =1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(lbl, gbc);
		minLonTextField = new JFormattedTextField(lonFormat);
		minLonTextField.setPreferredSize(new Dimension(100, 20));
		adjustWidth(minLonTextField);
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(minLonTextField, gbc);

		//maxLat
		lbl = new JLabel(Messages.getString("ExclusionRectangleEdit.5")); //$NON-NLS-1$
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.gridwidth =1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(lbl, gbc);
		maxLatTextField = new JFormattedTextField(latFormat);
		maxLatTextField.setPreferredSize(new Dimension(100, 20));
		adjustWidth(maxLatTextField);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 0.5;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(maxLatTextField, gbc);
		
		//maxLon
		lbl = new JLabel(Messages.getString("ExclusionRectangleEdit.6")); //$NON-NLS-1$
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth =1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(lbl, gbc);
		maxLonTextField = new JFormattedTextField(lonFormat);
		maxLonTextField.setPreferredSize(new Dimension(100, 20));
		adjustWidth(maxLonTextField);
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.5;
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		coordinatesPanel.add(maxLonTextField, gbc);
		
		// create the types panel
		JPanel typesPanel = new JPanel(new GridBagLayout());
		typesPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 0, 5), 
				BorderFactory.createTitledBorder(
						Messages.getString("ExclusionRectangleEdit.7")))); //$NON-NLS-1$
		add(typesPanel);
		excludeAllCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.8"), //$NON-NLS-1$
				typesPanel, gbc, 0, 0, 2);
		excludeBeaconCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.9"), //$NON-NLS-1$
				typesPanel, gbc, 0, 1);
		excludeEffectCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.10"), //$NON-NLS-1$
				typesPanel, gbc, 1, 1);
		excludeExtrusionCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.11"), //$NON-NLS-1$
				typesPanel, gbc, 0, 2);
		excludeGenericBuildingCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.12"), //$NON-NLS-1$
				typesPanel, gbc, 1, 2);
		excludeLibraryObjectsCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.13"), //$NON-NLS-1$
				typesPanel, gbc, 0, 3);
		excludeTaxiwaySignsCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.14"), //$NON-NLS-1$
				typesPanel, gbc, 1, 3);
		excludeTriggerCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.15"), //$NON-NLS-1$
				typesPanel, gbc, 0, 4);
		excludeWindsockCheckBox = createCheckBox(Messages.getString("ExclusionRectangleEdit.16"), //$NON-NLS-1$
				typesPanel, gbc, 1, 4);
		// Keeps the per-kind boxes' enabled state in step with exclude-all; it also fires when
		// fillValuesFrom changes that box's selection, but only if the state actually changes.
		excludeAllCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				enableCheckboxes();
			}
		});
		
	}

	/**
	 * Keeps the current preferred height and fixes the width at 150, e.g. 100x20 becomes 150x20.
	 */
	private void adjustWidth(JFormattedTextField jtf) {
		Dimension d = jtf.getPreferredSize();
		d.width = 150;
		jtf.setPreferredSize(d);
	}

	/**
	 * Overload for a box one column wide.
	 */
	private JCheckBox createCheckBox(String name, JPanel addTo, GridBagConstraints gbc, 
			int x, int y) {
		return createCheckBox(name, addTo, gbc, x, y, 1);
	}

	/**
	 * Creates a check box and adds it to the given panel at the given grid
	 * position, spanning w columns.
	 */
	private JCheckBox createCheckBox(String name, JPanel addTo, GridBagConstraints gbc, 
			int x, int y, int w) {
		JCheckBox jcb = new JCheckBox(name);
		// Column 0 boxes anchor west and others east, but a box spanning more than one column
		// anchors north instead, e.g. exclude-all at (0,0) with w=2.
		if (x == 0) {
			gbc.anchor = GridBagConstraints.WEST;
		} else {
			gbc.anchor = GridBagConstraints.EAST;
		}
		gbc.fill = GridBagConstraints.BOTH;
		if (w > 1) {
			gbc.anchor = GridBagConstraints.NORTH;
		}
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth =w;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 2, 0, 5);
		addTo.add(jcb, gbc);
		return jcb;
	}

	/**
	 * Disables each specific box while exclude-all is checked and enables them when it is clear;
	 * the selections in disabled boxes are kept.
	 */
	private void enableCheckboxes() {
		boolean b = excludeAllCheckBox.isSelected();
		excludeBeaconCheckBox.setEnabled(!b);
		excludeEffectCheckBox.setEnabled(!b);
		excludeExtrusionCheckBox.setEnabled(!b);
		excludeGenericBuildingCheckBox.setEnabled(!b);
		excludeLibraryObjectsCheckBox.setEnabled(!b);
		excludeTaxiwaySignsCheckBox.setEnabled(!b);
		excludeTriggerCheckBox.setEnabled(!b);
		excludeWindsockCheckBox.setEnabled(!b);
	}

	/**
	 * Values are set as Double objects, which saveValuesTo later reads back as Number. The
	 * per-kind boxes are filled even when exclude-all is set, so their stored states show again if
	 * it is cleared.
	 */
	public void fillValuesFrom(final ExclusionRectangle ex) {

		minLatTextField.setValue(Double.valueOf(ex.getLatitudeMinimum()));
		minLonTextField.setValue(Double.valueOf(ex.getLongitudeMinimum()));
		maxLatTextField.setValue(Double.valueOf(ex.getLatitudeMaximum()));
		maxLonTextField.setValue(Double.valueOf(ex.getLongitudeMaximum()));
		
		adjustWidth(minLatTextField);
		adjustWidth(minLonTextField);
		adjustWidth(maxLatTextField);
		adjustWidth(maxLonTextField);
		
		excludeAllCheckBox.setSelected(ex.isExcludeAll());
		excludeBeaconCheckBox.setSelected(ex.isExcludeBeacon());
		excludeEffectCheckBox.setSelected(ex.isExcludeEffect());
		excludeExtrusionCheckBox.setSelected(ex.isExcludeExtrusion());
		excludeGenericBuildingCheckBox.setSelected(ex.isExcludeGenericBuilding());
		excludeLibraryObjectsCheckBox.setSelected(ex.isExcludeLibraryObjects());
		excludeTaxiwaySignsCheckBox.setSelected(ex.isExcludeTaxiwaySigns());
		excludeTriggerCheckBox.setSelected(ex.isExcludeTrigger());
		excludeWindsockCheckBox.setSelected(ex.isExcludeWindsock());
	}

	/**
	 * getValue gives each field's last committed value, so text still being typed and not yet
	 * committed is not seen here.
	 */
	public void saveValuesTo(final ExclusionRectangle ex) {

		double minLat = ((Number)minLatTextField.getValue()).doubleValue();
		double minLon = ((Number)minLonTextField.getValue()).doubleValue();
		double maxLat = ((Number)maxLatTextField.getValue()).doubleValue();
		double maxLon = ((Number)maxLonTextField.getValue()).doubleValue();
		
		// Swapping reversed bounds keeps minimum at or below maximum: entering 50 as minimum and
		// 40 as maximum latitude stores minimum 40 and maximum 50.
		if (minLat>maxLat) {
			double temp=maxLat; maxLat=minLat; minLat=temp;
		}
		if (minLon>maxLon) {
			double temp=maxLon; maxLon=minLon; minLon=temp;
		}
		
		ex.setLatitudeMaximum(maxLat);
		ex.setLatitudeMinimum(minLat);
		ex.setLongitudeMaximum(maxLon);
		ex.setLongitudeMinimum(minLon);

		// With exclude-all set, the per-kind setters are skipped, so the rectangle keeps whatever
		// per-kind flags it had before.
		final boolean b = excludeAllCheckBox.isSelected();
		
		ex.setExcludeAll(b);
		if (!b) {
			ex.setExcludeBeacon(excludeBeaconCheckBox.isSelected());
			ex.setExcludeEffect(excludeEffectCheckBox.isSelected());
			ex.setExcludeExtrusion(excludeExtrusionCheckBox.isSelected());
			ex.setExcludeGenericBuilding(excludeGenericBuildingCheckBox.isSelected());
			ex.setExcludeLibraryObjects(excludeLibraryObjectsCheckBox.isSelected());
			ex.setExcludeTaxiwaySigns(excludeTaxiwaySignsCheckBox.isSelected());
			ex.setExcludeTrigger(excludeTriggerCheckBox.isSelected());
			ex.setExcludeWindsock(excludeWindsockCheckBox.isSelected());
		}
	}

}
