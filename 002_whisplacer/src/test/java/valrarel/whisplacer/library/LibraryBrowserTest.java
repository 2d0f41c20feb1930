/*
 * Checks three things on a library tree built in a temporary folder. First, the thumbnail factory
 * finds a thumbnail under the configured thumbnails folder by library name and GUID. Second, the
 * browser dialog returns the preselected object, or null when nothing was preselected. Third, a
 * BrowserListModel reports no rows once its library is cleared. The choose helper opens the modal
 * dialog from a later event, so the test thread stays free to poll for it and press OK.
 */
package valrarel.whisplacer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.find;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showingDialog;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The browser finds thumbnails by library path, returns the chosen object and follows its library (needs a display). */
public class LibraryBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thumbnailAndChoice() throws Exception {
        String g = "{E1BDAEB5-F352-633D-9ED2-D7277584E351}";
        // The thumbnail path is the thumbnails root, then the library name "buildings", then the
        // GUID followed by ".thumb.png"; the sample file is copied into that layout.
        File thumb = new File(tmp.getRoot(), "thumbs/buildings/" + g + ".thumb.png");
        thumb.getParentFile().mkdirs();
        Files.copy(new File("../stubs/workdir/thumbnails/buildings/" + g + ".thumb.png").toPath(), thumb.toPath());
        Config conf = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        // The thumbnails key points at the temporary copy, so the lookup below can succeed only
        // through this setting.
        conf.set("files", "thumbnails", new File(tmp.getRoot(), "thumbs").getPath());
        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        // The new library is created under the "FSX Default" sub-library of the root read from a
        // not yet saved library.db.
        Library lib = new Library(root.getSubLibrary("FSX Default"), "buildings", "b.bgl", "");
        lib.setSignificant(true);
        final LibraryElement hangar = new LibraryElement(new GUID(g), "hangar");
        lib.addObject(hangar);
        // The factory must be initialised with the root and the config before get3DThumbnailFor is
        // called.
        Thumbfactory.initFactory(root, conf);
        assertEquals(thumb.getPath(), Thumbfactory.get3DThumbnailFor(hangar, null).getLoadedFile().getPath());

        final LibraryBrowser browser = new LibraryBrowser(new LibraryManager(null, conf, root).getLibaryTreeModel());
        assertEquals(hangar, choose(browser, hangar, "OptionPane.okButtonText"));
        // a new dialog without preselection shows none, and OK then gives nothing
        assertNull(choose(browser, null, "OptionPane.okButtonText"));

        // the list follows its library: emptied, as File > New empties CurrentScenery, it shows nothing
        BrowserListModel shown = new BrowserListModel(lib);
        lib.clear();
        assertEquals(0, shown.getSize());
    }

    private static LibraryElement choose(final LibraryBrowser browser, final LibraryElement sel, String button) throws Exception {
        // One-element arrays let the lambda hand back its result and a finished flag, because
        // captured locals must be effectively final.
        final LibraryElement[] r = { null };
        final boolean[] done = { false };
        // invokeLater is used rather than invokeAndWait because openDialog returns only once the
        // dialog is closed; waiting for it here would block the test thread that has to click OK.
        SwingUtilities.invokeLater(() -> {
            r[0] = browser.openDialog(sel);
            done[0] = true;
        });
        Container d = waitFor(() -> showingDialog(Messages.get("LibraryBrowser.18")));
        SwingUtilities.invokeAndWait(() -> {
            // The list has a selection exactly when an object was preselected.
            assertTrue((sel == null) == find(d, JList.class, null).isSelectionEmpty());
            find(d, AbstractButton.class, UIManager.getString(button)).doClick();
        });
        // Polls until openDialog has returned, so r[0] holds its result.
        waitFor(() -> done[0] ? Boolean.TRUE : null);
        return r[0];
    }
}
