/*
 * Exercises the cut, copy and paste actions, which are built over one scenery model and map and
 * share one undo manager. Two objects at known coordinates are selected, copied and pasted. The
 * test checks where the clones land, what ends up selected, and that one undo removes the paste.
 * It then cuts one object, undoes and redoes the cut, and pastes it back.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

import org.dorlevik.gui.undo.UndoManager;
import org.junit.Test;

import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.scenery.SceneryElement;
import valrarel.whisplacer.scenery.Windsock;

public class ClipBoardActionsTest {

    /** Copy then paste clones the selection around the map centre; cut removes it; both undoable. */
    @Test
    public void copyPasteAndCutThroughTheEditActions() {
        Scenery scenery = new Scenery();
        SceneryMapModel model = new SceneryMapModel();
        model.setScenery(scenery);
        Beacon a = new Beacon();
        a.setLatitude(0.001);
        a.setLongitude(0.002);
        Windsock b = new Windsock();
        b.setLatitude(0.003);
        b.setLongitude(0.004);
        model.addObjects(new Object[] { a, b });
        WorldMap map = new WorldMap(model);
        // This centre, latitude 0.01 and longitude 0.02, is where pasted objects get centred.
        map.setCenter(0.01, 0.02);
        UndoManager undo = new UndoManager();
        ClipBoardActions clip = new ClipBoardActions(model, map, undo);
        clip.propertyChange(new PropertyChangeEvent(this, "File", null, scenery));
        Action cut = clip.getCutAction(), copy = clip.getCopyAction(), paste = clip.getPasteAction();
        MapSelectionModel selection = map.getSelectionModel();
        // Copy stays disabled while the selection is empty.
        assertFalse(copy.isEnabled());
        selection.add(new Object[] { a, b });
        assertTrue(copy.isEnabled() && cut.isEnabled());

        copy.actionPerformed(null);
        assertTrue(paste.isEnabled());
        paste.actionPerformed(null);
        List<SceneryElement> objects = scenery.getObjects();
        assertEquals(4, objects.size());
        // The clones are appended after the originals, in the copied order.
        Beacon a2 = (Beacon) objects.get(2);
        Windsock b2 = (Windsock) objects.get(3);
        assertNotSame(a, a2);
        // the copies keep their places relative to each other, centred on the map centre
        assertEquals(0.009, a2.getLatitude(), 1e-12);
        // The originals' midpoint is 0.002, 0.003. Shifting by 0.008, 0.017 moves it onto the
        // centre, so 0.001, 0.002 becomes 0.009, 0.019 and 0.003, 0.004 becomes 0.011, 0.021.
        assertEquals(0.019, a2.getLongitude(), 1e-12);
        assertEquals(0.011, b2.getLatitude(), 1e-12);
        assertEquals(0.021, b2.getLongitude(), 1e-12);
        // The original stays put; only the clones were moved.
        assertEquals(0.001, a.getLatitude(), 0);
        // After the paste, the selection holds just the two new clones.
        assertTrue(selection.size() == 2 && selection.contains(a2) && selection.contains(b2));
        undo.undo();
        // A single undo removes both clones, so the paste counts as one undo step.
        assertEquals(Arrays.asList(a, b), objects);

        selection.clear();
        selection.add(a);
        cut.actionPerformed(null);
        assertEquals(Arrays.asList(b), objects);
        undo.undo();
        assertTrue(objects.size() == 2 && objects.contains(a));
        undo.redo();
        assertEquals(Arrays.asList(b), objects);
        // The clipboard now holds only the cut Beacon, so it is centred alone at latitude 0.01 and
        // lands after b at index 1.
        paste.actionPerformed(null);
        assertEquals(2, objects.size());
        assertEquals(0.01, ((Beacon) objects.get(1)).getLatitude(), 1e-12);
    }
}
