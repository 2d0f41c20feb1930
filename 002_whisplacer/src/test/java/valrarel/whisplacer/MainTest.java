package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.library.MakeLibraryDBWizardTest;

/**
 * J1: -h prints the usage and -v the versions, each then exits with 0 before any window opens.
 * J2: a start from a ready working folder builds the main window with its menus, and a missing
 * simulator folder is reported; J28: Options/About shows the versions. The starts run in a child
 * JVM (main below).
 */
public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        assertTrue("the child JVM did not end", p.waitFor(8, TimeUnit.SECONDS));
        assertEquals(out.toString(), 0, p.exitValue());
        return out.toString();
    }

    @Test(timeout = 20000)
    public void helpAndVersionPrintAndExit() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        String usage = run(dir, Main.class.getName(), "-h");
        assertTrue(usage, usage.startsWith("Usage: Whisplacer [opts] [file]"));
        assertTrue(usage, usage.contains("-plf") && usage.contains("-fr") && usage.contains("-v"));

        String versions = run(dir, Main.class.getName(), "-v");
        assertTrue(versions, versions.startsWith("Whisplacer " + Version.VERSION_STRING));
        assertTrue(versions, versions.contains("dorlevik " + org.dorlevik.Version.dorlevikBuildNumber()));
        assertTrue(versions, versions.contains("jsimconnect "));
        assertTrue(versions, versions.contains("fsmdllib " + org.dorlevik.valrarel.mdl.Version.fsMDLlibBuildNumber()));
    }

    @Test(timeout = 30000)
    public void startFromReadyFolderShowsMenusAndAboutVersions() throws Exception {
        String out = start(new File("../stubs/sim").getAbsolutePath());
        String menus = "";
        for (String k : new String[] { "22", "23", "74", "24", "26", "4" })
            menus += "menu: " + Messages.getString("Whisplacer." + k) + "\n";
        assertTrue(out, out.contains(menus));
        assertTrue(out, out.contains("dialog: Whisplacer " + Version.VERSION_STRING + "\ndorlevik "
                + org.dorlevik.Version.dorlevikBuildNumber() + "\nfsmdllib "
                + org.dorlevik.valrarel.mdl.Version.fsMDLlibBuildNumber() + "\njsimconnect 0.8"));
        assertTrue(out, out.indexOf("dialog: ") == out.lastIndexOf("dialog: ")); // no first-run error
    }

    @Test(timeout = 30000)
    public void missingSimulatorFolderReportsItsError() throws Exception {
        String out = start(new File(tmp.getRoot(), "nosim").getPath());
        assertTrue(out, out.contains("dialog: " + Messages.getString("Whisplacer.75") + Messages.getString("Whisplacer.76")));
    }

    /** Runs the child in a copy of stubs/workdir's ini with fsx_dir set, a filled library.db, no tips, no tiles. */
    private String start(String fsxDir) throws Exception {
        File dir = tmp.getRoot(), ini = new File(dir, "whisplacer.ini");
        Files.copy(new File("../stubs/workdir/whisplacer.ini").toPath(), ini.toPath());
        new File(dir, "thumbnails").mkdir();
        Config conf = Config.buildConfig(ini.getPath());
        conf.set("files", "fsx_dir", fsxDir);
        conf.setBoolean("interface", "tips_on_startup", false);
        conf.setBoolean("background", "enabled", false); // no tile downloads
        conf.save();
        String db = new File(dir, "library.db").getPath();
        Library root = Library.readLibrary(db);
        new Library(root.getSubLibrary("User"), "hangars", "/x/hangars.bgl", "mine")
                .addObject(new LibraryElement(new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"), "Big Hangar"));
        root.save(db);
        return run(dir, MainTest.class.getName());
    }

    /** The child: prints and closes each message dialog, starts the program, prints its menus, clicks About. */
    public static void main(String[] args) throws Exception {
        Thread closer = new Thread(() -> {
            for (;;) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        JOptionPane p = MakeLibraryDBWizardTest.showing(JOptionPane.class);
                        if (p != null) {
                            System.out.println("dialog: " + p.getMessage());
                            p.setValue(JOptionPane.OK_OPTION);
                        }
                    });
                    Thread.sleep(50);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        Main.main(new String[] { "-nosplash" });
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = MakeLibraryDBWizardTest.showing(JMenuBar.class);
            for (int i = 0; i < bar.getMenuCount(); i++)
                System.out.println("menu: " + bar.getMenu(i).getText());
            MakeLibraryDBWizardTest.find(bar.getMenu(bar.getMenuCount() - 1).getPopupMenu(), AbstractButton.class,
                    Messages.getString("Whisplacer.16")).doClick();
        });
        System.exit(0);
    }
}
