package valrarel.whisplacer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.concurrent.Callable;

import javax.swing.Action;

import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SimulatorStandIn;
import valrarel.whisplacer.fspreview.LibraryObjectTracker;
import valrarel.whisplacer.library.ChangeThumbnailAction;
import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.library.Thumbfactory;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.scenery.Scenery;
import valrarel.whisplacer.simconnect.AddObjectByKeyPress;
import valrarel.whisplacer.simconnect.ConnectAction;
import valrarel.whisplacer.simconnect.GoToUserPositionAction;
import valrarel.whisplacer.simconnect.LockToMapPositionAction;
import valrarel.whisplacer.simconnect.SimConnectStub;
import valrarel.whisplacer.simconnect.UserPosDraw;

/** The Simulator menu jobs against the simulator stand-in, started here on a free port. */
public class SimulatorJobsTest {
    /**
     * A new folder for each test, holding the fsx tree, the ini file, the screenshots and the
     * thumbnails, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * GUID of the only object listed in the container's sim.cfg; the simulator can create objects
     * of this GUID, and any other GUID has no container.
     */
    private static final GUID EXPORTED = new GUID("{11111111-2222-3333-4444-555555555555}");
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private SimulatorStandIn sim;
    private Config config;
    private SimConnectStub stub;
    /**
     * Written by the connection listener and read by waitFor's polling lambdas, which may run on
     * other threads; volatile makes each write visible to them.
     */
    private volatile boolean connected;

    @Before
    public void setUp() throws Exception {
        File fsx = tmp.newFolder("fsx");
        File container = new File(fsx, "SimObjects/Misc/WHISPLACER_SCENERY");
        container.mkdirs();
        PrintWriter pw = new PrintWriter(new File(container, "sim.cfg"));
        pw.println("[fltsim.0]\ntitle=SceneContainer " + EXPORTED.toOldRegistryString());
        pw.close();
        sim = new SimulatorStandIn(0, fsx, new File(tmp.getRoot(), "shots"), new PrintStream(console, true));
        sim.start();
        config = Config.buildConfig(new File(tmp.getRoot(), "whisplacer.ini").getPath());
        config.setBoolean("simconnect", "local", false);
        config.set("simconnect", "host", "localhost");
        config.setInteger("simconnect", "port", sim.getPort());
        config.setBoolean("interface", "autosave", false);
        config.set("files", "screens_dir", new File(tmp.getRoot(), "shots").getPath());
        config.set("files", "thumbnails", new File(tmp.getRoot(), "thumbs").getPath());
        // Also set as the global config, for the code under test that does not take a Config as an
        // argument.
        Config.setGlobalConfig(config);
        stub = new SimConnectStub(config);
    }

    @After
    public void tearDown() {
        stub.disconnect();
        sim.stop();
    }

    /**
     * Polls the condition every 20 ms and fails the test with the description once 10 seconds pass
     * without a true result; an exception thrown by the condition goes up to the test. For
     * example, a condition that turns true at 50 ms is seen on about the fourth check, near 60 ms.
     */
    private static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.call()) {
            // The deadline is checked only after a false result, so a condition that is already
            // true returns without sleeping.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Follows the connection as the program's listeners do; added after them, so they have run when it flips. */
    private void watchConnection() {
        stub.addPropertyChangeListener(e -> {
            // A null new value counts as disconnected, and any other value counts as connected.
            if (SimConnectStub.CONNECTED.equals(e.getPropertyName())) connected = e.getNewValue() != null;
        });
    }

    /**
     * Connects. The aircraft, set after what the program's listeners sent on connect (to 45 N 6 E, 1 m, heading 90),
     * comes back only once the stand-in has read all of it.
     */
    private void connect() throws Exception {
        watchConnection();
        stub.connect();
        // connect can return before the connection exists, hence the wait on the listener's flag.
        waitFor("connection", () -> connected);
        // Angles are given in radians and the altitude in metres, the units in which the stub's
        // position is read back.
        stub.setUserPosition(Math.toRadians(45), Math.toRadians(6), 1, Math.toRadians(90));
        waitFor("the stand-in to read the requests", () -> stub.getUserPosition().z == 1);
    }

    private boolean consoleHas(String text) {
        // Converts the whole buffer on each call.
        return console.toString().contains(text);
    }

    /** The Connect action connects to the simulator set in the config and disconnects; a simulator quit disconnects too. */
    @Test
    public void connectActionConnectsAndDisconnects() throws Exception {
        ConnectAction action = new ConnectAction(stub);
        watchConnection();
        // Saved before the first click, to check that the name changes while connected and returns
        // after each disconnect.
        Object connectName = action.getValue(Action.NAME);
        action.actionPerformed(null);
        waitFor("connection", () -> connected);
        assertTrue(stub.isConnected());
        assertTrue(consoleHas("Client Whisplacer connected"));
        assertNotEquals(connectName, action.getValue(Action.NAME));

        action.actionPerformed(null);
        // Checked without waiting: a disconnect through the action has taken effect by the time
        // actionPerformed returns, while a connect is awaited.
        assertFalse(stub.isConnected());
        assertEquals(connectName, action.getValue(Action.NAME));
        waitFor("the stand-in to see the disconnection", () -> consoleHas("Client disconnected"));

        // A third click connects again, so that a quit on the simulator's side can be checked.
        action.actionPerformed(null);
        waitFor("connection", () -> connected);
        sim.command("quit");
        waitFor("quit", () -> !connected);
        assertFalse(stub.isConnected());
        assertEquals(connectName, action.getValue(Action.NAME));
    }

    /**
     * After Connect the map goes to the aircraft where the simulator starts it (N0.002 E0.002, heading 45), drawn
     * there along its heading on the turned map; locked, the aircraft follows the map.
     */
    @Test
    public void userAircraftIsShownAndFollowsTheLockedMap() throws Exception {
        SceneryMapModel model = new SceneryMapModel();
        WorldMap map = new WorldMap(model);
        // A 200 by 200 map has its centre at pixel (100, 100), the point the red-pixel search
        // below measures from.
        map.setSize(200, 200);
        map.setRotation(Math.toRadians(270));
        // These objects are not kept: the test sees their work only through the map and the stub.
        new UserPosDraw(map, stub);
        new GoToUserPositionAction(stub, map);
        LockToMapPositionAction lock = new LockToMapPositionAction(stub, map);
        watchConnection();
        stub.connect();
        waitFor("the map to centre on the aircraft",
                () -> Math.abs(map.getCenterLatitude() - Math.toRadians(0.002)) < 1e-9
                        && Math.abs(map.getCenterLongitude() - Math.toRadians(0.002)) < 1e-9);
        // heading 45 on a map turned by 270: the arrow points up left, its tail lies down right of the centre
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Repaints until the arrow shows, adding up each red pixel's offset from the centre inside
        // a 31 by 31 square; both sums above 10 mean the red lies mostly right of and below the
        // centre. For example, a red pixel at (105, 108) adds 5 to right and 8 to down.
        waitFor("the aircraft drawn at the map centre along its heading", () -> {
            map.paint(img.getGraphics());
            int right = 0;
            int down = 0;
            for (int x = 85; x <= 115; x++)
                for (int y = 85; y <= 115; y++)
                    if (img.getRGB(x, y) == Color.red.getRGB()) {
                        right += x - 100;
                        down += y - 100;
                    }
            return right > 10 && down > 10;
        });

        // The aircraft is locked to the map first, then the map is moved to 46 N 7 E, and the
        // aircraft must follow to that point.
        lock.actionPerformed(null);
        map.setCenter(Math.toRadians(46), Math.toRadians(7));
        waitFor("the aircraft to follow the map", () -> Math.abs(stub.getUserPosition().x - Math.toRadians(46)) < 1e-9
                && Math.abs(stub.getUserPosition().y - Math.toRadians(7)) < 1e-9);
        // The locked aircraft is held at 5 m altitude, not at the 1 m that connect() sets.
        assertEquals(5, stub.getUserPosition().z, 1e-9);
    }

    /** The insert key pressed in the simulator adds a library object at the aircraft, with its heading. */
    @Test
    public void insertKeyAddsObjectAtTheAircraft() throws Exception {
        sim.command("pos 45 6");
        sim.command("hdg 90");
        SceneryMapModel model = new SceneryMapModel();
        WorldMap map = new WorldMap(model);
        LibraryObjectAddAction add = new LibraryObjectAddAction(map, model, new UndoManager(), null);
        FileManager files = new FileManager(null, config, model);
        new AddObjectByKeyPress(stub, config, add, files);
        // A new file is opened, so the model starts empty and a size of 1 means only the object
        // the key added.
        files.newFile();
        connect();
        sim.command("key o");
        waitFor("the object", () -> model.size() == 1);
        // Expected at the aircraft's place and heading as set by connect(): 45 N 6 E and heading
        // 90, all in radians.
        LibraryObject lo = (LibraryObject) model.get(0);
        assertEquals(Math.toRadians(45), lo.getLatitude(), 1e-9);
        assertEquals(Math.toRadians(6), lo.getLongitude(), 1e-9);
        assertEquals(Math.toRadians(90), lo.getHeading(), 1e-9);
    }

    /** The map's library objects are created, moved and removed in the simulator; one it has no container for is not retried. */
    @Test
    public void libraryObjectsPreview() throws Exception {
        SceneryMapModel model = new SceneryMapModel();
        model.setScenery(new Scenery());
        LibraryObject lo = new LibraryObject();
        lo.setObject(new LibraryElement(EXPORTED, "Hangar"));
        lo.setPosition(new Point2D(Math.toRadians(45), Math.toRadians(6)));
        LibraryObject other = new LibraryObject();
        LibraryElement notExported = new LibraryElement(new GUID("{99999999-2222-3333-4444-555555555555}"), "Tower");
        other.setObject(notExported);
        model.addObjects(new Object[] { lo, other });
        LibraryObjectTracker tracker = new LibraryObjectTracker(stub, model);
        connect();
        // Runs the tracker once while connected, which starts sending the model's objects to the
        // simulator.
        tracker.actionPerformed(null);
        // A positive container id means the simulator created lo; the element with no container
        // gets its inhibit-insert flag instead of another try.
        waitFor("the object creations", () -> lo.getContainerId() > 0 && notExported.isInhibitInsert());
        String title = "SceneContainer " + EXPORTED.toOldRegistryString();
        waitFor("the object in the simulator", () -> {
            sim.command("objects");
            return consoleHas("#" + lo.getContainerId() + " " + title + " lat 45.000000 lon 6.000000");
        });

        lo.setPosition(new Point2D(Math.toRadians(45.01), Math.toRadians(6.02)));
        // The new position reaches the simulator through the model's update notice.
        model.objectUpdated(lo);
        waitFor("the object to move", () -> {
            sim.command("objects");
            return consoleHas(title + " lat 45.010000 lon 6.020000");
        });

        // Kept before the removal, because the removal sets the object's id to -1, as asserted
        // below.
        int cid = lo.getContainerId();
        model.removeObject(lo);
        waitFor("the removal", () -> consoleHas("Removed #" + cid));
        assertEquals(-1, lo.getContainerId());
    }

    /** With the mode on, the simulator's screenshot key makes the newest screenshot the selected object's thumbnail. */
    @Test
    public void screenshotBecomesTheThumbnail() throws Exception {
        Library root = new Library(null, "root", null, null);
        LibraryElement le = new LibraryElement(EXPORTED, "Hangar");
        root.addObject(le);
        // Thumbfactory gets this library and the config, whose thumbnails folder is where the file
        // is expected below.
        Thumbfactory.initFactory(root, config);
        SceneryMapModel model = new SceneryMapModel();
        model.setScenery(new Scenery());
        LibraryObject lo = new LibraryObject();
        lo.setObject(le);
        model.addObject(lo);
        WorldMap map = new WorldMap(model);
        // The selected object's library element is the one whose thumbnail gets replaced.
        map.getSelectionModel().add(lo);
        ChangeThumbnailAction action = new ChangeThumbnailAction(root, map, stub);
        connect();
        action.setActivated(true);
        sim.command("shot");
        // The thumbnail is named after the element's GUID in registry form, plus .thumb.png.
        File thumb = new File(new File(tmp.getRoot(), "thumbs"), EXPORTED.toRegistryString() + ".thumb.png");
        BufferedImage[] img = { null };
        waitFor("the thumbnail", () -> {
            try {
                // A missing file makes ImageIO throw; a file it cannot yet decode may throw or
                // give null. Each case counts as not ready and the poll goes on.
                img[0] = javax.imageio.ImageIO.read(thumb);
            } catch (java.io.IOException notYetWhole) {
            }
            return img[0] != null;
        });
        // The thumbnail is stored at 128 by 96 pixels.
        assertEquals(128, img[0].getWidth());
        assertEquals(96, img[0].getHeight());
    }
}
