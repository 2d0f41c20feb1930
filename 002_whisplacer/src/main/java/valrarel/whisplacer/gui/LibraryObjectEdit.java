package valrarel.whisplacer.gui;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.library.Thumb;
import valrarel.whisplacer.library.Thumbfactory;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.utils.Log;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.ImageIcon;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.dorlevik.GUID;

/**
 * Panel with the editing controls for a {@link LibraryObject}
 *
 */
public class LibraryObjectEdit extends LibraryObjectEdit_Design {

	private final Library libRoot;
	private final LibraryBrowser libBrowser;
	private LibraryElement currentElement;
	
	/**
	 * Creates a new {@link LibraryObjectEdit} panel 
	 * @param lib
	 * @param libBrowser 
	 */
	public LibraryObjectEdit(Library lib, LibraryBrowser libBrowser) {
		this.libRoot = lib;
		this.libBrowser = libBrowser;
		
		// spinner model
		scaleSpinner.setModel(new SpinnerNumberModel(1d, 0d, 1024d, 0.05) );
		
		// GUID text field
		try {
			// H accepts one hex character and the braces and dashes are literals, giving
			// 8-4-4-4-12 = 32 hex digits. Unfilled positions show '_'.
			MaskFormatter guidFmter = new MaskFormatter("{HHHHHHHH-HHHH-HHHH-HHHH-HHHHHHHHHHHH}"); //$NON-NLS-1$
			guidFmter.setPlaceholderCharacter('_');
			guidTextField.setFormatterFactory(new DefaultFormatterFactory(guidFmter));
		} catch (ParseException e) {
			// should never get here
			Log.getLog().log(e);
		}
		
		// library icon button
		iconButton.setBackground(getBackground());
		iconButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayLibraryBrowser();
			}
		});
		guidTextField.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e) {
				guidUserChanged();
			}
		});
		
	}
	
	private void displayLibraryBrowser() {
		LibraryElement newLibElement = libBrowser.openDialog(currentElement);
		// Null means the browser was dismissed. If the same element comes back, the field and icon
		// are left as they are.
		if (newLibElement != null && newLibElement != currentElement) {
			// the library browser returns a current element.
			currentElement = newLibElement;
			guidTextField.setValue(currentElement.getGUID().toRegistryString());
			updateIcon();
		}
	}
	
	private void updateIcon() {
		if (currentElement != null) {
			// got an element. Get/build icon
			Thumb t = Thumbfactory.get3DThumbnailFor(currentElement, null);
			iconButton.setIcon(new ImageIcon(t.getImg()));
			String name = currentElement.getName();
			// Long names are cut to 34 characters plus "...", so a 40-character name is shown as
			// 37 characters.
			if (name.length() > 37) name = name.substring(0, 34) + "..."; //$NON-NLS-1$
			iconButton.setText(name);
		} else {
			// no icon!
			Image unkImage = Thumbfactory.getNoThumbnailImage();
			iconButton.setIcon(new ImageIcon(unkImage));
			iconButton.setText(Messages.getString("LibraryObjectEdit.2")); //$NON-NLS-1$
		}
	}
	
	private void guidUserChanged() {
		String newGUIDText = guidTextField.getText();
		try {
			GUID newGUID = new GUID(newGUIDText);
			// If the lookup yields null, updateIcon shows the no-thumbnail image and text.
			LibraryElement newLibElement = libRoot.lookupObject(newGUID);
			// this is the new current element.
			currentElement = newLibElement;
			updateIcon();
		} catch (IllegalArgumentException iae) {
			// User is changing values in the middle of editing. Will get exceptions best that we cope with them 
			// gracefully.
			Log.getLog().log(iae);
		}
		
	}
	
	/**
	 * Fill values from given {@link LibraryObject}
	 * @param lo
	 */
	public void fillValuesFrom(LibraryObject lo) {
		// The GUID is set as text so the mask formatter can display it.
		guidTextField.setValue(lo.getName().toString());
		scaleSpinner.setValue(lo.getScale());
		currentElement = lo.getObject();
		updateIcon();
	}
	
	/**
	 * Saves values to given {@link LibraryObject}
	 * @param lo
	 */
	public void saveValuesTo(LibraryObject lo) {
		try {
			// If the text does not parse, the object's name keeps its previous value and only the
			// exception is logged.
			GUID g = new GUID(guidTextField.getText());
			lo.setName(g);
		} catch (Exception ex) {
			// may not happen
			Log.getLog().log(ex);
		}
		lo.setScale(((Number)scaleSpinner.getValue()).doubleValue());
		lo.setObject(currentElement);
		
		if (currentElement != null) {
			// if the GUID was from an unknown library element, 
			// this leads to the known GUID
			lo.setName(currentElement.getGUID());
		}
	}

}
