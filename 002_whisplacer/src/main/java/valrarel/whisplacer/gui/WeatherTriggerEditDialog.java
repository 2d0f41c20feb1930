/*
 * Edits a weather trigger with the common scenery object panel on the west and TriggerEdit on the
 * east, loading both panels in init and saving both in ok.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.WeatherTrigger;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

class WeatherTriggerEditDialog extends EditDialog<WeatherTrigger>
{
	private SceneryObjectEdit soe;
	private TriggerEdit ed;

	WeatherTriggerEditDialog(SceneryMapModel mapModel)
	{
		super(Messages.getString("EditObjectPropertiesAdapter.99"), mapModel); //$NON-NLS-1$
	}

	@Override
	JComponent getComponent()
	{
		JPanel jp = new JPanel(new BorderLayout());
		soe = new SceneryObjectEdit();
		jp.add(soe, "West"); //$NON-NLS-1$
		ed = new TriggerEdit();
		jp.add(ed, "East"); //$NON-NLS-1$
		return jp;
	}

	@Override
	protected void ok()
	{
		soe.saveValuesTo(object);
		ed.saveValuesTo(object);
	}

	@Override
	protected void cancelled()
	{
		super.cancelled();
		// Only the common panel is rolled back, because TriggerEdit writes to the object only in
		// ok.
		soe.rollbackValues(object);
	}

	@Override
	protected void init(WeatherTrigger obj)
	{
		super.init(obj);
		this.soe.fillValuesFrom(obj);
		this.ed.fillValuesFrom(obj);
	}
}
