/*
 * Builds windsocks for the map's add action. With no source it uses a default-constructed
 * windsock, otherwise a clone of the source. In both cases it then sets the requested position and
 * heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Windsock;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class WindsockAddAction extends AbstractAddAction {

	public WindsockAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo) {
		super(Messages.get("AbstractAddAction.10"), //$NON-NLS-1$
				Messages.get("AbstractAddAction.11"), //$NON-NLS-1$
				null, Windsock.class, map, mapModel, undo);
		setIcon(loadIconLocal("windsock16.gif")); //$NON-NLS-1$
		setAddCursor("windsock"); //$NON-NLS-1$
	}

	@Override
	protected Object buildObject(Object source, Point2D newPosition, double angle) {
		// The cast runs before the null check. A null source gives a fresh windsock, while a
		// source of another type throws ClassCastException.
		Windsock sourceObject = (Windsock) source;
		
		Windsock ws;
		if (source == null) {
			ws = new Windsock();
		} else {
			ws = sourceObject.clone();
		}
		ws.setPosition(newPosition);
		ws.setHeading(angle);
		return ws;
	}

}
