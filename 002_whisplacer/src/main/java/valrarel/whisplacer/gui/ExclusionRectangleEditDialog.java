package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.ExclusionRectangle;

import javax.swing.JComponent;

import org.dorlevik.conf.Config;

/**
 * Editing dialog for exclusion rectangles. 
 *
 */
class ExclusionRectangleEditDialog extends EditDialog<ExclusionRectangle> {

	private ExclusionRectangleEdit ee;
	
	ExclusionRectangleEditDialog(SceneryMapModel model) {
		super(Messages.get("EditObjectPropertiesAdapter.95"), model);
	}
	
	@Override
	JComponent getComponent() {
		// main component is a simple exclusion rectangle edit panel
		ee = new ExclusionRectangleEdit(Config.getGlobalConfig());
		return ee;
	}

	@Override
	protected void ok() {
		// simply save values to rectangle
		ee.saveValuesTo(object);
	}

	@Override
	protected void init(ExclusionRectangle obj) {
		super.init(obj);
		// fill values from rectangle.
		ee.fillValuesFrom(obj);
	}
	
}
