package valrarel.whisplacer.gui;

import valrarel.whisplacer.scenery.Windsock;
import valrarel.whisplacer.utils.AltitudeFormatter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.text.DefaultFormatterFactory;

import org.dorlevik.conf.Config;

/** Windsock panel WindsockEdit_Design + editing logic
 */
public class WindsockEdit extends WindsockEdit_Design {

	/**
	 * Each field gets its own formatter because each one follows a different units component.
	 */
	AltitudeFormatter altFmter1 = new AltitudeFormatter(false);
	AltitudeFormatter altFmter2 = new AltitudeFormatter(false);
	private JDialog dialog;
	private boolean colorChooseOK;

	public WindsockEdit() {
		super();
		poleHeightTextField.setFormatterFactory(new DefaultFormatterFactory(altFmter1));
		sockLengthTextField.setFormatterFactory(new DefaultFormatterFactory(altFmter2));
	}

	public void setConfig(Config conf) {
		altFmter1.listenConfigChanges(conf, poleHeightUnits);
		altFmter2.listenConfigChanges(conf, sockLengthUnits);
	}

	/**
	 * Copies values from object to UI
	 *
	 * @param ws
	 */
	public void fillValuesFrom(Windsock ws)
	{
		poleHeightTextField.setValue(Double.valueOf(ws.getPoleHeight()));
		sockLengthTextField.setValue(Double.valueOf(ws.getSockLength()));
		lightedCheckBox.setSelected(ws.isLighted());

		setButtonColor(poleColorButton, ws.getPoleColor());
		setButtonColor(sockColorButton, ws.getSockColor());
	}

	/**
	 * Copies values from UI to object
	 *
	 * @param ws
	 */
	public void saveValuesTo(Windsock ws)
	{
		ws.setPoleHeight(((Number) poleHeightTextField.getValue()).doubleValue());
		ws.setSockLength(((Number) sockLengthTextField.getValue()).doubleValue());
		ws.setLighted(lightedCheckBox.isSelected());
		// getRGB includes the alpha byte, so the stored value carries it. new Color(int) in
		// setButtonColor ignores it when loading.
		ws.setPoleColor(poleColorButton.getBackground().getRGB());
		ws.setSockColor(sockColorButton.getBackground().getRGB());
	}

	/**
	 * Sets the button background to the color and its text to the hex value.
	 *
	 * @param jb
	 *            color button to set
	 * @param c
	 *            new color
	 */
	private void setButtonColor(JButton jb, int c) {
		jb.setBackground(new Color(c));
		// The mask drops alpha, and toHexString does not pad. For example, 0xFF00FF00 gives
		// "0xff00".
		jb.setText("0x" + Integer.toHexString(c & 0x00ffffff)); //$NON-NLS-1$
	}

	/*
	 * Button text = 0x<hex color>
	 */
	private void setButtonColor(JButton jb, Color c) {
		jb.setBackground(c);
		jb.setText("0x" + Integer.toHexString(c.getRGB() & 0x00ffffff)); //$NON-NLS-1$
	}

	/**
	 * Creates the color chooser dialog on first use and resets the OK flag.
	 */
	private void initDialog() {
		// Created once and shared by both color buttons. It is modal, so setVisible blocks until
		// the dialog closes.
		if (dialog == null)
			dialog = JColorChooser.createDialog(this, Messages.get("WindsockEdit.3"), true, colorChooser, new ActionListener() { //$NON-NLS-1$
						public void actionPerformed(ActionEvent e) {
							WindsockEdit.this.colorChooseOK = true;
						}
					}, null);
		// Only the OK listener sets this flag. Cancelling or closing the dialog therefore leaves
		// the button color unchanged.
		colorChooseOK = false;
	}

	@Override
	protected void poleColorButtonClick(ActionEvent evt) {
		colorChooser.setColor(poleColorButton.getBackground());
		initDialog();
		dialog.setVisible(true);
		if (colorChooseOK)
			setButtonColor(poleColorButton, colorChooser.getColor());
	}

	@Override
	protected void sockColorButtonClick(ActionEvent evt) {
		colorChooser.setColor(sockColorButton.getBackground());
		initDialog();
		dialog.setVisible(true);
		if (colorChooseOK)
			setButtonColor(sockColorButton, colorChooser.getColor());
	}

}
