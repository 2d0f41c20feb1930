/*
 * Builds the edit dialog for an Effect by placing the generic scenery-object fields
 * (SceneryObjectEdit, west) beside the effect fields (EffectEdit, east). init fills both panels
 * from the effect, and ok writes both back into the same object. Both therefore depend on
 * getComponent having created the panels first.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.Effect;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

class EffectEditDialog extends EditDialog<Effect> {
	
	private SceneryObjectEdit soe;
	private EffectEdit ed;

	EffectEditDialog(final SceneryMapModel mapModel) {
		super(Messages.getString("EditObjectPropertiesAdapter.5"), mapModel);
	}

	@Override
	JComponent getComponent() {
		final JPanel jp=new JPanel(new BorderLayout());
		
		soe=new SceneryObjectEdit();
		jp.add(soe, BorderLayout.WEST);

		ed=new EffectEdit();
		jp.add(ed, BorderLayout.EAST);

		return jp;
	}

	@Override
	protected void ok() {
		soe.saveValuesTo(object);
		ed.saveValuesTo(object);
	}

	@Override
	protected void init(final Effect obj) {
		super.init(obj);
		soe.fillValuesFrom(obj);
		ed.fillValuesFrom(obj);
	}

}
