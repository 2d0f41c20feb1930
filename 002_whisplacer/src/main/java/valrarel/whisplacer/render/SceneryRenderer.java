/*
 * Sends drawing and hit-shape requests for map objects to one renderer per scenery class, held in
 * a table keyed by the object's exact runtime class. The constructor fills the table once, passing
 * every renderer the same config. drawObject and getBoundingBox look up the renderer for
 * obj.getClass() and delegate only when one is found and its layer is enabled. The per-class
 * enable methods read or set that same layer flag, so hiding a class stops both its drawing and
 * its hit testing.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.gui.refactorytools.PolyLine;
import valrarel.whisplacer.gui.refactorytools.PolyLinePoint;
import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapObjectRenderer;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Effect;
import valrarel.whisplacer.scenery.ExclusionRectangle;
import valrarel.whisplacer.scenery.FuelTrigger;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.MultiSidedBuilding;
import valrarel.whisplacer.scenery.PyramidalBuilding;
import valrarel.whisplacer.scenery.RectangularBuilding;
import valrarel.whisplacer.scenery.WeatherTrigger;
import valrarel.whisplacer.scenery.Windsock;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;

/**
 * @brief the main renderer to manage individual renderers
 */
public class SceneryRenderer implements MapObjectRenderer {
    /** map class to its renderer */
    private Map<Class<?>, BaseRenderer> renderers = new HashMap<Class<?>, BaseRenderer>();

    /**
     * @param config settings
     */
    public SceneryRenderer(Config config) {
        renderers.put(LibraryObject.class, new LibraryObjectRenderer(config));
        // Rectangular and pyramidal buildings get separate GenericBuildingRenderer instances, so
        // each class has its own layer flag and display name.
        renderers.put(RectangularBuilding.class, new GenericBuildingRenderer(Messages.getString("SceneryRenderer.5"), //$NON-NLS-1$
                config));
        renderers.put(PyramidalBuilding.class, new GenericBuildingRenderer(Messages.getString("SceneryRenderer.6"), //$NON-NLS-1$
                config));
        renderers.put(MultiSidedBuilding.class, new MultiSidedBuildingRenderer(config));
        renderers.put(Effect.class, new EffectRenderer(config));
        renderers.put(Beacon.class, new IconRenderer<Beacon>(config, Messages.getString("SceneryRenderer.2"), "beacon")); //$NON-NLS-1$ //$NON-NLS-2$
        renderers.put(Windsock.class, new IconRenderer<Windsock>(config, Messages.getString("SceneryRenderer.4"), //$NON-NLS-1$
                "windsock")); //$NON-NLS-1$
        renderers.put(ExclusionRectangle.class, new ExclusionRectangleRenderer(config));
        renderers.put(FuelTrigger.class, new TriggerRenderer(Messages.getString("SceneryRenderer.8"), config)); //$NON-NLS-1$
        renderers.put(WeatherTrigger.class, new TriggerRenderer(Messages.getString("SceneryRenderer.7"), config)); //$NON-NLS-1$
        // One PolyLineRenderer instance serves both point and line classes, so calling setEnabled
        // for either class switches the layer for both.
        PolyLineRenderer plRenderer = new PolyLineRenderer(config);
        renderers.put(PolyLinePoint.class, plRenderer);
        renderers.put(PolyLine.class, plRenderer);
    }

    @Override
    public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
        // The lookup matches the exact class: an instance of a subclass of a registered class
        // finds no renderer and is silently skipped.
        Class co = obj.getClass();
        BaseRenderer mr = renderers.get(co);
        if (mr != null && mr.isLayerEnabled()) {
            mr.drawObject(obj, map, model, screenPos, g, selected);
        }
    }

    @Override
    public Shape getBoundingBox(Object obj, WorldMap map, Point2D screenPos, boolean isSelected) {
        Class<?> co = obj.getClass();
        BaseRenderer mr = renderers.get(co);
        if (mr != null && mr.isLayerEnabled()) {
            // The hit shape comes from the same renderer that draws the object, so what is
            // clickable matches what is drawn.
            return mr.getBoundingBox(obj, map, screenPos, isSelected);
        }
        // Unregistered or hidden objects yield no shape, so they can't be hit or selected on the
        // map.
        return null;
    }

    /**
     * find renderer and ask if we should draw the layer
     * 
     * @param c map class to find
     * @return true if the layer is displayed
     */
    public boolean isEnabled(Class c) {
        BaseRenderer br = renderers.get(c);
        if (br != null) {
            return br.isLayerEnabled();
        }
        // An unregistered class reports false, as if its layer were hidden.
        return false;
    }

    /**
     * set flag to display this layer
     * 
     * @param c map class to find
     * @param state display this layer
     */
    public void setEnabled(Class c, boolean state) {
        BaseRenderer br = renderers.get(c);
        if (br != null) {
            // Unregistered classes are ignored, so the call has no effect for them.
            br.setLayerEnabled(state);
        }
    }

    /**
     * @param c
     * @return renderer object for the class
     */
    public BaseRenderer getRenderer(Class c) {
        return renderers.get(c);
    }

    /**
     * @return collection of renderers
     */
    public Collection<BaseRenderer> getRenderers() {
        // This is the map's live values view; the shared poly line renderer appears in it twice.
        return renderers.values();
    }
}
