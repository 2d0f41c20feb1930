/*
 * Edits just a beacon's type and base type through two combos filled with the enum constants, and
 * copies the selections to and from a Beacon.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.scenery.Beacon;

import javax.swing.DefaultComboBoxModel;

/**
 * Edit a Beacon (only the beacon specific bits i.e. type and baseType)
 *
 */
public class BeaconEdit extends BeaconEdit_Design {
    public BeaconEdit() {
        super();

        // The combos hold the enum constants, so the casts in saveValuesTo always get the right
        // type.
        typeComboBox.setModel(new DefaultComboBoxModel<>(Beacon.BeaconType.values()));

        baseTypeComboBox.setModel(new DefaultComboBoxModel<>(Beacon.BeaconBaseType.values()));
    }

    public void fillValuesFrom(Beacon bc) {
        typeComboBox.setSelectedItem(bc.getType());
        baseTypeComboBox.setSelectedItem(bc.getBaseType());
    }

    public void saveValuesTo(Beacon bc) {
        bc.setType((Beacon.BeaconType) typeComboBox.getSelectedItem());
        bc.setBaseType((Beacon.BeaconBaseType) baseTypeComboBox.getSelectedItem());

    }
}
