/*
 * Tests library export and the maintenance dialog on a library built by importing a stub BGL file.
 * The first test marks the imported library for export with the maintenance panel's button. It
 * requests states for two objects and sets a flag on a third, then runs the export worker and
 * checks sim.cfg, one model file and the objects' flags afterwards. The second test opens the
 * maintenance window on the event thread and checks that ctrl-W closes it while the tree table has
 * the focus. Both use helpers from MakeLibraryDBWizardTest.
 */
package valrarel.whisplacer.fspreview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jdesktop.swingx.JXTreeTable;

import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.find;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showingDialog;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

/** Requested states set, Apply writes sim.cfg and the model folders under SimObjects/Misc/WHISPLACER_SCENERY (needs a display). */
public class ExportWorkerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void applyWritesRequestedStates() throws Exception {
        Config conf = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        // With fsx_dir at the temp root, the export writes under the temp root.
        conf.set("files", "fsx_dir", tmp.getRoot().getPath());
        Config.setGlobalConfig(conf);
        // The path is in an empty temp folder; the import below fills the library's User
        // sublibrary.
        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        // A relative path resolved against the working directory, so the test must run from the
        // module's folder.
        new ImportBGLWorker(null, new File[] { new File("../stubs/sim/Scenery/Global/scenery/buildings.bgl") },
                root.getSubLibrary("User")).doWork();
        // the library's row set to GUID with the panel's button, then two of its objects changed
        Library lib = root.getSubLibrary("User").getSubLibrary("buildings");
        LibraryMaintenancePanel panel = new LibraryMaintenancePanel(root, null);
        JXTreeTable table = find(panel, JXTreeTable.class, null);
        // Selects the buildings library's row by identity, because the button below acts on the
        // selected row.
        for (int i = 0; i < table.getRowCount(); i++)
            if (table.getPathForRow(i).getLastPathComponent() == lib) table.setRowSelectionInterval(i, i);
        find(panel, AbstractButton.class, Messages.get("LibraryMaintenancePanel.7")).doClick();
        // The hangar gets no state of its own: it is exported through the library-wide setting.
        LibraryElement hangar = root.lookupObject(new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"));
        LibraryElement house = element(root, "{9552AEDC-24F6-0438-AFAE-E8315444F648}", ExportState.NOT_EXPORTED);
        LibraryElement tower = element(root, "{99A63D9C-D005-9632-961B-E48AEC76B974}", ExportState.EXPORT_MODEL);
        // The house has NOT_EXPORTED requested; marking it exported here shows that the requested
        // state wins when the worker runs.
        house.setExported(true);
        new ExportWorker(root, null).doWork();

        File dir = new File(tmp.getRoot(), "SimObjects/Misc/WHISPLACER_SCENERY");
        String cfg = new String(Files.readAllBytes(new File(dir, "sim.cfg").toPath()), "UTF-8");
        String t = tower.getGUID().toOldRegistryString();
        // The whole sim.cfg is the assertion message, so a failure shows what was written.
        assertTrue(cfg, cfg.contains("visual_model_guid=" + hangar.getGUID()));
        assertTrue(cfg, cfg.contains("model=" + t));
        assertFalse(cfg, cfg.contains(house.getGUID().toOldRegistryString()));
        // The tower, requested as EXPORT_MODEL, gets a model folder named after its old-registry
        // GUID, with a non-empty .mdl file of the same name inside it.
        assertTrue(new File(dir, "model." + t + "/" + t + ".mdl").length() > 0);
        assertTrue(hangar.isExported() && tower.isExportedAsMdl());
        assertFalse(house.isExported());
    }

    @Test
    public void closeShortcutWorksWhileTheTableHasFocus() throws Exception {
        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        // Opened on the event thread without waiting; the dialog is then found by its title once
        // it shows.
        SwingUtilities.invokeLater(new LibraryMaintenanceAction(null, root)::openMaintenanceWindow);
        Container dialog = waitFor(() -> showingDialog(Messages.get("LibraryMaintenanceAction.2")));
        JXTreeTable table = find(dialog, JXTreeTable.class, null);
        // The key event is sent straight to the table, so the shortcut must work while the focus
        // is in the table; invokeAndWait makes sure it has been handled before isShowing is
        // checked.
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, KeyEvent.CHAR_UNDEFINED)));
        assertFalse(dialog.isShowing());
    }

    private static LibraryElement element(Library root, String guid, ExportState es) {
        LibraryElement le = root.lookupObject(new GUID(guid));
        le.setFutureExportState(es);
        return le;
    }
}
