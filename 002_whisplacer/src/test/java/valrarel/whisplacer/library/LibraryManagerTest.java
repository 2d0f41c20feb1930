package valrarel.whisplacer.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.find;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showingDialog;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.jdesktop.swingx.JXTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Through the manager's menus: Import infos renames objects from .xml and .txt and sets the library's
 * description, shown at once; Add MDL objects fills the current scenery library, and Remove objects takes the
 * row selected in the sorted table (needs a display).
 */
public class LibraryManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importInfosThenAddMdl() throws Exception {
        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        Library lib = new Library(root.getSubLibrary("User"), "buildings", "buildings.bgl", "");
        GUID hangar = new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}");
        GUID house = new GUID("{9552AEDC-24F6-0438-AFAE-E8315444F648}");
        lib.addObject(new LibraryElement(hangar, "standin_hangar"));
        lib.addObject(new LibraryElement(house, "standin_house"));
        File xml = write("n.xml", "<objects><category name=\"Hangars\"><obj name=\"Big Hangar\" guid=\""
                + hangar.toRegistryString() + "\"/></category></objects>");
        File txt = write("n.txt", "# names\n" + house.toOldRegistryString() + " Barn \n");
        LibraryManager lm = new LibraryManager(null, Config.buildConfig(tmp.newFile("w.ini").getPath()), root);
        SwingUtilities.invokeLater(() -> new JMenuItem(lm).doClick());
        Container dialog = waitFor(() -> showingDialog(Messages.get("LibraryManager.28")));
        JTree tree = find(dialog, JTree.class, null);
        JXTable table = find(dialog, JXTable.class, null);
        JTextField description = (JTextField) find(dialog, JTextField.class, null).getParent().getComponent(3);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
            tree.setSelectionPath(tree.getNextMatch("buildings", 0, Position.Bias.Forward));
            table.toggleSortOrder(0); // by name, so that names shown before the import stay in their old order
        });

        choose(dialog, "LibraryManager.19", "LibraryManager.24", xml, txt);
        assertEquals("Hangars", description.getText());
        assertEquals("Barn", table.getValueAt(0, 0));
        assertEquals("Big Hangar", table.getValueAt(1, 0));
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(tree.getNextMatch("CurrentScenery", 0, Position.Bias.Forward)));
        assertEquals("Hangars", lib.getDescription()); // not the old text written back

        // Add MDL objects to the current scenery: a model of a new GUID, with its size and attach point
        LibraryExtract.main(new String[] { "-nogui", "../stubs/sim/Scenery/Global/scenery/buildings.bgl", tmp.getRoot().getPath() });
        File mdl = new File(tmp.getRoot(), hangar.toRegistryString() + ".mdl");
        File houseMdl = new File(tmp.getRoot(), house.toRegistryString() + ".mdl");
        for (File f : new File[] { mdl, houseMdl }) {
            byte[] b = Files.readAllBytes(f.toPath());
            b[35] ^= 1; // last GUID byte of MDLG
            Files.write(f.toPath(), b);
        }
        choose(dialog, "LibraryManager.25", "LibraryManager.26", houseMdl, mdl);
        waitFor(() -> table.getRowCount() == 2 ? table : null);
        assertEquals("standin_hangar", table.getValueAt(0, 0)); // sorted by name, added second
        assertEquals("40 x 12 x 30", table.getValueAt(0, 3));
        assertArrayEquals(new String[] { "attachpt_roof" }, (String[]) table.getValueAt(0, 4));
        // Remove objects takes the row selected in the sorted table
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        choose(dialog, "LibraryManager.25", "LibraryManager.27");
        assertEquals(1, table.getRowCount());
        assertEquals("standin_house", table.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    /** Clicks the menu item (keys of menu and item) and chooses the files, if any, in the file chooser it opens. */
    private static void choose(Container dialog, String menu, String item, File... files) throws Exception {
        JMenu m = find(dialog, JMenu.class, Messages.get(menu));
        SwingUtilities.invokeLater(find(m.getPopupMenu(), JMenuItem.class, Messages.get(item))::doClick);
        if (files.length == 0) {
            SwingUtilities.invokeAndWait(() -> { });
            return;
        }
        JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        waitFor(() -> chooser.isShowing() ? null : chooser);
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }
}
