/*
 * Drives FileManager through its actions with the real file chooser and option pane, answering
 * them from the test thread while the actions run later on the event thread. Each test starts with
 * a fresh config in the temporary folder and autosave off. run takes a NEED_SAVE change to false
 * as the sign that a read or write has finished, and answer sets a value on whichever option pane
 * is showing. The tests cover the modified flag after New; saving and reopening XML; BGL with its
 * .bak backup; the mission format picked by its filter; and the save question asked before New and
 * before a recent file.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryExtract;
import valrarel.whisplacer.library.LibraryResolver;
import valrarel.whisplacer.library.MDLImportWorker;
import valrarel.whisplacer.scenery.Beacon;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.Scenery;

/** New, Open and recent files with the save check; Save As to each format, Save and the backup (needs a display). */
public class FileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so a test can change settings after start, as the recent-file test does with
     * files/recent_0.
     */
    private Config config;

    private FileManager start(SceneryMapModel model) throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, so start is meant to be called
        // once per test.
        config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        config.setBoolean("interface", "autosave", false);
        return new FileManager(null, config, model);
    }

    /** Runs the action, answers its file dialog with f (and the filter so described, if any), and waits for the write or read. */
    private static void run(final FileManager files, final Action action, final File f, final String filter) throws Exception {
        final boolean[] saved = { false };
        // A one-element array lets the lambda set the flag, and |= keeps it true once a change to
        // false has been seen, even if later events carry true.
        PropertyChangeListener written = e -> saved[0] |= FileManager.NEED_SAVE.equals(e.getPropertyName()) && e.getNewValue().equals(false);
        files.addPropertyChangeListener(written);
        // The action may show a modal dialog, so it must not run inside invokeAndWait or the test
        // thread could not answer it.
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        // A null f is for actions that show no chooser, such as Save on a scenery that already has
        // a file.
        if (f != null) {
            final JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
            SwingUtilities.invokeAndWait(() -> {
                // A null filter matches no description, so the chooser keeps its default filter.
                for (FileFilter ff : chooser.getChoosableFileFilters())
                    if (ff.getDescription().equals(filter)) chooser.setFileFilter(ff);
                chooser.setSelectedFile(f);
                chooser.approveSelection();
            });
        }
        // Returns only after the listener has seen NEED_SAVE become false.
        waitFor(() -> saved[0] ? Boolean.TRUE : null);
        files.removePropertyChangeListener(written);
    }

    /** Answers the save question with the option given. */
    private static void answer(Object option) throws Exception {
        final JOptionPane pane = waitFor(() -> showing(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
    }

    @Test
    public void newSceneryIsUnmodifiedEvenAfterAnother() throws Exception {
        SceneryMapModel model = new SceneryMapModel();
        FileManager files = start(model);
        // Calls newFile directly, so no save question comes up even though the model is already
        // set.
        files.newFile();
        assertFalse(files.needSave());
        model.addObject(new Beacon());
        assertTrue(files.needSave());
        // A second New after a change must reset the flag again, not carry the earlier
        // modification over.
        files.newFile();
        assertFalse(files.needSave());
        model.addObject(new Beacon());
        assertTrue(files.needSave());
    }

    @Test
    public void saveAsEachFormatKeepsModelsBesideAndTheChosenFormat() throws Exception {
        SceneryMapModel model = new SceneryMapModel();
        final FileManager files = start(model);
        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        files.addPropertyChangeListener(new LibraryResolver(model, root));
        files.getNewAction().actionPerformed(null);
        // a model written by LibraryExtract, added to the current scenery from its own file name
        File models = tmp.newFolder("models");
        String hangar = "{E1BDAEB5-F352-633D-9ED2-D7277584E351}";
        // Extracts the models of buildings.bgl into models without a window; the hangar comes out
        // under its GUID as the file name.
        LibraryExtract.main(new String[] { "-nogui", "../stubs/sim/Scenery/Global/scenery/buildings.bgl", models.getPath() });
        File mdl = new File(models, "hangar.mdl");
        // The rename gives the imported model a plain file name that the saved XML must cite as
        // sourceFile.
        assertTrue(new File(models, hangar + ".mdl").renameTo(mdl));
        // doWork runs the import on this thread, so the model is in the current scenery library
        // before the object is added.
        new MDLImportWorker(null, new File[] { mdl }, root.getCurrentSceneryLibrary(), root).doWork();
        LibraryObject lo = new LibraryObject();
        lo.setName(new GUID(hangar));
        model.addObject(lo);

        File dir = tmp.newFolder("out");
        File xml = new File(dir, "x.xml");
        run(files, files.getSaveAsAction(), xml, null);
        assertTrue(new String(Files.readAllBytes(xml.toPath())).contains("sourceFile=\"hangar.mdl\""));
        run(files, files.getOpenAction(), xml, null);
        // Reopening the saved XML must bring back the one model it references.
        assertEquals(1, files.getCurrentScenery().getModels().size());

        File bgl = new File(dir, "x.bgl");
        run(files, files.getSaveAsAction(), bgl, null);
        model.addObject(new Beacon());
        // Save shows no chooser because x.bgl is now the current file. Trace: the first BGL held
        // the library object only (1), the beacon makes 2, and this write keeps the previous file
        // as x.bgl.bak with 1.
        run(files, files.getSaveAction(), null, null);
        assertEquals(2, Scenery.readBGL(bgl).getObjects().size());
        assertEquals(1, Scenery.readBGL(new File(dir, "x.bgl.bak")).getObjects().size());

        File mission = new File(dir, "m.xml");
        model.addObject(new Beacon());
        // m.xml has the same extension as x.xml, so the mission format, seen as <SimBase.Document,
        // comes from the filter described by FileManager.11 and not from the name.
        run(files, files.getSaveAsAction(), mission, Messages.getString("FileManager.11"));
        assertTrue(new String(Files.readAllBytes(mission.toPath())).contains("<SimBase.Document"));
    }

    @Test
    public void newAndRecentFileAskBeforeDroppingChanges() throws Exception {
        SceneryMapModel model = new SceneryMapModel();
        final FileManager files = start(model);
        files.getNewAction().actionPerformed(null);
        model.addObject(new Beacon());
        // "Yes", then the save dialog canceled: the changes stay
        SwingUtilities.invokeLater(() -> files.getNewAction().actionPerformed(null));
        answer(JOptionPane.YES_OPTION);
        final JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        // The scenery is read on the event thread, after the queued action has finished there.
        SwingUtilities.invokeAndWait(() -> assertEquals(1, files.getCurrentScenery().getObjects().size()));
        assertTrue(files.needSave());
        File xml = new File(tmp.getRoot(), "a.xml");
        // Saving gives the scenery the file a.xml with 1 object and clears the modified flag.
        run(files, files.getSaveAsAction(), xml, null);
        // the file opened in an earlier session
        config.set("files", "recent_0", xml.getPath());
        model.addObject(new Beacon());

        SwingUtilities.invokeLater(() -> files.getLRUItems()[0].doClick());
        // Cancel must leave the modified scenery in place with its 2 objects.
        answer(JOptionPane.CANCEL_OPTION);
        SwingUtilities.invokeAndWait(() -> assertEquals(2, files.getCurrentScenery().getObjects().size()));
        SwingUtilities.invokeLater(() -> files.getLRUItems()[0].doClick());
        // "No" drops the changes and opens a.xml, which was saved with 1 object; opening it clears
        // the modified flag, which is what the wait below looks for.
        answer(JOptionPane.NO_OPTION);
        waitFor(() -> files.needSave() ? null : xml);
        assertEquals(1, files.getCurrentScenery().getObjects().size());
    }
}
