/*
 * Placement tool for effects. Each new effect copies the last selected effect, or starts as a
 * default one, and is placed at the clicked world position with the map heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Effect;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class EffectAddAction extends AbstractAddAction {

    public EffectAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo ) {
        super(Messages.get("AbstractAddAction.18"), Messages.get("AbstractAddAction.19"), //$NON-NLS-1$ //$NON-NLS-2$
                null, Effect.class, map, mapModel, undo);
        setIcon( loadIconLocal("effect16.gif") );
        setAddCursor("effect");
    }

    @Override
    protected Object buildObject( Object source, Point2D newPosition, double angle ) {
        Effect sourceObject = (Effect)source;
        Effect fx;
        // With no template a default effect is built. Otherwise the clone keeps the template's
        // settings, and only position and heading are overwritten below.
        if( source == null )
            fx = new Effect();
        else
            fx = sourceObject.clone();
        
        fx.setPosition(newPosition);
        fx.setHeading( angle );
        return fx;
    }

}
