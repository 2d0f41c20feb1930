/*
 * Placement tool for exclusion rectangles that places exactly one rectangle per activation. A new
 * rectangle copies the last selected one, or starts with excludeAll set. It is centred on the
 * click, with a size tied to the visible map area.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.ExclusionRectangle;

import java.awt.event.ActionEvent;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class ExclusionAddAction extends AbstractAddAction {

    public ExclusionAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo ) {
        super(Messages.get("AbstractAddAction.0"), Messages.get("AbstractAddAction.20"),   //$NON-NLS-3$ //$NON-NLS-4$
                null, ExclusionRectangle.class, map, mapModel, undo);
        setIcon( loadIconLocal("exclusion16.gif") );
        setAddCursor("exclus");
    }

    @Override
    protected Object buildObject( Object source, Point2D newPosition, double angle ) {
        ExclusionRectangle exr;
        if( source == null || !(source instanceof ExclusionRectangle) ){
            exr = new ExclusionRectangle();
            exr.setExcludeAll(true);
        } else
            exr = ((ExclusionRectangle)source).clone();
        
        // The half-extents are 0.2 and 0.25 of the shorter view side divided by the map scale,
        // with x used for latitude and y for longitude. Example: an 800x600 view at scale 100
        // gives sz 6, so latitude spans ±1.2 and longitude ±1.5 around the click.
        double scale = map.getScale();
        double sz = Math.min(map.getHeight(), map.getWidth());
        sz /= scale;
        exr.setLatitudeMaximum(newPosition.x + 0.2*sz);
        exr.setLatitudeMinimum(newPosition.x - 0.2*sz);
        exr.setLongitudeMaximum(newPosition.y + 0.25*sz);
        exr.setLongitudeMinimum(newPosition.y - 0.25*sz);
        return exr;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Forces one-shot mode on every activation, whatever the configuration says.
        oneShot = true;
        super.actionPerformed(e);
    }

}
