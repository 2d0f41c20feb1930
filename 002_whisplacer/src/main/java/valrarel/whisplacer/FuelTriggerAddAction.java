/*
 * Builds fuel triggers for the map's add action. buildObject either makes a new default trigger or
 * clones the given source, and in both cases places the result at the requested position and
 * heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.FuelTrigger;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class FuelTriggerAddAction extends AbstractAddAction {

	public FuelTriggerAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo) {
		super(Messages.getString("AbstractAddAction.23"), //$NON-NLS-1$
				Messages.getString("AbstractAddAction.24"), //$NON-NLS-1$
				null, FuelTrigger.class, map, mapModel, undo);
		setIcon(loadIconLocal("fuel16.gif")); //$NON-NLS-1$
		setAddCursor("fuel"); //$NON-NLS-1$
	}

	@Override
	protected Object buildObject(Object source, Point2D newPosition, double angle) {
		FuelTrigger sourceObject = (FuelTrigger) source;
		
		FuelTrigger ft;
		// With no source, the new trigger is a square of four vertices at ±25 around its own
		// origin, 50 units a side, with "JET" set to available.
		if (source == null) {
			ft = new FuelTrigger();
			ft.setAvailability("JET", FuelTrigger.Availability.YES);
			ft.addVertex(new Point2D(-25, -25));
			ft.addVertex(new Point2D(-25, 25));
			ft.addVertex(new Point2D(25, 25));
			ft.addVertex(new Point2D(25, -25));
		} else {
			ft = sourceObject.clone();
		}
		// Position and heading are set in both branches, so they replace whatever the default or
		// the clone carried.
		ft.setPosition(newPosition);
		ft.setHeading(angle);
		return ft;
	}
}
