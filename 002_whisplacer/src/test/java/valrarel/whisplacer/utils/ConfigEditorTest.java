package valrarel.whisplacer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/** J27: Preferences, changed in the dialog and confirmed with OK, reach whisplacer.ini and the listeners. */
public class ConfigEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container) {
                collect((Container) child, all);
            }
        }
    }

    @Test(timeout = 10000)
    public void okWritesTheIniFileAndNotifiesListeners() throws Exception {
        final File ini = new File(tmp.getRoot(), "whisplacer.ini");
        final Config config = Config.buildConfig(ini.getPath());
        final List<String> changes = new ArrayList<String>();
        config.addConfigChangeListener(new ConfigChangeListener() {
            public void configChange(ConfigChangeEvent e) {
                changes.add(e.getSection() + "." + e.getKey() + "=" + e.getNewValue());
            }
        });
        final ConfigEditor editor = new ConfigEditor(new JFrame(), config);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.actionPerformed(null);
            }
        });
        final JOptionPane pane = waitFor(() -> showing(JOptionPane.class));
        Window dialog = SwingUtilities.getWindowAncestor(pane);
        final List<Component> all = new ArrayList<Component>();
        collect(pane, all);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Component c : all) {
                    if (c instanceof JCheckBox && Messages.get("ConfigEditor.57").equals(((JCheckBox) c).getText())) {
                        ((JCheckBox) c).doClick();
                    } else if (c instanceof JComboBox && ((JComboBox) c).getItemAt(0) instanceof FormatLatLon.FormatType) {
                        ((JComboBox) c).setSelectedItem(FormatLatLon.FormatType.DECIMAL8);
                    }
                }
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        assertFalse(dialog.isVisible());
        assertTrue(changes.toString(), changes.contains("format.coordinates=DECIMAL8"));

        Config saved = Config.buildConfig(ini.getPath());
        assertNotNull(saved.get("interface", "tips_on_startup", null));
        assertFalse(saved.getBoolean("interface", "tips_on_startup", true));
        assertEquals("DECIMAL8", saved.get("format", "coordinates", null));
    }
}
