package valrarel.whisplacer.gui;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.map.MapMouseAdapter;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Effect;
import valrarel.whisplacer.scenery.ExclusionRectangle;
import valrarel.whisplacer.scenery.FuelTrigger;
import valrarel.whisplacer.scenery.GenericBuilding;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.WeatherTrigger;
import valrarel.whisplacer.scenery.Windsock;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

import org.dorlevik.geom.Point2D;

/**
 * Opens the edit dialog of an object's type, on a double-click on the object or from the Edit
 * menu's action for the selected object. Each dialog is built the first time it is needed and
 * reused after.
 */
public class EditObjectPropertiesAdapter extends MapMouseAdapter implements PropertyChangeListener {

	private final SceneryMapModel mapModel;
	private final Library library;
	private final LibraryBrowser libBrowser;
	private final EditAction editAction = new EditAction();
	/** Dialogs by object class; all building kinds share GenericBuilding's. */
	private final Map<Class<?>, EditDialog<?>> dialogs = new HashMap<Class<?>, EditDialog<?>>();

	public EditObjectPropertiesAdapter(WorldMap map, Library library, LibraryBrowser libBrowser) {
		super(map);
		this.mapModel = (SceneryMapModel) map.getModel();
		this.library = library;
		this.libBrowser = libBrowser;
	}

	public Action getEditAction() {
		return editAction;
	}

	/** The action, and so the double-click, works while a scenery is open. */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("File")) { //$NON-NLS-1$
			editAction.setEnabled(evt.getNewValue() != null);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (isLocked() || !editAction.isEnabled()) return;
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			Object o = map.nearestObject(new Point2D(e.getX(), e.getY()));
			if (o != null) edit(o);
		}
	}

	/** Objects without an editor (polylines...) are left alone. */
	@SuppressWarnings("unchecked")
	void edit(Object o) {
		EditDialog<Object> dialog = (EditDialog<Object>) dialogFor(o);
		if (dialog != null) dialog.edit(o, map);
	}

	EditDialog<?> dialogFor(Object o) {
		Class<?> key = o instanceof GenericBuilding ? GenericBuilding.class : o.getClass();
		EditDialog<?> dialog = dialogs.get(key);
		if (dialog == null) {
			dialog = newDialog(o);
			if (dialog != null) dialogs.put(key, dialog);
		}
		return dialog;
	}

	private EditDialog<?> newDialog(Object o) {
		if (o instanceof LibraryObject) return new LibraryObjectEditDialog(mapModel, library, libBrowser);
		if (o instanceof Effect) return new EffectEditDialog(mapModel);
		if (o instanceof Beacon) return new BeaconEditDialog(mapModel);
		if (o instanceof Windsock) return new WindsockEditDialog(mapModel);
		if (o instanceof ExclusionRectangle) return new ExclusionRectangleEditDialog(mapModel);
		if (o instanceof FuelTrigger) return new FuelTriggerEditDialog(mapModel);
		if (o instanceof WeatherTrigger) return new WeatherTriggerEditDialog(mapModel);
		if (o instanceof GenericBuilding) return new GenericBuildingEditDialog(mapModel);
		return null;
	}

	private class EditAction extends DefaultAction {
		EditAction() {
			super(Messages.get("EditObjectPropertiesAdapter.1"), Messages.get("EditObjectPropertiesAdapter.2"), "general/Edit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setEnabled(false);
		}

		/** Edits the first selected object. */
		public void actionPerformed(ActionEvent e) {
			Object o = map.getSelectedObject();
			if (o != null) edit(o);
		}
	}
}
