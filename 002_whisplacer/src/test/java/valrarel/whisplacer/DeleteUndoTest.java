/*
 * Checks that deleting the map selection through DeleteAction records one undoable edit with the
 * UndoManager. Three objects are added, a and c are selected and deleted, and b must then be left
 * alone. Undo must restore all three and reselect only a and c, and redo must remove them again.
 * canUndo and canRedo are checked after each step, so the edit is seen to move between the undo
 * and redo sides.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.dorlevik.gui.undo.UndoManager;
import org.junit.Test;

import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.scenery.Windsock;

public class DeleteUndoTest {

    /** Deleting the selection, as the Delete key does, then undoing and redoing it as the Undo action does. */
    @Test
    public void deleteIsUndoneAndRedoneThroughTheUndoManager() {
        Scenery scenery = new Scenery();
        SceneryMapModel model = new SceneryMapModel();
        model.setScenery(scenery);
        Beacon a = new Beacon();
        Windsock b = new Windsock();
        Beacon c = new Beacon();
        model.addObjects(new Object[] { a, b, c });
        WorldMap map = new WorldMap(model);
        UndoManager undo = new UndoManager();
        DeleteAction delete = new DeleteAction(model, map, undo);
        MapSelectionModel selection = map.getSelectionModel();
        // Leaving b unselected means the remaining list shows exactly which objects were removed.
        selection.add(new Object[] { a, c });

        delete.actionPerformed(null);
        assertEquals(Arrays.asList(b), scenery.getObjects());
        assertTrue(undo.canUndo());
        assertFalse(undo.canRedo());
        // The edit's display name is the bundle text DeleteAction.4.
        assertEquals(Messages.get("DeleteAction.4"), undo.getDisplayName());

        undo.undo();
        // Only the count and membership are checked after undo, so the restored order may differ
        // from the order the objects were added in.
        assertEquals(3, scenery.getObjects().size());
        assertTrue(scenery.getObjects().containsAll(Arrays.asList(a, b, c)));
        assertTrue(selection.contains(a) && selection.contains(c) && !selection.contains(b));
        assertFalse(undo.canUndo());
        assertTrue(undo.canRedo());

        undo.redo();
        assertEquals(Arrays.asList(b), scenery.getObjects());
        assertTrue(undo.canUndo());
        assertFalse(undo.canRedo());
    }
}
