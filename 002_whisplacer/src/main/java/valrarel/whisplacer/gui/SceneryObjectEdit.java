/*
 * Binds a SceneryObject to the widgets of SceneryObjectEdit_Design. fillValuesFrom copies the
 * object into the widgets and records its altitude, AGL flag and angles, saveValuesTo writes the
 * edited fields back, and rollbackValues restores the recorded values. While a map model is set,
 * stateChanged pushes each slider, altitude spinner or AGL check box change straight into the
 * current object and asks the model to redraw it. The latitude and longitude fields are
 * reformatted whenever the global coordinates format setting changes.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.ImageComplexity;
import valrarel.whisplacer.scenery.SceneryObject;
import valrarel.whisplacer.utils.AltitudeFormatter;

import java.text.Format;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;
import org.dorlevik.geography.FormatLatLon.FormatType;
import org.dorlevik.gui.EnumComboBoxModel;

/**
 * SceneryObject editor component.
 *
 */
public class SceneryObjectEdit extends SceneryObjectEdit_Design
	implements
		ConfigConstants,
		ChangeListener
{

	/**
	 * Enum-backed model; saveValuesTo casts its selected item back to ImageComplexity.
	 */
	private final EnumComboBoxModel<ImageComplexity> comboBoxModel =
		new EnumComboBoxModel<>(ImageComplexity.class);
	protected final AltitudeFormatter altFmter;

	private Format latFormat;
	private Format lonFormat;
	/**
	 * Captured by fillValuesFrom; stateChanged uses these as fallbacks and rollbackValues restores
	 * them.
	 */
	private double origPitch;
	private double origBank;
	private double origHeading;
	private double origAlt;
	private boolean origAltAgl;
	private SceneryMapModel mapModel;
	/**
	 * The object last passed to fillValuesFrom, which stateChanged edits live.
	 */
	private SceneryObject current;

	public SceneryObjectEdit()
	{
		super();

		imgComplexityComboBox.setModel(comboBoxModel);

		// The model is set before the formatter factory below is installed, because setting a
		// model can replace the spinner's default editor and its text field.
		altSpinner.setModel(new SpinnerNumberModel(0.0, -65536.0, 65536.0, 0.1));
		altFmter = new AltitudeFormatter(false);

		final Config globalConfig = Config.getGlobalConfig();
		altFmter.listenConfigChanges(globalConfig, altUnitsLabel);
		final JComponent jc = altSpinner.getEditor();
		// Only a JSpinner.DefaultEditor exposes a text field, so with any other editor the
		// altitude formatter is not installed.
		if (jc instanceof JSpinner.DefaultEditor) {
			final JSpinner.DefaultEditor def = (JSpinner.DefaultEditor)jc;
			def.getTextField().setFormatterFactory(
				new DefaultFormatterFactory(altFmter));
		}

		// Coordinate format read from section "format", key "coordinates", with DECIMAL as the
		// default.
		final FormatType formatType = (FormatType)globalConfig.getEnumOrSet("format",
			"coordinates", FormatType.DECIMAL);

		initFormatter(formatType);

		globalConfig.addConfigChangeListener(new ConfigChangeListener() {
			public void configChange(final ConfigChangeEvent e)
			{
				// Reacts only to the coordinates key, so other changes in the format section leave
				// the coordinate formatters as they are.
				if (e.getSection().equals("format")
					&& e.getKey().equals("coordinates")) {
					@SuppressWarnings("unchecked")
					final
					FormatType formatType =
						(FormatType)e.getSource().getEnum("format",
							"coordinates", FormatType.DECIMAL);
					initFormatter(formatType);
				}
			}
		});

		// The listeners are added last, so the model and formatter setup above fires no
		// stateChanged calls.
		altSpinner.addChangeListener(this);

		headingSlider.addChangeListener(this);
		pitchSlider.addChangeListener(this);
		bankSlider.addChangeListener(this);
		altAglCheckBox.addChangeListener(this);
	}

	/**
	 * Wraps each Format in a fresh InternationalFormatter and installs it through a new factory,
	 * so the fields parse and display coordinates in the chosen FormatType.
	 */
	private void initFormatter(final FormatType formatType)
	{
		latFormat = FormatLatLon.getLatitudeFormatter(formatType);
		lonFormat = FormatLatLon.getLongitudeFormatter(formatType);

		final JFormattedTextField.AbstractFormatter latAf =
			new InternationalFormatter(latFormat);
		final JFormattedTextField.AbstractFormatter lonAf =
			new InternationalFormatter(lonFormat);
		final DefaultFormatterFactory latFf =
			new DefaultFormatterFactory(latAf);
		final DefaultFormatterFactory lonFf =
			new DefaultFormatterFactory(lonAf);
		if (latTextField != null) {
			latTextField.setFormatterFactory(latFf);
		}
		if (lonTextField != null) {
			lonTextField.setFormatterFactory(lonFf);
		}
	}

	/**
	 * current and the originals are set before any widget is touched. Slider, spinner and check
	 * box updates fire stateChanged, which writes into current and falls back to the originals.
	 */
	public void fillValuesFrom(final SceneryObject so)
	{
		current = so;
		origAlt = so.getAltitude();
		origBank = so.getBank();
		origPitch = so.getPitch();
		origHeading = so.getHeading();
		origAltAgl = so.isAltitudeIsAgl();

		latTextField.setValue(so.getLatitude());
		lonTextField.setValue(so.getLongitude());
		altSpinner.setValue(so.getAltitude());
		altAglCheckBox.setSelected(so.isAltitudeIsAgl());

		// Radians become whole degrees by truncation: 1.0 rad gives 57.2957, so the slider shows
		// 57. A negative result is under the slider minimum of 0, and the slider model clamps it
		// to 0. When a map model is set and the value changes, stateChanged writes the truncated
		// angle back into so, for example 57 degrees as 0.9948 rad.
		pitchSlider.setValue((int)Math.toDegrees(so.getPitch()));
		bankSlider.setValue((int)Math.toDegrees(so.getBank()));
		headingSlider.setValue((int)Math.toDegrees(so.getHeading()));
		imgComplexityComboBox.setSelectedItem(so.getComplexity());

		autogenSuppressionCheckBox.setSelected(so.isAutogenSuppression());
		crashCheckBox.setSelected(so.isCrash());
		fogCheckBox.setSelected(so.isFog());
		shadowCheckBox.setSelected(so.isShadow());
		zTestCheckBox.setSelected(so.isZTest());
		zWriteCheckBox.setSelected(so.isZWrite());

		instanceIdLabel.setText(so.getInstanceId().toString());
	}

	/**
	 * Returns the value as a double, or def when the value is null, an empty string or not a
	 * Number. For example, a field without a parsed value keeps the object's current latitude.
	 */
	private double getDouble(final JFormattedTextField jtf, final double def)
	{
		final Object valObject = jtf.getValue();
		if (valObject == null || "".equals(valObject)) {
			return def;
		}
		if (valObject instanceof Number) {
			return ((Number)valObject).doubleValue();
		}
		return def;
	}

	private double getDouble(final JSpinner component, final double def)
	{
		final Object valObject = component.getValue();
		if (valObject == null || "".equals(valObject)) {
			return def;
		}
		if (valObject instanceof Number) {
			return ((Number)valObject).doubleValue();
		}
		return def;
	}

	/**
	 * The slider's int value is boxed to an Integer and converted from degrees to radians; for
	 * example, 90 gives about 1.5708.
	 */
	private double getDoubleRadians(final JSlider component, final double def)
	{
		final Object valObject = component.getValue();
		if (valObject == null || "".equals(valObject)) {
			return def;
		}
		if (valObject instanceof Number) {
			return Math.toRadians(((Number)valObject).doubleValue());
		}
		return def;
	}

	/**
	 * Each fallback is the object's own current value, so a field without a usable number leaves
	 * that property unchanged. The instance id is only displayed and is never written back.
	 */
	public void saveValuesTo(final SceneryObject so)
	{

		so.setLatitude(getDouble(latTextField, so.getLatitude()));
		so.setLongitude(getDouble(lonTextField, so.getLongitude()));
		so.setAltitude(getDouble(altSpinner, so.getAltitude()));
		so.setPitch(getDoubleRadians(pitchSlider, so.getPitch()));
		so.setBank(getDoubleRadians(bankSlider, so.getBank()));
		so.setHeading(getDoubleRadians(headingSlider, so.getHeading()));
		so.setAltitudeIsAgl(altAglCheckBox.isSelected());
		so.setComplexity((ImageComplexity)comboBoxModel.getSelectedItem());

		so.setAutogenSuppression(autogenSuppressionCheckBox.isSelected());
		so.setCrash(crashCheckBox.isSelected());
		so.setFog(fogCheckBox.isSelected());
		so.setShadow(shadowCheckBox.isSelected());
		so.setZTest(zTestCheckBox.isSelected());
		so.setZWrite(zWriteCheckBox.isSelected());
	}

	/**
	 * Restores only the properties that stateChanged edits live; latitude, longitude, complexity
	 * and the flags change only through saveValuesTo.
	 */
	public void rollbackValues(final SceneryObject so)
	{
		so.setPitch(origPitch);
		so.setBank(origBank);
		so.setHeading(origHeading);
		so.setAltitude(origAlt);
		so.setAltitudeIsAgl(origAltAgl);

		if (mapModel != null) {
			mapModel.objectViewUpdated(so);
		}
	}

	/**
	 * A null model turns off the live preview in stateChanged and the redraw in rollbackValues.
	 */
	public void setMapModel(final SceneryMapModel mapModel)
	{
		this.mapModel = mapModel;
	}

	/**
	 * Expects fillValuesFrom to have set current before any listened widget changes while a map
	 * model is set. Each branch matches the event source by identity, and an unknown source
	 * returns without notifying the model.
	 */
	public void stateChanged(final ChangeEvent e)
	{
		if (mapModel == null) {
			return;
		}

		final Object src = e.getSource();
		if (src == headingSlider) {
			current.setHeading(getDoubleRadians(headingSlider, origHeading));
		}
		else if (src == bankSlider) {
			current.setBank(getDoubleRadians(bankSlider, origBank));
		}
		else if (src == pitchSlider) {
			current.setPitch(getDoubleRadians(pitchSlider, origPitch));
		}
		else if (src == altAglCheckBox) {
			current.setAltitudeIsAgl(altAglCheckBox.isSelected());
		}
		else if (src == altSpinner) {
			current.setAltitude(getDouble(altSpinner, origAlt));
		}
		else {
			return;
		}
		// One redraw per handled change.
		mapModel.objectViewUpdated(current);
	}

}
