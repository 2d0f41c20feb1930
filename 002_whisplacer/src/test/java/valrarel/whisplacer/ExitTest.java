package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.Scenery;

/**
 * File/Exit on a modified scenery asks to save; "No" saves the config, exits, and the scenery is
 * written to autosave.xml. The exit ends with System.exit, so it runs in a child JVM (main below).
 */
public class ExitTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void exitSavesTheConfigAndAutosavesTheModifiedScenery() throws Exception {
        File dir = tmp.getRoot();
        String out = MainTest.run(dir, ExitTest.class.getName());
        assertTrue(out, out.contains("asked: " + Messages.getString("FileManager.27")));
        Config saved = Config.buildConfig(new File(dir, "whisplacer.ini").getPath());
        assertEquals("7,8,640,480", saved.get("interface", "geometry", null));
        Scenery autosaved = Scenery.readXML(new File(dir, "autosave.xml"));
        assertEquals(1, autosaved.getObjects().size());
        assertTrue(autosaved.getObjects().get(0) instanceof Beacon);
    }

    /** The child: a modified new scenery, then the Exit action, printing the question and answering "No". */
    public static void main(String[] args) throws Exception {
        final Config config = Config.buildConfig("whisplacer.ini");
        Config.setGlobalConfig(config);
        final SceneryMapModel model = new SceneryMapModel();
        final FileManager[] fm = new FileManager[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fm[0] = new FileManager(new JFrame(), config, model);
                fm[0].getNewAction().actionPerformed(null);
                model.addObjects(new Object[] { new Beacon() });
                config.set("interface", "geometry", "7,8,640,480");
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fm[0].getExitAction().actionPerformed(null);
            }
        });
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    System.out.println("asked: " + pane.getMessage());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pane.setValue(JOptionPane.NO_OPTION);
                        }
                    });
                }
            }
        }
        System.exit(3); // no save check came, or the exit did not follow
    }
}
