/*
 * Edits a beacon in an EditDialog by pairing the general SceneryObjectEdit panel with the
 * beacon-specific BeaconEdit. getComponent creates both editors, and init and ok use them, so
 * getComponent has to run before either is called.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.Beacon;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The dialog to edit a Beacon object
 * 
 */
class BeaconEditDialog extends EditDialog<Beacon> {

    private SceneryObjectEdit soe;
    private BeaconEdit be;

    BeaconEditDialog(SceneryMapModel model) {
        super(Messages.getString("EditObjectPropertiesAdapter.4"), model); //$NON-NLS-1$
    }

    @Override
    JComponent getComponent() {
        // The general scenery fields go on the west side and the beacon fields on the east.
        JPanel jp = new JPanel(new BorderLayout());
        soe = new SceneryObjectEdit();
        jp.add(soe, BorderLayout.WEST);
        be = new BeaconEdit();
        jp.add(be, BorderLayout.EAST);
        return jp;
    }

    @Override
    protected void ok() {
        // Both editors write into the same inherited object.
        soe.saveValuesTo(object);
        be.saveValuesTo(object);
    }

    @Override
    protected void init(Beacon obj) {
        // The superclass init runs first, and then both editors are filled from obj.
        super.init(obj);
        soe.fillValuesFrom(obj);
        be.fillValuesFrom(obj);
    }
}
