package valrarel.whisplacer.library;

import static org.junit.Assert.assertEquals;

import valrarel.whisplacer.fspreview.ImportBGLWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J14: Add BGL imports its models into a new library; Import infos renames them from .xml and .txt; Add MDL objects fills the current scenery library (needs a display). */
public class LibraryManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addBglThenImportNames() throws Exception {
        Library root = Library.readLibrary(new File(tmp.getRoot(), "library.db").getPath());
        Library user = root.getSubLibrary("User");
        new ImportBGLWorker(null, new File[] { new File("../stubs/sim/Scenery/Global/scenery/buildings.bgl") }, user).doWork();
        Library lib = user.getSubLibrary("buildings");
        assertEquals(3, lib.getContents().size());
        LibraryElement hangar = root.lookupObject(new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"));
        LibraryElement house = root.lookupObject(new GUID("{9552AEDC-24F6-0438-AFAE-E8315444F648}"));
        assertEquals(lib, hangar.getLibrary());
        assertEquals("standin_house", house.getName());

        File xml = write("n.xml", "<objects><category name=\"Hangars\"><obj name=\"Big Hangar\" guid=\""
                + hangar.getGUID().toRegistryString() + "\"/></category></objects>");
        File txt = write("n.txt", "# names\n" + house.getGUID().toOldRegistryString() + " Small House \n");
        LibraryManager lm = new LibraryManager(null, Config.buildConfig(tmp.newFile("w.ini").getPath()), root);
        importInfos(lm, "importInfosXML", xml);
        importInfos(lm, "importInfosTXT", txt);
        assertEquals("Big Hangar", hangar.getName());
        assertEquals("Hangars", lib.getDescription());
        assertEquals("Small House", house.getName());

        // Add MDL objects to the current scenery: a model of a new GUID, with its size and attach point
        File mdl = new File(tmp.getRoot(), "m.mdl");
        LibraryExtract.main(new String[] { "-nogui", "../stubs/sim/Scenery/Global/scenery/buildings.bgl", tmp.getRoot().getPath() });
        byte[] b = Files.readAllBytes(new File(tmp.getRoot(), hangar.getGUID().toRegistryString() + ".mdl").toPath());
        b[35] ^= 1; // last GUID byte of MDLG
        Files.write(mdl.toPath(), b);
        Library scenery = root.getCurrentSceneryLibrary();
        new MDLImportWorker(null, new File[] { mdl }, scenery, root).doWork();
        LibraryElement added = scenery.getContents().get(0);
        assertEquals("40 x 12 x 30", added.getBBoxString());
        assertEquals("attachpt_roof", added.getAttachPointNames()[0]);
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static void importInfos(LibraryManager lm, String method, File f) throws Exception {
        Method m = LibraryManager.class.getDeclaredMethod(method, FileInputStream.class);
        m.setAccessible(true);
        FileInputStream in = new FileInputStream(f);
        m.invoke(lm, in);
        in.close();
    }
}
