/*
 * Tests the Edit action that opens a properties dialog for the selected map object. setUp writes
 * an ini that turns off the 3D building preview, builds an empty scenery in a model and map, and
 * passes the adapter a File property change. Each dialog is answered from a helper thread that is
 * started before the action runs. It waits for the dialog to show, sets the beacon type and
 * presses one button, and the action returns once the dialog closes. With the EditDialog.2 button
 * the beacon and the model stay untouched; with EditDialog.1 the type is stored and the model
 * reports the change.
 */
package valrarel.whisplacer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.map.MapModelEvent;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.scenery.UnknownSceneryElement;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.dorlevik.conf.Config;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Edit menu's action opens the dialog of the selected object's type (needs a display). */
public class EditObjectPropertiesAdapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SceneryMapModel model;
    private WorldMap map;
    private EditObjectPropertiesAdapter adapter;

    @Before
    public void setUp() throws Exception {
        File ini = tmp.newFile("whisplacer.ini");
        FileWriter w = new FileWriter(ini);
        // no OpenGL here: the building editor would say so in a message box
        w.write("[render]\ngenericbuilding_3dpreview=false\n");
        w.close();
        Config.setGlobalConfig(Config.buildConfig(ini.getPath()));
        model = new SceneryMapModel();
        Scenery scenery = new Scenery();
        model.setScenery(scenery);
        map = new WorldMap(model);
        adapter = new EditObjectPropertiesAdapter(map, new Library(null, "Root", null, ""), null);
        // Disabled before any File event has reached the adapter.
        assertFalse(adapter.getEditAction().isEnabled());
        // Tells the adapter that a file is open with this scenery.
        adapter.propertyChange(new PropertyChangeEvent(this, "File", null, scenery));
    }

    @Test
    public void okSavesTheDialogIntoTheObjectAndTellsTheModel() throws Exception {
        Beacon beacon = new Beacon();
        model.addObject(beacon);
        map.getSelectionModel().add(beacon);
        final List<MapModelEvent> events = new ArrayList<MapModelEvent>();
        // Records every model event from here on, so the first exchange can be checked for sending
        // none.
        model.addModelListener(e -> events.add(e));

        // dialogFor returns the dialog the action will show for this beacon, so answer can wait
        // for it before the action opens it.
        answer((BeaconEditDialog) adapter.dialogFor(beacon), "EditDialog.2");
        adapter.getEditAction().actionPerformed(null);
        assertEquals(Beacon.BeaconType.CIVILIAN, beacon.getType());
        // A new Beacon is CIVILIAN, and this button keeps that type and sends no model event.
        assertTrue(events.isEmpty());

        answer((BeaconEditDialog) adapter.dialogFor(beacon), "EditDialog.1");
        adapter.getEditAction().actionPerformed(null);
        assertEquals(Beacon.BeaconType.MILITARY, beacon.getType());
        // Only the last event is checked, as other events may come before it.
        assertEquals(MapModelEvent.EventType.OBJECT_CHANGED, events.get(events.size() - 1).getType());
        assertSame(beacon, events.get(events.size() - 1).getObject());

        // an unknown record (kept from a BGL) has no editor: Edit leaves it alone
        map.getSelectionModel().clear();
        map.getSelectionModel().add(new UnknownSceneryElement());
        // No assertion: this call only has to return, with no editor to open for this element.
        adapter.getEditAction().actionPerformed(null);
    }

    /** Once the dialog shows, sets the beacon type to MILITARY and presses the button of that key. */
    private static void answer(final EditDialog<?> dialog, final String buttonKey) {
        // Runs off the event thread and polls every 20 ms until the dialog shows, then changes the
        // dialog on the event thread with invokeAndWait.
        new Thread(() -> {
            try {
                while (!dialog.jd.isShowing()) {
                    Thread.sleep(20);
                }
                SwingUtilities.invokeAndWait(() -> {
                    for (Component c : all(dialog.jd.getContentPane(), new ArrayList<Component>())) {
                        // Only a combo box whose current item is a beacon type is changed, which
                        // singles out the type box among all the combo boxes.
                        if (c instanceof JComboBox && ((JComboBox<?>) c).getSelectedItem() instanceof Beacon.BeaconType) {
                            ((JComboBox<?>) c).setSelectedItem(Beacon.BeaconType.MILITARY);
                        }
                    }
                    for (Component c : all(dialog.jd.getContentPane(), new ArrayList<Component>())) {
                        // Buttons are matched by their text through the same Messages key, so the
                        // match holds in any language.
                        if (c instanceof AbstractButton && Messages.get(buttonKey).equals(((AbstractButton) c).getText())) {
                            ((AbstractButton) c).doClick();
                        }
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /**
     * Lists every descendant depth first, each child before its own children; the container itself
     * is not added.
     */
    private static List<Component> all(Container c, List<Component> out) {
        for (Component child : c.getComponents()) {
            out.add(child);
            if (child instanceof Container) all((Container) child, out);
        }
        return out;
    }
}
