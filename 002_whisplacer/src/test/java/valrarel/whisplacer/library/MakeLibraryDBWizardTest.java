/*
 * Copies the sample simulator scenery into a temporary folder, points fsx_dir at it and starts a
 * child JVM running this class's main in that folder. The child drives the wizard and exits with 0
 * on success or 1 on any throwable. The parent then reads library.db back and checks the number of
 * entries, the order of sub-libraries, and one object's name, owner, attach point and bounding
 * box. The static helpers are shared with the other GUI tests: waitFor polls a probe on the event
 * thread, and the other helpers search showing windows and component trees.
 */
package valrarel.whisplacer.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Make Library DB wizard builds the library from the stand-in simulator folder and saves library.db. It
 * saves into the working directory, so it runs in a child JVM (main below) in a temporary folder (needs a display).
 */
public class MakeLibraryDBWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsLibraryFromSimulatorBgls() throws Exception {
        // The scenery files sit below the "sim" folder that fsx_dir names, in the same layout as
        // the sample folder.
        File scenery = new File(tmp.getRoot(), "sim/Scenery/Global/scenery");
        scenery.mkdirs();
        for (File f : new File("../stubs/sim/Scenery/Global/scenery").listFiles())
            Files.copy(f.toPath(), new File(scenery, f.getName()).toPath());
        Config conf = Config.buildConfig(new File(tmp.getRoot(), "whisplacer.ini").getPath());
        conf.set("files", "fsx_dir", new File(tmp.getRoot(), "sim").getPath());
        // The config is saved because the child reads whisplacer.ini from disk in its working
        // directory.
        conf.save();
        // The child uses the same java binary and classpath with this class as its main. Its
        // working directory is the temporary folder, so the relative names whisplacer.ini and
        // library.db resolve there, and inheritIO shows the child's output and stack traces.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), getClass().getName()).directory(tmp.getRoot()).inheritIO().start();
        // Exit code 0 means the child reached the end of main without a throwable.
        assertEquals(0, p.waitFor());

        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        assertEquals(7, root.getContentsMap().size());
        Library fsxDefault = root.getSubLibraries().get(0);
        assertEquals("buildings", fsxDefault.getSubLibraries().get(0).getName());
        assertEquals("FSXP_People", root.getSubLibraries().get(1).getSubLibraries().get(0).getName());
        LibraryElement hangar = root.lookupObject(new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"));
        assertEquals("standin_hangar", hangar.getName());
        // assertSame: the object refers to the very library instance in the tree, not to an equal
        // copy.
        assertSame(fsxDefault.getSubLibraries().get(0), hangar.getLibrary());
        assertArrayEquals(new String[] { "attachpt_roof" }, hangar.getAttachPointNames());
        assertEquals(12.0, hangar.getBboxMaxY(), 1e-6);
    }

    /** The child: the wizard on the library.db of the working directory, run without the export, then closed. */
    public static void main(String[] args) {
        // Any throwable prints its stack trace and exits with 1, which fails the parent's
        // exit-code check. System.exit ends the JVM even while Swing threads are still running.
        try {
            Config.setGlobalConfig(Config.buildConfig("whisplacer.ini"));
            MakeLibraryDBWizard wizard = new MakeLibraryDBWizard(null, Library.readLibrary("library.db"));
            SwingUtilities.invokeLater(wizard::showDialog);
            final Container dialog = waitFor(() -> showingDialog(Messages.get("MakeLibraryDBWizard.11")));
            SwingUtilities.invokeAndWait(() -> {
                // Clears the first check box found in the dialog before the first button is
                // pressed.
                find(dialog, JCheckBox.class, null).setSelected(false);
                find(dialog, AbstractButton.class, Messages.get("MakeLibraryDBWizard.9")).doClick();
            });
            // Polls until a button with the key-44 text has appeared, then presses the key-10
            // button.
            waitFor(() -> find(dialog, AbstractButton.class, Messages.get("MakeLibraryDBWizard.44")));
            SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, Messages.get("MakeLibraryDBWizard.10")).doClick());
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * A supplier that may throw checked exceptions, so probes can call code declaring Exception.
     */
    public interface Probe<T> {
        T get() throws Exception;
    }

    /** Polls until probe gives a non-null value, 30 s at most. */
    public static <T> T waitFor(Probe<T> probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            // A list collects the probe's result because the lambda cannot assign a local
            // variable.
            final List<T> r = new ArrayList<T>();
            // The probe runs on the event thread, so it reads Swing components from the thread
            // that updates them.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r.add(probe.get());
                } catch (Exception e) {
                    // Checked exceptions are wrapped, and invokeAndWait then reports them to the
                    // caller as an InvocationTargetException.
                    throw new RuntimeException(e);
                }
            });
            if (r.get(0) != null) return r.get(0);
            Thread.sleep(100);
        }
        // An AssertionError makes JUnit report the timeout as a test failure.
        throw new AssertionError("timed out");
    }

    /**
     * Returns the first showing JDialog whose title equals title exactly, or null if there is
     * none; title must not be null.
     */
    public static Container showingDialog(String title) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) return (Container) w;
        return null;
    }

    /** The first component of type c in a showing window. */
    public static <T extends Component> T showing(Class<T> c) {
        for (Window w : Window.getWindows()) {
            T t = w.isShowing() ? find(w, c, null) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** The first component of type c (with that text, for a button) under root. */
    public static <T extends Component> T find(Container root, Class<T> c, String text) {
        for (Component k : root.getComponents()) {
            if (c.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return c.cast(k);
            if (k instanceof Container) {
                T r = find((Container) k, c, text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
