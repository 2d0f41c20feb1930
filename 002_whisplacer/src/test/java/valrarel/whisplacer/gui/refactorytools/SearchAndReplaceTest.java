/*
 * Checks the search-and-replace dialog. Two objects named A and one named B are added to a fresh
 * scenery. The dialog is then driven on the event thread to search for A and to enter C as the
 * replacement, and two of its buttons are pressed in turn. Afterwards both A objects carry C and
 * the B object is unchanged. Needs a display.
 */
package valrarel.whisplacer.gui.refactorytools;

import static org.junit.Assert.assertEquals;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.Scenery;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.find;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showingDialog;

/** Replace all gives every object of the searched GUID the new GUID (needs a display). */
public class SearchAndReplaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only A and B are given to objects; C appears only as the replacement text.
     */
    private static final GUID A = new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"),
            B = new GUID("{9552AEDC-24F6-0438-AFAE-E8315444F648}"),
            C = new GUID("{99A63D9C-D005-9632-961B-E48AEC76B974}");

    @Test
    public void replaceAllRenamesOnlyTheSearchedGuid() throws Exception {
        Config config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
        Config.setGlobalConfig(config);
        final SceneryMapModel model = new SceneryMapModel();
        model.setScenery(new Scenery());
        final WorldMap map = new WorldMap(model);
        map.setSize(800, 600);
        // Two objects share A, so a replace that stopped at the first match would leave a2
        // unchanged and fail.
        LibraryObject a1 = object(model, A), a2 = object(model, A), b = object(model, B);
        final SearchAndReplace sr = new SearchAndReplace(model, map, null, config, null, null);
        SwingUtilities.invokeAndWait(() -> {
            sr.actionPerformed(new ActionEvent(map, 0, null));
            // The dialog is found by its localized title, so the lookup follows the current
            // Messages bundle.
            Container dialog = showingDialog(Messages.get("SearchAndReplace.20"));
            JComboBox<?> search = find(dialog, JComboBox.class, null);
            // Selects the combo entry whose text equals A's registry string; if none matches, the
            // selection is left as the dialog set it.
            for (int i = 0; i < search.getItemCount(); i++)
                if (search.getItemAt(i).toString().equals(A.toRegistryString())) search.setSelectedIndex(i);
            // The first formatted text field in the dialog receives the new GUID in registry form.
            find(dialog, JFormattedTextField.class, null).setValue(C.toRegistryString());
            find(dialog, AbstractButton.class, Messages.get("SearchAndReplace.18")).doClick();
            find(dialog, AbstractButton.class, Messages.get("SearchAndReplace.19")).doClick();
        });
        assertEquals(C, a1.getName());
        assertEquals(C, a2.getName());
        assertEquals(B, b.getName());
    }

    /**
     * Creates an object with the given GUID as its name, adds it to the model and returns it, so
     * the assertions can read its name after the replace.
     */
    private static LibraryObject object(SceneryMapModel model, GUID g) {
        LibraryObject lo = new LibraryObject();
        lo.setName(g);
        model.addObject(lo);
        return lo;
    }
}
