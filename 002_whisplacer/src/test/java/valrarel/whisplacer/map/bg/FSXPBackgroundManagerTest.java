/*
 * Writes a solid red PNG and a red JPEG whose name follows the L/X/Y tile pattern, adds both
 * through the manager's dialog and saves. It then parses conf/backgroundImages.xml with DTD
 * validation and checks the number of images and the vertex coordinates. Finally, a new manager on
 * a map centred inside the photo must draw red at the map centre and leave the top-left pixel
 * white. user.dir points to the temporary folder during the run and is restored in finally.
 */
package valrarel.whisplacer.map.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.WorldMap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dorlevik.conf.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.find;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.showing;
import static valrarel.whisplacer.library.MakeLibraryDBWizardTest.waitFor;

/** An image placed by its corners and an SBuilder tile are saved to conf/backgroundImages.xml, read back and drawn (needs a display). */
public class FSXPBackgroundManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The timeout bounds the repaint loop below, which otherwise keeps going until red appears.
     */
    @Test(timeout = 10000)
    public void addedImagesAreSavedValidReadBackAndDrawn() throws Exception {
        String oldDir = System.getProperty("user.dir");
        // The saved file is expected under conf in the temporary folder, so user.dir is pointed
        // there for the whole run.
        System.setProperty("user.dir", tmp.getRoot().getPath());
        try {
            Config config = Config.buildConfig(tmp.newFile("whisplacer.ini").getPath());
            BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
            Graphics g = red.getGraphics();
            g.setColor(Color.red);
            g.fillRect(0, 0, 20, 10);
            File png = new File(tmp.getRoot(), "photo.png");
            ImageIO.write(red, "png", png);
            File tile = new File(tmp.getRoot(), "L0X1Y0.jpg");
            ImageIO.write(red, "jpg", tile);

            // The manager is created without a map here; only its dialog is used to add and save
            // images.
            final FSXPBackgroundManager m = new FSXPBackgroundManager(null, config, null);
            // The action runs from a later event, so the test thread can keep polling while the
            // dialog is open.
            SwingUtilities.invokeLater(() -> m.actionPerformed(new ActionEvent(m, 0, null)));
            final FSXPBackgroundManager_Design ui = waitFor(() -> showing(FSXPBackgroundManager_Design.class));
            choose(ui.selectImageButton, png);
            SwingUtilities.invokeAndWait(() -> {
                // The fields take radians. The corners are 47.501/-122.301 and 47.4995/-122.299
                // degrees, a box 0.0015 degrees high and 0.002 degrees wide.
                ui.NWLatField.setValue(Math.toRadians(47.501));
                ui.NWLonField.setValue(Math.toRadians(-122.301));
                ui.SELatField.setValue(Math.toRadians(47.4995));
                ui.SELonField.setValue(Math.toRadians(-122.299));
                ui.addImageButton.doClick();
            });
            choose(ui.importSBTilesButton, tile);
            SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(ui), JButton.class, Messages.get("FSXPBackgroundManager.29")).doClick());

            // the file is valid against the DTD, the tile placed from its name (level 1, row 0, column 1)
            File saved = new File(tmp.getRoot(), "conf/backgroundImages.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The DTD is resolved from the classpath resource next to FSXPBackgroundManager, so
            // validation never fetches it from elsewhere.
            db.setEntityResolver((p, s) -> new InputSource(FSXPBackgroundManager.class.getResourceAsStream("background-images.dtd")));
            // Validity problems come to error(); rethrowing them makes the parse fail instead of
            // merely reporting them.
            db.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            Document doc = db.parse(saved);
            assertEquals(2, doc.getElementsByTagName("BackgroundImage").getLength());
            Element v = (Element) doc.getElementsByTagName("Vertex").item(0);
            // Coordinates are written back in degrees with eight decimals.
            assertEquals("47.50100000", v.getAttribute("lat"));
            assertEquals("-122.30100000", v.getAttribute("lon"));
            // Items 0 and 1 are the photo's corners, so items 2 and 3 belong to the tile;
            // longitudes 0 and 180 span the eastern half, column 1 at level 1.
            v = (Element) doc.getElementsByTagName("Vertex").item(2);
            assertEquals(85.0511, Double.parseDouble(v.getAttribute("lat")), 1e-4);
            assertEquals(0, Double.parseDouble(v.getAttribute("lon")), 1e-9);
            v = (Element) doc.getElementsByTagName("Vertex").item(3);
            assertEquals(180, Double.parseDouble(v.getAttribute("lon")), 1e-9);

            // a new manager reads the file back and draws the image behind the map
            WorldMap map = new WorldMap(new SceneryMapModel());
            map.setSize(100, 100);
            // The centre, 47.5 and -122.3 degrees given in radians, lies inside the photo's box.
            map.setCenter(Math.toRadians(47.5), Math.toRadians(-122.3));
            map.setScale(2e6);
            // The instance is not kept; reading the saved file and attaching to the map happen
            // through the constructor alone.
            new FSXPBackgroundManager(map, config, null);
            BufferedImage shot = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            // The image may arrive after the first paint, so the map is repainted every 20 ms
            // until the centre pixel is pure red; the mask drops the alpha byte.
            do {
                Thread.sleep(20);
                map.paint(shot.getGraphics());
            } while ((shot.getRGB(50, 50) & 0xffffff) != 0xff0000);
            assertTrue((shot.getRGB(5, 5) & 0xffffff) == 0xffffff);
        } finally {
            System.setProperty("user.dir", oldDir);
        }
    }

    /** Clicks the button (whose action opens a file chooser) and approves the file in the chooser. */
    private static void choose(final JButton button, final File f) throws Exception {
        SwingUtilities.invokeLater(() -> button.doClick());
        final JFileChooser fc = waitFor(() -> showing(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFiles(new File[] { f });
            fc.approveSelection();
        });
    }
}
