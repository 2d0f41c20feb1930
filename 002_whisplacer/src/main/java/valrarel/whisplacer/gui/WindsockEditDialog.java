/*
 * Edits a windsock with the common scenery object panel on the west and WindsockEdit on the east;
 * init loads both panels after the base setup and ok writes both back.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.Windsock;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

class WindsockEditDialog extends EditDialog<Windsock>
{
	private SceneryObjectEdit soe;
	private WindsockEdit ed;

	WindsockEditDialog(SceneryMapModel mapModel)
	{
		super(Messages.getString("EditObjectPropertiesAdapter.6"), mapModel); //$NON-NLS-1$
	}

	@Override
	JComponent getComponent()
	{
		JPanel jp = new JPanel(new BorderLayout());
		// The panels are created here, so init and ok need this to have run first.
		soe = new SceneryObjectEdit();
		jp.add(soe, "West"); //$NON-NLS-1$
		ed = new WindsockEdit();
		jp.add(ed, "East"); //$NON-NLS-1$
		return jp;
	}

	@Override
	protected void ok()
	{
		this.soe.saveValuesTo(this.object);
		this.ed.saveValuesTo(this.object);
	}

	@Override
	protected void init(Windsock obj)
	{
		super.init(obj);
		this.soe.fillValuesFrom(obj);
		this.ed.fillValuesFrom(obj);
	}
}
