/*
 * Dialog that edits a clone of a generic building. On ok, the editor's result is either copied
 * into the original or, if its class differs, swapped in for the original in the map model.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.gui.genericbuildings.GenericBuildingEdit;
import valrarel.whisplacer.scenery.GenericBuilding;

import javax.swing.JComponent;

class GenericBuildingEditDialog extends EditDialog<GenericBuilding> {
	
	private GenericBuildingEdit editor;
	private GenericBuilding editingClone;
	
	GenericBuildingEditDialog(SceneryMapModel model) {
		super(Messages.getString("EditObjectPropertiesAdapter.100"), model);
		// Fixed dialog size for the large building editor.
		jd.setSize(980, 718);
	}

	@Override
	JComponent getComponent() {
		editor = new GenericBuildingEdit();
		return editor.getMainPanel();
	}

	@Override
	protected void ok() {
		super.ok();
		editor.setVisible(false);
		
		// The clone is dropped. The result is taken from the editor instead.
		editingClone = null;
		
		// changes to save. 
		GenericBuilding newObject = editor.getBuilding();
		// No building from the editor means nothing is saved.
		if (newObject == null) return;
		
		// A different class cannot be copied into the original, so the original object is replaced
		// in the map. This happens only when a map model is present; without one, nothing changes.
		if (newObject.getClass() != object.getClass()) {
			// has changed class!
			if (mapModel != null) {
				// remove from map
				mapModel.removeObject(object);
				// add edited object
				mapModel.addObject(newObject);
				// set as current 
				object =  newObject;
			}
			
		} else {
			// same type. Simply copy
			object.copyValues(newObject);
		}
	}
	
	@Override
	protected void cancelled() {
		super.cancelled();
		editor.setVisible(false);
	}

	@Override
	protected void init(GenericBuilding obj) {
		super.init(obj);
		
		// The editor works on a clone, so cancel can just hide it and the original stays
		// untouched.
		editingClone = (GenericBuilding) obj.clone();
		editor.setBuilding(editingClone);
		editor.setVisible(true);
	}
	
}
