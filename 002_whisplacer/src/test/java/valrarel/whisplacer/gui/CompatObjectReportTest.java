/*
 * Checks that the compatibility report action is disabled until a file is open. Once a file is
 * open, the report must list each library-object GUID in the scenery with its count, its library
 * and file version, and count an object carried by another object too. The report text is taken
 * from the first showing JTextArea and compared line by line, and then its window is disposed.
 */
package valrarel.whisplacer.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

import valrarel.whisplacer.FileManager;
import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.scenery.LibraryObject;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The compatibility report of the current scenery's library objects, attached ones included (needs a display). */
public class CompatObjectReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsEachGuidsCountAndLibraryAndHowManyAreUnknown() throws Exception {
        File ini = tmp.newFile("whisplacer.ini");
        FileWriter w = new FileWriter(ini);
        // Autosave is off for the FileManager built from this ini.
        w.write("[interface]\nautosave=false\n");
        w.close();
        Library root = new Library(null, "Root", null, "");
        GUID known = new GUID("{11111111-2222-3333-4444-555555555555}");
        GUID unknown = new GUID("{66666666-7777-8888-9999-000000000000}");
        LibraryElement tower = new LibraryElement(known, "Red tower");
        // The tower sits in Towers under Root, which the report shows as "Root - Towers".
        new Library(root, "Towers", "towers.bgl", "").addObject(tower);
        SceneryMapModel model = new SceneryMapModel();
        FileManager files = new FileManager(null, Config.buildConfig(ini.getPath()), model);
        final CompatObjectReport report = new CompatObjectReport(root, files);
        assertFalse(report.isEnabled());

        files.getNewAction().actionPerformed(null);
        assertTrue(report.isEnabled());
        model.addObject(libraryObject(known));
        // The carrier's GUID is not in the library but the object it carries is, so known counts
        // twice and unknown once: 2 different GUIDs, 1 of them unknown.
        LibraryObject carrier = libraryObject(unknown);
        carrier.setAttachedObject(libraryObject(known));
        model.addObject(carrier);

        // Clicked through a menu item on the event thread without waiting, since the report window
        // is looked for afterwards.
        SwingUtilities.invokeLater(() -> new JMenuItem(report).doClick());
        JTextArea text = waitFor(() -> showing(JTextArea.class));
        assertArrayEquals(new String[] { "2 different objects, 1 not in the library", "",
                known + "  x2  Red tower  (Root - Towers, " + tower.getFsVersion() + ")",
                unknown + "  x1  not in the library" }, text.getText().split("\n"));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(text).dispose());
    }

    /**
     * Only the name is set to the GUID, and the report's lines are keyed by it.
     */
    private static LibraryObject libraryObject(GUID guid) {
        LibraryObject lo = new LibraryObject();
        lo.setName(guid);
        return lo;
    }
}
