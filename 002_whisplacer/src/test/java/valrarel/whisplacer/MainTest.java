/*
 * Runs the program in child JVMs with this JVM's class path and checks their combined output. run
 * starts java with the given arguments in a folder, collects stdout and stderr together, and
 * requires the child to end within 8 seconds with exit value 0. The help and version test calls
 * Main directly. The other tests go through start, which prepares a working folder (a copy of the
 * ini, a library.db with one user entry, a background image setting and a local tile server) and
 * runs this class's main as the child. That child prints and closes every message dialog, starts
 * Main, samples the map's pixels, prints the menu titles and clicks the About item.
 */
package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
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
import valrarel.whisplacer.map.WorldMap;

import com.sun.net.httpserver.HttpServer;

import standin.TileServerStandIn;

/**
 * -h prints the usage and -v the versions, each then exits with 0 before any window opens.
 * A start from a ready working folder builds the main window with its menus, and a missing
 * simulator folder is reported; Options/About shows the versions. The starts run in a child
 * JVM (main below).
 */
public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Package-private so that ExitTest can run its own child through it.
     */
    static String run(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        // Uses the launcher of the running JVM, so the child runs on the same Java as the test.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        // args[0] is the child's main class, and the rest are passed to it.
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Merging stderr into stdout puts all output in one stream, and the working folder makes
        // relative paths such as whisplacer.ini resolve inside dir.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // The output is read to its end before waitFor, so the child cannot stall on a full pipe;
        // the 8 second wait therefore starts only once the child has closed its output.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        assertTrue("the child JVM did not end", p.waitFor(8, TimeUnit.SECONDS));
        // The output serves as the failure message, so a nonzero exit shows what the child
        // printed.
        assertEquals(out.toString(), 0, p.exitValue());
        return out.toString();
    }

    @Test(timeout = 20000)
    public void helpAndVersionPrintAndExit() throws Exception {
        // -h and -v exit before any window opens or any file is read, so the system temporary
        // folder serves as the working folder.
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
        // The titles are joined in order into one string, so both their order and their adjacency
        // in the output are checked.
        for (String k : new String[] { "22", "23", "74", "24", "26", "4" })
            menus += "menu: " + Messages.getString("Whisplacer." + k) + "\n";
        assertTrue(out, out.contains(menus));
        assertTrue(out, out.contains("dialog: Whisplacer " + Version.VERSION_STRING + "\ndorlevik "
                + org.dorlevik.Version.dorlevikBuildNumber() + "\nfsmdllib "
                + org.dorlevik.valrarel.mdl.Version.fsMDLlibBuildNumber() + "\njsimconnect 0.8"));
        // The About dialog is the only "dialog: " line expected; a startup error would print a
        // second one.
        assertTrue(out, out.indexOf("dialog: ") == out.lastIndexOf("dialog: ")); // no first-run error
        // The user's image at the map's start lies over the aerial photos, drawn around it
        assertTrue(out, out.contains("map: ff0000 photo\n"));
    }

    @Test(timeout = 30000)
    public void missingSimulatorFolderReportsItsError() throws Exception {
        String out = start(new File(tmp.getRoot(), "nosim").getPath());
        // The expected message is the text Whisplacer.75 directly followed by Whisplacer.76.
        assertTrue(out, out.contains("dialog: " + Messages.getString("Whisplacer.75") + Messages.getString("Whisplacer.76")));
    }

    /**
     * Runs the child in a copy of stubs/workdir's ini with fsx_dir set, a filled library.db, no tips, the tile
     * stand-in and a red background image around the map's start.
     */
    private String start(String fsxDir) throws Exception {
        File dir = tmp.getRoot(), ini = new File(dir, "whisplacer.ini");
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 8, 8);
        File png = new File(dir, "red.png");
        ImageIO.write(red, "png", png);
        new File(dir, "conf").mkdir();
        // The background image is drawn over a small square from lat -0.0005 to 0.0005 and lon
        // -0.0005 to 0.0005 around lat 0, lon 0.
        Files.write(new File(dir, "conf/backgroundImages.xml").toPath(), ("<Airports><Airport ident=\"X\" name=\"x\"><BackgroundImage path=\""
                + png.getPath() + "\"><Vertex lat=\"0.0005\" lon=\"-0.0005\"/><Vertex lat=\"-0.0005\" lon=\"0.0005\"/>"
                + "</BackgroundImage></Airport></Airports>").getBytes());
        // Port 0 lets the system pick a free port, which is read back for service_url.
        HttpServer tiles = TileServerStandIn.start(0);
        Files.copy(new File("../stubs/workdir/whisplacer.ini").toPath(), ini.toPath());
        new File(dir, "thumbnails").mkdir();
        Config conf = Config.buildConfig(ini.getPath());
        conf.set("files", "fsx_dir", fsxDir);
        conf.setBoolean("interface", "tips_on_startup", false);
        conf.set("background", "service_url", "http://127.0.0.1:" + tiles.getAddress().getPort() + "/tile?l=$l&q=$q&d=$d");
        conf.save();
        String db = new File(dir, "library.db").getPath();
        Library root = Library.readLibrary(db);
        // Adds a library "hangars" under User with one element, then saves library.db so the child
        // starts with a filled library.
        new Library(root.getSubLibrary("User"), "hangars", "/x/hangars.bgl", "mine")
                .addObject(new LibraryElement(new GUID("{E1BDAEB5-F352-633D-9ED2-D7277584E351}"), "Big Hangar"));
        root.save(db);
        try {
            return run(dir, MainTest.class.getName());
        } finally {
            tiles.stop(0);
        }
    }

    /** The child: prints and closes each message dialog, starts the program, prints its menus, clicks About. */
    public static void main(String[] args) throws Exception {
        // Checks for a showing option pane every 50 ms on the event thread, prints its message and
        // answers OK so startup can go on; any exception ends the thread.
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
        // As a daemon thread its endless loop does not keep the child JVM alive.
        closer.setDaemon(true);
        closer.start();
        // Main gets -nosplash, so startup goes straight to the main window.
        Main.main(new String[] { "-nosplash" });
        // the map: a point inside the background image, and whether one outside it shows a photo (not white)
        final BufferedImage shot = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        // Repaints at 800x400 until the pixel at (700,360) is no longer white, that is, until
        // tiles from the local server have been drawn there.
        MakeLibraryDBWizardTest.waitFor(() -> {
            WorldMap map = MakeLibraryDBWizardTest.showing(WorldMap.class);
            map.setSize(800, 400);
            map.paint(shot.getGraphics());
            return (shot.getRGB(700, 360) & 0xffffff) == 0xffffff ? null : map;
        });
        // Prints the pixel inside the background image and a word for the outer one. "photo" needs
        // all three channels below 128 there; pure white 0xffffff, for instance, would give
        // "none".
        System.out.printf("map: %06x %s%n", shot.getRGB(430, 230) & 0xffffff, (shot.getRGB(700, 360) & 0x808080) == 0 ? "photo" : "none");
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = MakeLibraryDBWizardTest.showing(JMenuBar.class);
            for (int i = 0; i < bar.getMenuCount(); i++)
                System.out.println("menu: " + bar.getMenu(i).getText());
            // The last menu's popup is searched for the button whose text is Whisplacer.16; the
            // dialog it opens is printed by the closer thread.
            MakeLibraryDBWizardTest.find(bar.getMenu(bar.getMenuCount() - 1).getPopupMenu(), AbstractButton.class,
                    Messages.getString("Whisplacer.16")).doClick();
        });
        // An explicit exit is needed because the open Swing windows would keep the child alive,
        // and run requires exit value 0.
        System.exit(0);
    }
}
