/*
 * Runs the extractor in command-line mode on a sample BGL into an empty temporary folder. It
 * checks that three files were written, one of them named by the hangar GUID with the .mdl
 * extension, and that this model parses and carries the name "standin_hangar".
 */
package valrarel.whisplacer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLFactory;
import org.dorlevik.valrarel.mdl.data.ModelUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LibraryExtract -nogui writes each model of a BGL as a .mdl named by its GUID. */
public class LibraryExtractTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void noGuiExtractsEveryModel() throws Exception {
        File out = tmp.getRoot();
        LibraryExtract.main(new String[] { "-nogui", "../stubs/sim/Scenery/Global/scenery/buildings.bgl", out.getPath() });
        // The folder starts empty, so the count is the number of files the extractor wrote.
        assertEquals(3, out.list().length);
        File hangar = new File(out, "{E1BDAEB5-F352-633D-9ED2-D7277584E351}.mdl");
        assertTrue(hangar.exists());
        assertEquals("standin_hangar", ModelUtils.getModelName(new MDL(MDLFactory.getBasicFactory(), hangar)));
    }
}
