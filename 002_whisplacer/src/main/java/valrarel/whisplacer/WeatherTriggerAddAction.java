/*
 * Builds weather triggers for the map's add action. buildObject either creates a default thermal
 * trigger or clones the given source, then places the result at the requested position and
 * heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.WeatherTrigger;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class WeatherTriggerAddAction extends AbstractAddAction {

	public WeatherTriggerAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo) {
		super(Messages.getString("AbstractAddAction.26"), //$NON-NLS-1$
				Messages.getString("AbstractAddAction.27"), //$NON-NLS-1$
				null, WeatherTrigger.class, map, mapModel, undo);
		setIcon(loadIconLocal("weather16.gif")); //$NON-NLS-1$
		setAddCursor("weather"); //$NON-NLS-1$
	}

	@Override
	protected Object buildObject(Object source, Point2D newPosition, double angle) {
		// The cast runs before the null check. A null source is fine, but a source of another type
		// throws ClassCastException.
		WeatherTrigger sourceObject = (WeatherTrigger) source;
		
		WeatherTrigger wt;
		if (source == null) {
			// The default is a thermal trigger: a square with vertices at ±100 around its own
			// origin, 200 units a side, in the same vertex order as the fuel trigger default.
			wt = new WeatherTrigger();
			wt.setWeatherType(WeatherTrigger.TriggerWeatherType.THERMAL);
			wt.addVertex(new Point2D(-100, -100));
			wt.addVertex(new Point2D(-100,  100));
			wt.addVertex(new Point2D( 100,  100));
			wt.addVertex(new Point2D( 100, -100));
		} else {
			wt = sourceObject.clone();
		}
		// Position and heading are applied in both branches, replacing the default or cloned
		// values.
		wt.setPosition(newPosition);
		wt.setHeading(angle);
		return wt;
	}
}
