/*
 * Placement tool for beacons. Each new beacon copies the last selected beacon, or starts as a
 * default one, and is placed at the clicked world position with the map heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Beacon;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class BeaconAddAction extends AbstractAddAction {

    public BeaconAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo ) {
        super(Messages.get("AbstractAddAction.14"), Messages.get("AbstractAddAction.15"), //$NON-NLS-1$ //$NON-NLS-2$
                null, Beacon.class, map, mapModel, undo);
        setIcon( loadIconLocal("beacon16.gif") );
        setAddCursor("beacon");
    }

    @Override
    protected Object buildObject( Object source, Point2D newPosition, double angle ) {
        Beacon sourceObject = (Beacon)source;
        Beacon bc;
        // With no template a default beacon is built. Otherwise the clone keeps the template's
        // settings, and only position and heading are overwritten below.
        if( source == null )
            bc = new Beacon();
        else
            bc = sourceObject.clone();
        
        bc.setPosition(newPosition);
        bc.setHeading( angle );
        return bc;
    }

}
