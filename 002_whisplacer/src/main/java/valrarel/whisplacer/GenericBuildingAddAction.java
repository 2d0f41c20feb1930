/*
 * Builds generic buildings for the map's add action. With no source, buildObject creates a
 * rectangular building with fixed sizes, texture indices and a flat roof. Otherwise it clones the
 * source. Either way it then sets the requested position and heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.GenericBuilding;
import valrarel.whisplacer.scenery.RectangularBuilding;
import valrarel.whisplacer.scenery.RoofType;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class GenericBuildingAddAction extends AbstractAddAction {

	public GenericBuildingAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo) {
		super(Messages.getString("AbstractAddAction.28"), //$NON-NLS-1$
				Messages.getString("AbstractAddAction.29"), //$NON-NLS-1$
				null, GenericBuilding.class, map, mapModel, undo);
		setIcon(loadIconLocal("gb16.gif")); //$NON-NLS-1$
		setAddCursor("generic"); //$NON-NLS-1$
	}

	@Override
	protected Object buildObject(Object source, Point2D newPosition, double angle) {
		// The cast runs before the null check. A null source passes the cast, but a source of any
		// other type throws ClassCastException here.
		GenericBuilding sourceObject = (GenericBuilding) source;
		
		GenericBuilding gb = null;
		if (source == null) {
			// The default footprint is 10 by 10. Its height splits into bottom 3, window 6 and top
			// 1 sections, so 3 + 6 + 1 = 10 in total. The texture indices use 256 on each axis,
			// except the window Y axis, which uses 512.
			gb = new RectangularBuilding();
			((RectangularBuilding) gb).setBottomTexture(30);
			((RectangularBuilding) gb).setWindowTexture(30);
			((RectangularBuilding) gb).setRoofTexture(30);
			((RectangularBuilding) gb).setTopTexture(11);
			((RectangularBuilding) gb).setSizeX(10);
			((RectangularBuilding) gb).setSizeX(10);
			((RectangularBuilding) gb).setSizeX(10);
			((RectangularBuilding) gb).setSizeZ(10);
			((RectangularBuilding) gb).setSizeBottomY(3);
			((RectangularBuilding) gb).setSizeWindowY(6);
			((RectangularBuilding) gb).setSizeTopY(1);
			((RectangularBuilding) gb).setTextureIndexBottomX(256);
			((RectangularBuilding) gb).setTextureIndexBottomZ(256);
			((RectangularBuilding) gb).setTextureIndexWindowX(256);
			((RectangularBuilding) gb).setTextureIndexWindowY(512);
			((RectangularBuilding) gb).setTextureIndexWindowZ(256);
			((RectangularBuilding) gb).setTextureIndexTopX(256);
			((RectangularBuilding) gb).setTextureIndexTopZ(256);
			((RectangularBuilding) gb).setTextureIndexRoofX(256);
			((RectangularBuilding) gb).setTextureIndexRoofZ(256);
			((RectangularBuilding) gb).setRoofType(RoofType.FLAT);
		} else {
			gb = (GenericBuilding) sourceObject.clone();
		}
		// Position and heading are applied after either branch, overriding any values from the
		// source or the defaults.
		gb.setPosition(newPosition);
		gb.setHeading(angle);
		return gb;
	}
}
