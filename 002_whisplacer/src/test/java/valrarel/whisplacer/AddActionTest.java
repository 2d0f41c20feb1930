/*
 * Drives a fuel-trigger add action end to end on a sized world map. The test enables the action
 * with a "File" property change, arms it through its one-shot action, clicks twice, then undoes
 * and redoes. It checks that only the first click adds an object, that the object sits at the
 * map's world position for that pixel, and that undo and redo remove and restore that same
 * instance.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;
import org.junit.Test;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.FuelTrigger;
import valrarel.whisplacer.scenery.Scenery;

public class AddActionTest {

    /** The one-shot menu item turns the add mode on; one click on the map adds one object there, undoably. */
    @Test
    public void oneClickOnTheMapAddsOneObjectThere() {
        Scenery scenery = new Scenery();
        SceneryMapModel model = new SceneryMapModel();
        model.setScenery(scenery);
        WorldMap map = new WorldMap(model);
        // Sized before clicking, so that pixels 200,150 and 600,450 both fall inside the 800 by
        // 600 component.
        map.setSize(800, 600);
        UndoManager undo = new UndoManager();
        AbstractAddAction add = new FuelTriggerAddAction(map, model, undo);
        assertFalse(add.isEnabled());
        // The add action stays disabled until a "File" property change carries the scenery.
        add.propertyChange(new PropertyChangeEvent(this, "File", null, scenery));
        assertTrue(add.isEnabled());

        add.getOneShotAction().actionPerformed(null);
        assertEquals(Boolean.TRUE, add.getValue(AbstractAddAction.ACTIVATED));
        click(map, 200, 150);
        // After the first click ACTIVATED is already false, so this second click must add nothing.
        click(map, 600, 450);
        assertEquals(Boolean.FALSE, add.getValue(AbstractAddAction.ACTIVATED));
        assertEquals(1, scenery.getObjects().size());
        FuelTrigger ft = (FuelTrigger) scenery.getObjects().get(0);
        // The expected place comes from the same map conversion, with x compared to latitude and y
        // to longitude.
        Point2D where = map.worldPosition(new Point2D(200, 150));
        assertEquals(where.x, ft.getLatitude(), 1e-12);
        assertEquals(where.y, ft.getLongitude(), 1e-12);
        assertEquals(4, ft.numberVertices());

        undo.undo();
        assertTrue(scenery.getObjects().isEmpty());
        undo.redo();
        assertSame(ft, scenery.getObjects().get(0));
    }

    private static void click(WorldMap map, int x, int y) {
        // A single-click MOUSE_CLICKED event with button 1, sent straight to the map component.
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }
}
