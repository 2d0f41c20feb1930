/*
 * Drives the polygon fill tool on the event thread, then checks what it placed and how it undoes.
 * One library object is put in the map's selection, then clicks go to the corners of the square
 * from (100,100) to (300,300), and the last corner gets a second click with count 2. The test then
 * finds the tool's dialog, picks fixed spacing, previews and confirms. It checks that the placed
 * objects match the preview and lie inside the square, that no polyline helpers remain in the
 * model, and that one undo removes them all.
 */
package valrarel.whisplacer.gui.refactorytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.Scenery;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static valrarel.whisplacer.gui.refactorytools.AddObjectsLineActionTest.click;
import static valrarel.whisplacer.gui.refactorytools.AddObjectsLineActionTest.libraryObjects;

/** A polygon drawn on the map gets library objects on a grid inside it (needs a display). */
public class AddObjectsPolyActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void polygonIsFilledInsideWithOneUndoableEdit() throws Exception {
        Config config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        // The config is installed globally so that code reading the global config sees this
        // temporary file, not a user's.
        Config.setGlobalConfig(config);
        final SceneryMapModel model = new SceneryMapModel();
        model.setScenery(new Scenery());
        final WorldMap map = new WorldMap(model);
        map.setSize(800, 600);
        UndoManager undo = new UndoManager();
        final AddObjectsPolyAction action = new AddObjectsPolyAction(null, map, model, config, undo, null);
        // A "File" property change whose new value is the model is sent to the action before it is
        // used.
        action.propertyChange(new PropertyChangeEvent(this, "File", null, model));
        LibraryObject sample = new LibraryObject();
        sample.setObject(new LibraryElement(new GUID("{11111111-2222-3333-4444-555555555555}"), "Tree"));
        map.getSelectionModel().add(sample);

        // All clicks run inside one invokeAndWait, so the map receives them in order on the event
        // thread, and the dialog exists when the call returns.
        SwingUtilities.invokeAndWait(() -> {
            action.actionPerformed(new ActionEvent(map, 0, null));
            click(map, 100, 100, 1);
            click(map, 300, 100, 1);
            click(map, 300, 300, 1);
            click(map, 100, 300, 1);
            click(map, 100, 300, 2);
        });
        AddObjectsPolyUI ui = null;
        // If several showing dialogs hold an AddObjectsPolyUI, the last one found wins; if there
        // is none, ui stays null and the next line fails the test.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane() instanceof AddObjectsPolyUI) {
                ui = (AddObjectsPolyUI) ((JDialog) w).getContentPane();
            }
        }
        ui.posFixedRB.setSelected(true);
        // about 50 pixels apart at the map's scale
        ui.posDistanceSpinner.setValue(50 * 6378137d / map.getScale());
        ui.previewButton.doClick();
        List<LibraryObject> preview = libraryObjects(model);
        // The square is 200 pixels wide with about 50 pixels between points, so that is 5 per side
        // if the edges count (25) or 3 if only the interior does (9); the range accepts either.
        assertTrue(preview.size() >= 9 && preview.size() <= 25);
        // Preview objects carry the inhibit flag; OK must clear it, which is checked below.
        assertTrue(preview.get(0).isInhibit());
        ui.okButton.doClick();

        List<LibraryObject> placed = libraryObjects(model);
        // OK keeps exactly the previewed objects rather than making a new set.
        assertEquals(preview, placed);
        Point2D p = new Point2D();
        for (LibraryObject lo : placed) {
            assertFalse(lo.isInhibit());
            // The point is filled with latitude and longitude, then screenPosition turns it in
            // place into pixel x and y.
            p.set(lo.getLatitude(), lo.getLongitude());
            map.screenPosition(p);
            // Two pixels of slack on each side absorb rounding in the conversion back to the
            // screen.
            assertTrue(p.x >= 98 && p.x <= 302 && p.y >= 98 && p.y <= 302);
        }
        for (Object o : model) {
            assertFalse(o instanceof PolyLine || o instanceof PolyLinePoint);
        }
        // A single undo empties the scenery, so the whole placement is recorded as one edit.
        undo.undo();
        assertTrue(libraryObjects(model).isEmpty());
    }
}
