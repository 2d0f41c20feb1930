/*
 * Edits how one library object carries an attached sub-object, which can be none, a beacon, an
 * effect or another library object, chosen by index 0 to 3 in the attach-type combo.
 * fillValuesFrom loads the attach point names, angles, randomness and probability from the target
 * and picks the type. setAttachType then enables or disables the shared fields and shows the
 * matching sub-editor card. The working object is kept in currentAttached between calls.
 * saveValuesTo writes the fields back and has the chosen sub-editor fill that same object.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Effect;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.SceneryObject;
import valrarel.whisplacer.utils.AngleFormatter;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * UI to edit an attached object (sub-object attached to a library object)
 *
 */
public class AttachedObjectEdit extends AttachedObjectEdit_Design {
    /**
     * Sub-editors, one per attach type; each is added to the card panel under the name of its
     * combo index.
     */
    private EffectEdit editComponentEffect;
    private BeaconEdit editComponentBeacon;
    private LibraryObjectEdit editComponentLibOj;
    


    /**
     * Object being edited; the type-combo listener reads it, so fillValuesFrom sets it before any
     * type change is applied.
     */
    private LibraryObject lo;
    /**
     * Working attached object; lo only receives it in saveValuesTo, so until then a type switch
     * changes the editor and not the model.
     */
    private SceneryObject currentAttached;

    public AttachedObjectEdit(Library libRoot, LibraryBrowser libBrowser) {
        super();

        // One shared formatter with one decimal place serves all three angle fields; the fields
        // show degrees while the model stores radians.
        NumberFormat nbFmt = new DecimalFormat("#0.0"); //$NON-NLS-1$
        NumberFormatter nbFmter = new AngleFormatter(nbFmt);
        pitchTextField.setFormatterFactory(new DefaultFormatterFactory(nbFmter));

        bankTextField.setFormatterFactory(new DefaultFormatterFactory(nbFmter));
        headingTextField.setFormatterFactory(new DefaultFormatterFactory(nbFmter));
        // The randomness combo holds the enum constants themselves, so saveValuesTo can cast the
        // selected item straight back to the enum.
        randomnessComboBox.setModel(new DefaultComboBoxModel<LibraryObject.RandomAttachRandomness>(LibraryObject.RandomAttachRandomness.values()));

        attachTypeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any change of the type combo goes through setAttachType, which updates the
                // enabled fields and the visible card.
                setAttachType(lo, attachTypeComboBox.getSelectedIndex());
            }
        });


        editComponentEffect = new EffectEdit();
        editComponentBeacon = new BeaconEdit();
        editComponentLibOj = new LibraryObjectEdit(libRoot, libBrowser);
        // Card names "0" to "3" match the type-combo indices, and setAttachType shows a card by
        // Integer.toString(type); type 0 shows an empty panel.
        editAttachedObjectPanel.add(new JPanel(), "0"); //$NON-NLS-1$
        editAttachedObjectPanel.add(editComponentBeacon, "1"); //$NON-NLS-1$
        editAttachedObjectPanel.add(editComponentEffect, "2"); //$NON-NLS-1$
        editAttachedObjectPanel.add(editComponentLibOj, "3"); //$NON-NLS-1$

    }

    /**
     * Applies an attach type: it syncs the combo, turns the shared fields on or off, makes sure
     * currentAttached has the right class and shows that card.
     */
    private void setAttachType(LibraryObject lo, int type) {
        attachTypeComboBox.setSelectedIndex(type);

        // With no target object there is nothing to read angles from, so the view falls back to
        // the disabled "none" state.
        if (lo == null) {
            type = 0;
        }


        if (type == 0) {
            attachPointName.setEnabled(false);
            pitchTextField.setEnabled(false);
            bankTextField.setEnabled(false);
            headingTextField.setEnabled(false);
            randomnessComboBox.setEnabled(false);
            probabilitySpinner.setEnabled(false);
        } else {
            attachPointName.setEnabled(true);
            pitchTextField.setEnabled(true);
            bankTextField.setEnabled(true);
            headingTextField.setEnabled(true);
            randomnessComboBox.setEnabled(true);
            probabilitySpinner.setEnabled(true);



            // Angles are stored in radians and shown in degrees, so a pitch of π/2 is displayed as
            // 90.0.
            pitchTextField.setValue(Math.toDegrees(lo.getAttachPitch()));
            bankTextField.setValue(Math.toDegrees(lo.getAttachBank()));
            headingTextField.setValue(Math.toDegrees(lo.getAttachHeading()));

            randomnessComboBox.setSelectedItem(lo.getRandomness());
            probabilitySpinner.setValue(lo.getProbability());
        }


        if (type == 1) {
            // An existing object of the right class is kept; otherwise a fresh one replaces it.
            // For example, switching from a Beacon to type 2 drops the Beacon for a new Effect.
            if (currentAttached == null || (!(currentAttached instanceof Beacon))) {
                currentAttached = new Beacon();
            }
            editComponentBeacon.fillValuesFrom((Beacon) currentAttached);
        } else if (type == 2) {
            if (currentAttached == null || (!(currentAttached instanceof Effect))) {
                currentAttached = new Effect();
            }
            editComponentEffect.fillValuesFrom((Effect) currentAttached);
        } else if (type == 3) {
            if (currentAttached == null || (!(currentAttached instanceof LibraryObject))) {
                currentAttached = new LibraryObject();
            }
            editComponentLibOj.fillValuesFrom((LibraryObject) currentAttached);
        }
        // Relies on the design class having given this panel a CardLayout.
        CardLayout cl = (CardLayout) editAttachedObjectPanel.getLayout();
        cl.show(editAttachedObjectPanel, Integer.toString(type));
    }

    /**
     * Loads the attach point choices and current settings from lo, then derives the attach type
     * from the class of its attached object.
     */
    public void fillValuesFrom(LibraryObject lo) {
        final LibraryElement le = lo.getObject();
        String attPtsNames[] = null;

        if (le != null) {
            attPtsNames = le.getAttachPointNames();
        }

        if (attPtsNames == null) {
            // An empty array keeps the loop below working when the object has no library element
            // or no names.
            attPtsNames = new String[0]; // Cant leave it as null in case lib
                                            // object doesnt resolve
        }

        // The cast holds because the design class builds this combo with the no-argument JComboBox
        // constructor, which creates a DefaultComboBoxModel.
        DefaultComboBoxModel comboModel = (DefaultComboBoxModel) attachPointName.getModel();
        comboModel.removeAllElements();
        for (String s : attPtsNames) {
            comboModel.addElement(s);
        }

        // The combo is editable, so a stored name that is not in the rebuilt list is still
        // selected and shown.
        attachPointName.setSelectedItem(lo.getAttachPointName());

        this.lo = lo;
        // Set before setAttachType, which reuses this object when its class matches the chosen
        // type.
        currentAttached = lo.getAttachedObject();
        if (currentAttached == null) {
            setAttachType(lo, 0);
        } else if (currentAttached instanceof Beacon) {
            setAttachType(lo, 1);
        } else if (currentAttached instanceof Effect) {
            setAttachType(lo, 2);
        } else if (currentAttached instanceof LibraryObject) {
            setAttachType(lo, 3);
        } else {
            // An attached object of any other class is shown as type 0, and saving in that state
            // clears it from lo.
            setAttachType(lo, 0);
        }

    }



    /**
     * Reads a degree value from an angle field and returns radians; null, an empty string or a
     * non-number gives def. For example, 45 gives about 0.7854.
     */
    private double getDoubleRadians(final JFormattedTextField jtf, final double def) {
        final Object valObject = jtf.getValue();
        if (valObject == null || "".equals(valObject)) { //$NON-NLS-1$
            return def;
        }
        if (valObject instanceof Number) {
            return Math.toRadians(((Number) valObject).doubleValue());
        }
        return def;

    }

    /**
     * Writes the editor state into lo; type 0 clears the attachment, and the other types store the
     * angles, randomness, probability, attach point and the sub-editor's values.
     */
    public void saveValuesTo(LibraryObject lo) {

        int currentType = attachTypeComboBox.getSelectedIndex();
        if (currentType == 0) {
            // Type 0 resets the attach point name and angles but leaves randomness and probability
            // as they were.
            lo.setAttachedObject(null);
            lo.setAttachPointName(""); //$NON-NLS-1$
            lo.setAttachPitch(0.);
            lo.setAttachBank(0.);
            lo.setAttachHeading(0.);
        } else {
            // lo gets the same reference the sub-editor writes into below, so the sub-editor's
            // edits end up in lo's attached object.
            lo.setAttachedObject(currentAttached);

            lo.setAttachPitch(getDoubleRadians(pitchTextField, 0.));
            lo.setAttachBank(getDoubleRadians(bankTextField, 0.));
            lo.setAttachHeading(getDoubleRadians(headingTextField, 0.));


            lo.setRandomness((LibraryObject.RandomAttachRandomness) randomnessComboBox.getSelectedItem()); 

            lo.setProbability(((Number) probabilitySpinner.getValue()).doubleValue());

            Object attName = attachPointName.getSelectedItem();
            // An empty editable combo may have no selection; storing "" avoids calling toString on
            // null.
            if (attName == null) {
                attName = ""; //$NON-NLS-1$
            }
            lo.setAttachPointName(attName.toString());
        }

        // The instanceof check guards the cast, and each sub-editor saves only when its card is
        // the chosen type.
        if (currentType == 1 && currentAttached instanceof Beacon) {
            editComponentBeacon.saveValuesTo((Beacon) currentAttached);
        }
        if (currentType == 2 && currentAttached instanceof Effect) {
            editComponentEffect.saveValuesTo((Effect) currentAttached);
        }

        if (currentType == 3 && currentAttached instanceof LibraryObject) {
            editComponentLibOj.saveValuesTo((LibraryObject) currentAttached);
        }

    }
}
