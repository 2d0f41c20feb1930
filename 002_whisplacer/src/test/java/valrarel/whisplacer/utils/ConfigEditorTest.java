/*
 * Drives the ConfigEditor dialog as a user would. session() opens the editor on the event thread,
 * waits for its JOptionPane, applies an edit step to every nested component and then sets the
 * pane's value to choose OK or Cancel. The test runs Cancel and then OK on the same editor and
 * Config. A listener records each change as section.key=value, which shows what reached listeners.
 */
package valrarel.whisplacer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

/** Preferences, changed in the dialog and confirmed with OK, reach the config and its listeners; Cancel changes nothing. */
public class ConfigEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first; it adds every descendant of c but not c itself.
     */
    private static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container) {
                collect((Container) child, all);
            }
        }
    }

    /** Opens the dialog, runs edit on its components on the event thread, then presses the button. */
    private static Window session(final ConfigEditor editor, final Object button, final EditStep edit) throws Exception {
        // Queued with invokeLater so this thread goes on to wait for the pane instead of waiting
        // on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.actionPerformed(null);
            }
        });
        final JOptionPane pane = waitFor(() -> showing(JOptionPane.class));
        Window dialog = SwingUtilities.getWindowAncestor(pane);
        final List<Component> all = new ArrayList<Component>();
        collect(pane, all);
        // The edits and the button choice run in one event-thread task. Setting the pane's value
        // stands in for a button press, and the assert after it checks that this hid the dialog.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Component c : all) {
                    edit.on(c);
                }
                pane.setValue(button);
            }
        });
        assertFalse(dialog.isVisible());
        return dialog;
    }

    private interface EditStep {
        void on(Component c);
    }

    /**
     * Matches the checkbox by its label text from Messages, so the test follows whatever text that
     * key holds.
     */
    private static boolean isTipsBox(Component c) {
        return c instanceof JCheckBox && Messages.get("ConfigEditor.57").equals(((JCheckBox) c).getText());
    }

    /** OK applies the edits to the config and its listeners; Cancel drops them, and the next opening shows the stored values. */
    @Test(timeout = 10000)
    public void okAppliesTheValuesAndCancelKeepsTheStoredOnes() throws Exception {
        // The file does not exist, so the config starts with no values; the last assert checks
        // that OK does not create it.
        final File ini = new File(tmp.getRoot(), "whisplacer.ini");
        final Config config = Config.buildConfig(ini.getPath());
        final List<String> changes = new ArrayList<String>();
        config.addConfigChangeListener(new ConfigChangeListener() {
            public void configChange(ConfigChangeEvent e) {
                changes.add(e.getSection() + "." + e.getKey() + "=" + e.getNewValue());
            }
        });
        final ConfigEditor editor = new ConfigEditor(new JFrame(), config);
        // Clicks the tips box and cancels; no change event may follow.
        session(editor, JOptionPane.CANCEL_OPTION, c -> {
            if (isTipsBox(c)) {
                ((JCheckBox) c).doClick();
            }
        });
        assertTrue(changes.toString(), changes.isEmpty());
        assertTrue(config.getBoolean("interface", "tips_on_startup", true));

        final List<Boolean> shown = new ArrayList<Boolean>();
        // The tips box must show selected again, so Cancel's click was not kept. The combo whose
        // first item is a FormatType is switched to DECIMAL8.
        session(editor, JOptionPane.OK_OPTION, c -> {
            if (isTipsBox(c)) {
                shown.add(((JCheckBox) c).isSelected());
            } else if (c instanceof JComboBox && ((JComboBox) c).getItemAt(0) instanceof FormatLatLon.FormatType) {
                ((JComboBox) c).setSelectedItem(FormatLatLon.FormatType.DECIMAL8);
            }
        });
        assertEquals("[true]", shown.toString());
        assertTrue(changes.toString(), changes.contains("format.coordinates=DECIMAL8"));
        assertEquals("DECIMAL8", config.get("format", "coordinates", null));
        // With false as the default, this passes only if a stored value reads true, so OK wrote
        // the checkbox state.
        assertTrue(config.getBoolean("interface", "tips_on_startup", false));
        assertFalse("the config is written at exit, not on OK", ini.exists());
    }
}
