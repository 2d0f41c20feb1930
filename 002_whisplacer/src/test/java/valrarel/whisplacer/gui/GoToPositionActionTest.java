/*
 * Drives an 800 by 600 WorldMap with real actions and made-up wheel events, then with the go to
 * position dialog, and finally checks a GridRenderer's level under a settings change. Each step
 * checks the scale, rotation or centre that the steps before it left, so the order of the steps
 * matters.
 */
package valrarel.whisplacer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.GridRenderer;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.map.ZoomInAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

/** The view is zoomed by the button and the wheel, turned by ctrl-wheel and moved by the go to position dialog; the grid level follows the settings (needs a display). */
public class GoToPositionActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 10000)
    public void zoomRotateAndGoToPositionMoveTheMap() throws Exception {
        Config config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        final WorldMap map = new WorldMap(new SceneryMapModel());
        map.setSize(800, 600);
        // The starting scale; each expected scale below is a multiple of it.
        double scale = map.getScale();

        new ZoomInAction(map).actionPerformed(null);
        // Zooming in multiplies the scale by 1.1.
        assertEquals(scale * 1.1, map.getScale(), 1e-6);
        wheel(map, 0, 1);
        // One wheel notch down multiplies the scale by 0.9, giving 0.99 times the start.
        assertEquals(scale * 1.1 * 0.9, map.getScale(), 1e-6);
        wheel(map, InputEvent.CTRL_DOWN_MASK, -2);
        // With ctrl held, a rotation of -2 turns the map by 20 degrees, 10 for each notch with the
        // sign reversed, and leaves the scale alone.
        assertEquals(Math.toRadians(20), map.getRotation(), 1e-9);
        assertEquals(scale * 1.1 * 0.9, map.getScale(), 1e-6);

        final GoToPositionAction action = new GoToPositionAction(map, config, null);
        // Opened without waiting; the first formatted field to show leads to the dialog's window.
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        Window dialog = SwingUtilities.getWindowAncestor(waitFor(() -> showing(JFormattedTextField.class)));
        final List<Component> fields = new ArrayList<Component>();
        final List<Component> buttons = new ArrayList<Component>();
        collect(dialog, fields, buttons);
        SwingUtilities.invokeAndWait(() -> {
            // Each text is committed, so the fields hold the typed coordinates before the first
            // button is clicked: the latitude in the first field, the longitude in the second.
            try {
                ((JFormattedTextField) fields.get(0)).setText("N47.5");
                ((JFormattedTextField) fields.get(1)).setText("W122.3");
                ((JFormattedTextField) fields.get(0)).commitEdit();
                ((JFormattedTextField) fields.get(1)).commitEdit();
            } catch (java.text.ParseException e) {
                throw new RuntimeException(e);
            }
            ((JButton) buttons.get(0)).doClick();
        });
        assertFalse(dialog.isShowing());
        assertEquals(Math.toRadians(47.5), map.getCenterLatitude(), 1e-9);
        // W122.3 is read as the negative longitude -122.3 degrees.
        assertEquals(Math.toRadians(-122.3), map.getCenterLongitude(), 1e-9);

        // a grid level chosen in the View menu, then a settings change (L, draw labels): the grid takes the automatic level of this view
        GridRenderer grid = new GridRenderer(map, config);
        grid.setAutoScale(false);
        grid.setCurrentQmid(9);
        config.setBoolean("render", "draw_labels", false);
        // Read right after the settings change; switching auto back on must give the same level,
        // which shows that the change already moved the grid to the automatic level.
        int level = grid.getCurrentQmid();
        grid.setAutoScale(true);
        assertEquals(grid.getCurrentQmid(), level);
    }

    private static void wheel(WorldMap map, int modifiers, int rotation) {
        // A wheel event at the map's centre (400, 300), scrolling one unit per notch; the last
        // argument is the notch count with its sign.
        map.dispatchEvent(new MouseWheelEvent(map, MouseWheelEvent.MOUSE_WHEEL, 0, modifiers, 400, 300, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
    }

    /**
     * Walks the tree depth first, so fields and buttons come in component order: the latitude
     * field before the longitude field, and first the button clicked above.
     */
    private static void collect(Container c, List<Component> fields, List<Component> buttons) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFormattedTextField) fields.add(child);
            if (child instanceof JButton) buttons.add(child);
            if (child instanceof Container) collect((Container) child, fields, buttons);
        }
    }
}
