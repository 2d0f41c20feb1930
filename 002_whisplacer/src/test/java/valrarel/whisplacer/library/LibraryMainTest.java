/*
 * Saves a library.db that holds one object in a sub-library under "User", then runs Library.main
 * on it with standard output captured. It checks that the printed text contains the library names,
 * the BGL path, and the object's name followed by its GUID.
 */
package valrarel.whisplacer.library;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.dorlevik.GUID;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Library.main prints the tree of a saved library.db. */
public class LibraryMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsSavedTree() throws Exception {
        String db = new File(tmp.getRoot(), "library.db").getPath();
        Library root = Library.readLibrary(db);
        Library lib = new Library(root.getSubLibrary("User"), "hangars", "/x/hangars.bgl", "mine");
        lib.addObject(new LibraryElement(new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"), "Big Hangar"));
        root.save(db);
        // Standard output goes to an auto-flushing buffer and is restored in finally even if main
        // throws, so later tests print normally again.
        PrintStream old = System.out;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bo, true));
        try {
            Library.main(new String[] { db });
        } finally {
            System.setOut(old);
        }
        String s = bo.toString();
        assertTrue(s, s.contains("User") && s.contains("hangars") && s.contains("/x/hangars.bgl"));
        assertTrue(s, s.contains("Big Hangar {E1BDAEB5-F352-633D-9ED2-D7277584E351}"));
    }
}
