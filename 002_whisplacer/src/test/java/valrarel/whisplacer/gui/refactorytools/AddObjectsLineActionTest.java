/*
 * Tests the line tool. A library element is picked from a selected object, then three single
 * clicks and a double click on the map draw a three-point PolyLine. With vertex placement chosen,
 * the tool's dialog places one object at each point. The test checks the objects' positions, that
 * the line and its points are gone from the model, and that one undo removes all three objects.
 */
package valrarel.whisplacer.gui.refactorytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.Scenery;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.dorlevik.gui.undo.UndoManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A line drawn on the map gets library objects placed along it (needs a display). */
public class AddObjectsLineActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lineOfPointsGetsAnObjectAtEachVertexInOneUndoableEdit() throws Exception {
        Config config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        Config.setGlobalConfig(config);
        final SceneryMapModel model = new SceneryMapModel();
        model.setScenery(new Scenery());
        final WorldMap map = new WorldMap(model);
        map.setSize(800, 600);
        UndoManager undo = new UndoManager();
        final AddObjectsLineAction action = new AddObjectsLineAction(null, map, model, config, undo, null);
        // Tells the action that a file is open, with the model as the new value.
        action.propertyChange(new PropertyChangeEvent(this, "File", null, model));
        // selecting a placed object puts its library element in the list of objects to place
        LibraryObject sample = new LibraryObject();
        sample.setObject(new LibraryElement(new GUID("{11111111-2222-3333-4444-555555555555}"), "Tree"));
        map.getSelectionModel().add(sample);

        // All clicks are sent in one go on the event thread; the double click on the last point
        // ends the line without adding a fourth point, as the count of 3 below shows.
        SwingUtilities.invokeAndWait(() -> {
            action.actionPerformed(new ActionEvent(map, 0, null));
            click(map, 100, 100, 1);
            click(map, 300, 150, 1);
            click(map, 500, 400, 1);
            click(map, 500, 400, 2);
        });
        PolyLine line = null;
        // If there were several, the last PolyLine in the model would be kept.
        for (Object o : model) {
            if (o instanceof PolyLine) line = (PolyLine) o;
        }
        assertNotNull(line);
        assertEquals(3, line.getPoints().length);

        AddObjectsLineUI ui = null;
        // The tool's dialog is found among all windows by the type of its content pane.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane() instanceof AddObjectsLineUI) {
                ui = (AddObjectsLineUI) ((JDialog) w).getContentPane();
            }
        }
        // Vertex placement puts one object at each point of the line.
        ui.posVertexRB.setSelected(true);
        ui.okButton.doClick();

        List<LibraryObject> placed = libraryObjects(model);
        assertEquals(3, placed.size());
        for (int i = 0; i < 3; i++) {
            // Compared with zero tolerance: each object takes its point's x as latitude and y as
            // longitude, unchanged.
            assertEquals(line.getPoints()[i].x, placed.get(i).getLatitude(), 0);
            assertEquals(line.getPoints()[i].y, placed.get(i).getLongitude(), 0);
            assertFalse(placed.get(i).isInhibit());
        }
        for (Object o : model) {
            assertFalse(o instanceof PolyLine || o instanceof PolyLinePoint);
        }
        // A single undo removes all three objects, so they were added as one edit.
        undo.undo();
        assertTrue(libraryObjects(model).isEmpty());
    }

    /**
     * A left-button MOUSE_CLICKED event with the given click count; no press or release event is
     * sent.
     */
    static void click(WorldMap map, int x, int y, int count) {
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, count, false, MouseEvent.BUTTON1));
    }

    /**
     * Keeps the model's iteration order, which the loop above expects to match the order of the
     * line's points.
     */
    static List<LibraryObject> libraryObjects(SceneryMapModel model) {
        List<LibraryObject> list = new ArrayList<LibraryObject>();
        for (Object o : model) {
            if (o instanceof LibraryObject) list.add((LibraryObject) o);
        }
        return list;
    }
}
