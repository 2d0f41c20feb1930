package valrarel.whisplacer.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import valrarel.whisplacer.FileManager;
import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.scenery.LibraryObject;

import java.io.File;
import java.io.FileWriter;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J17: the compatibility report of the current scenery's library objects. */
public class CompatObjectReportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsKnownObjectsWithTheirLibraryAndUnknownOnes() throws Exception {
        File ini = tmp.newFile("whisplacer.ini");
        FileWriter w = new FileWriter(ini);
        w.write("[interface]\nautosave=false\n");
        w.close();
        Library root = new Library(null, "Root", null, "");
        GUID known = new GUID("{11111111-2222-3333-4444-555555555555}");
        GUID unknown = new GUID("{66666666-7777-8888-9999-000000000000}");
        new Library(root, "Towers", "towers.bgl", "").addObject(new LibraryElement(known, "Red tower"));
        SceneryMapModel model = new SceneryMapModel();
        FileManager files = new FileManager(null, Config.buildConfig(ini.getPath()), model);
        CompatObjectReport report = new CompatObjectReport(root, files);
        assertFalse(report.isEnabled());

        files.getNewAction().actionPerformed(null);
        assertTrue(report.isEnabled());
        model.addObject(libraryObject(known));
        model.addObject(libraryObject(unknown));
        model.addObject(libraryObject(known));

        String[] lines = report.makeReport(files.getCurrentScenery()).split("\n");
        String knownLine = line(lines, known), unknownLine = line(lines, unknown);
        assertTrue(knownLine.contains("Red tower") && knownLine.contains("Root - Towers"));
        assertFalse(unknownLine.contains("Towers"));
    }

    private static LibraryObject libraryObject(GUID guid) {
        LibraryObject lo = new LibraryObject();
        lo.setName(guid);
        return lo;
    }

    /** The one report line that names guid. */
    private static String line(String[] lines, GUID guid) {
        String found = null;
        for (String l : lines) {
            if (l.contains(guid.toString())) {
                assertNull(found);
                found = l;
            }
        }
        assertNotNull(found);
        return found;
    }
}
