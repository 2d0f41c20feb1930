/*
 * Checks the manual compile action end to end. A shell script copies the XML file it is handed to
 * given.xml and then execs ../stubs/bglcomp.sh with the same argument, and the files/bglcomp
 * setting points at that script. A new scenery holding one library object is compiled into
 * out.bgl, chosen in the action's file chooser on the event thread. The test then requires that
 * the copied XML names the object's GUID in registry form and that out.bgl reads back as a BGL
 * with no entries, and finally closes the process window the compile left open.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.scenery.LibraryObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.dorlevik.gui.ProcessExecutorPanel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compile with BGLComp hands the scenery's XML to the compiler of files.bglcomp (a script keeping a copy of
 * it, then running the stubs/ stand-in) and puts its BGL in place (needs a display).
 */
public class CompileWithBGLCompTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compilesCurrentSceneryIntoChosenFile() throws Exception {
        Config conf = Config.buildConfig(new File(tmp.getRoot(), "whisplacer.ini").getPath());
        File script = new File(tmp.getRoot(), "bglcomp.sh"), given = new File(tmp.getRoot(), "given.xml");
        // The copy must come before exec, because exec replaces the shell and nothing after it
        // would run; single quotes keep a temporary folder path with spaces as one argument.
        Files.write(script.toPath(), ("#!/bin/sh\ncp \"$1\" '" + given + "'\nexec '"
                + new File("../stubs/bglcomp.sh").getAbsolutePath() + "' \"$1\"\n").getBytes());
        // The script's path is set as the compiler, so it needs execute permission to be started
        // as a program.
        script.setExecutable(true);
        conf.set("files", "bglcomp", script.getPath());
        conf.set("interface", "autosave", "false");
        SceneryMapModel model = new SceneryMapModel();
        final FileManager files = new FileManager(null, conf, model);
        // New gives the manager a current scenery, and the object is added only after it so that
        // it belongs to the scenery that gets compiled.
        files.getNewAction().actionPerformed(null);
        LibraryObject lo = new LibraryObject();
        GUID guid = new GUID("{11111111-2222-3333-4444-555555555555}");
        lo.setName(guid);
        model.addObject(lo);
        final File dest = new File(tmp.getRoot(), "out.bgl");

        // invokeLater rather than invokeAndWait, because the action shows a modal chooser that
        // blocks the event thread until it is answered, and only the test thread can answer it.
        SwingUtilities.invokeLater(() -> files.getManualCompileAction().actionPerformed(null));
        final JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(dest);
            chooser.approveSelection();
        });
        // Returns once the compiler has written dest.
        waitFor(() -> dest.exists() ? dest : null);
        String xml = new String(Files.readAllBytes(given.toPath()), "UTF-8");
        // The whole XML serves as the failure message, so a miss shows what the compiler was
        // given.
        assertTrue(xml, xml.contains("<LibraryObject name=\"" + guid.toRegistryString() + "\""));
        assertEquals(0, Library.readBGLFile(ByteBuffer.wrap(Files.readAllBytes(dest.toPath()))).size());
        // Disposing the window that holds the ProcessExecutorPanel stops it from outliving the
        // test.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(showing(ProcessExecutorPanel.class)).dispose());
    }
}
