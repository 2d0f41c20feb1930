/*
 * Builds an 800x600 WorldMap with a SceneryRenderer and joins the four mouse adapters to one
 * UndoManager, then dispatches synthetic mouse events straight to the map. A beacon sits at screen
 * point (300,300), and an exclusion rectangle spans (500,400) to (700,200). Expected values come
 * from map.worldPosition, the same conversion the map uses, so they are compared to 1e-12. Three
 * gestures are checked in turn, each followed by an undo and a redo: a plain drag moves the
 * beacon, a shift-drag turns it, and a corner drag resizes the rectangle.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valrarel.whisplacer.gui.ExclusionRectangleResizeAdapter;
import valrarel.whisplacer.gui.TriggerResizeAdapter;
import valrarel.whisplacer.map.ObjectMoveAdapter;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.render.ObjectRotateAdapter;
import valrarel.whisplacer.render.SceneryRenderer;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.ExclusionRectangle;
import valrarel.whisplacer.scenery.Scenery;

public class MapEditUndoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The press and drags carry BUTTON1_DOWN_MASK; the release carries only the keys, since the
     * button is then up.
     */
    private static final int B1 = InputEvent.BUTTON1_DOWN_MASK, SHIFT = InputEvent.SHIFT_DOWN_MASK;

    /** A drag moves the clicked object, a shift-drag turns it, a corner drag resizes an exclusion; each is undone and redone. */
    @Test
    public void moveRotateAndResizeWithTheMouseAreUndoable() throws Exception {
        SceneryMapModel model = new SceneryMapModel();
        model.setScenery(new Scenery());
        WorldMap map = new WorldMap(model);
        map.setRenderer(new SceneryRenderer(Config.buildConfig(tmp.newFile("whisplacer.ini").getPath())));
        map.setSize(800, 600);
        UndoManager undo = new UndoManager();
        // as the main window joins them
        new ExclusionRectangleResizeAdapter(map, undo, model);
        new TriggerResizeAdapter(map, undo, model);
        new ObjectRotateAdapter(map, undo);
        new ObjectMoveAdapter(map, undo);
        Beacon b = new Beacon();
        // In the Point2D that worldPosition returns, x holds the latitude and y the longitude, as
        // the rectangle setters below show.
        b.setPosition(map.worldPosition(new Point2D(300, 300)));
        ExclusionRectangle ex = new ExclusionRectangle();
        // Screen y grows downward, so (500,400) is the lower-left corner and (700,200) the
        // upper-right one, where the corner drag later starts.
        Point2D min = map.worldPosition(new Point2D(500, 400)), max = map.worldPosition(new Point2D(700, 200));
        ex.setLatitudeMinimum(min.x);
        ex.setLongitudeMinimum(min.y);
        ex.setLatitudeMaximum(max.x);
        ex.setLongitudeMaximum(max.y);
        model.addObjects(new Object[] { b, ex });
        double lat = b.getLatitude(), lon = b.getLongitude();
        // the beacon's box is its icon's size, known once the image has loaded
        new javax.swing.ImageIcon(SceneryRenderer.class.getResource("/valrarel/whisplacer/render/beacon.gif"));

        // A drag straight up by 50 pixels must change only the latitude; the longitude is checked
        // to stay the same.
        drag(map, 0, 300, 300, 300, 250);
        assertTrue(map.getSelectionModel().contains(b));
        Point2D moved = map.worldPosition(new Point2D(300, 250));
        assertEquals(moved.x, b.getLatitude(), 1e-12);
        assertEquals(lon, b.getLongitude(), 1e-12);
        undo.undo();
        assertEquals(lat, b.getLatitude(), 1e-12);
        undo.redo();
        assertEquals(moved.x, b.getLatitude(), 1e-12);

        // Holding shift turns the selected beacon instead of moving it; a 40-pixel drag to the
        // right must give a heading of 20 degrees, and undo must return it to 0.
        drag(map, SHIFT, 300, 250, 340, 250);
        assertEquals(20, Math.toDegrees(b.getHeading()), 1e-9);
        undo.undo();
        assertEquals(0, b.getHeading(), 1e-12);
        undo.redo();
        assertEquals(20, Math.toDegrees(b.getHeading()), 1e-9);

        // Clearing first leaves only the rectangle selected for the corner drag.
        map.getSelectionModel().clear();
        map.getSelectionModel().add(ex);
        // The drag from the upper-right corner at (700,200) to (750,150) must move only that
        // corner; the minimum latitude is checked to stay the same.
        drag(map, 0, 700, 200, 750, 150);
        Point2D corner = map.worldPosition(new Point2D(750, 150));
        assertEquals(corner.x, ex.getLatitudeMaximum(), 1e-12);
        assertEquals(corner.y, ex.getLongitudeMaximum(), 1e-12);
        assertEquals(min.x, ex.getLatitudeMinimum(), 1e-12);
        undo.undo();
        assertEquals(max.x, ex.getLatitudeMaximum(), 1e-12);
        assertEquals(max.y, ex.getLongitudeMaximum(), 1e-12);
        undo.redo();
        assertEquals(corner.x, ex.getLatitudeMaximum(), 1e-12);
    }

    private static void drag(WorldMap map, int keys, int x0, int y0, int x1, int y1) {
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, B1 | keys, x0, y0, 1, false, MouseEvent.BUTTON1));
        // One drag event at the integer midpoint comes before the end point; for example,
        // (300,300) to (300,250) passes through (300,275).
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, B1 | keys, (x0 + x1) / 2, (y0 + y1) / 2, 0, false, 0));
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, B1 | keys, x1, y1, 0, false, 0));
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, keys, x1, y1, 1, false, MouseEvent.BUTTON1));
    }
}
