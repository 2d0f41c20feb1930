package valrarel.whisplacer.library;

import valrarel.simconnect.NotificationPriority;
import valrarel.simconnect.SimConnect;
import valrarel.simconnect.recv.EventHandler;
import valrarel.simconnect.recv.RecvEvent;
import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.simconnect.ID;
import valrarel.whisplacer.simconnect.SimConnectStub;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;
import valrarel.whisplacer.utils.Platform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.dorlevik.file.FileUtils;
import org.dorlevik.gui.SwingWorker;

/**
 * Toggles a mode in which a new thumbnail is taken from flight simulator screenshots. Subscribes
 * for valrarel.simconnect events for CaptureScreenShot event. When received, associates the most
 * recent screenshot with the selected object.
 * <p>
 * Screenshot is obtained by subscribing to the "FS Screen Capture" KEY_CAPTURE_SCREENSHOT event.
 * 
 */
public class ChangeThumbnailAction extends DefaultAction implements EventHandler
{
  public static final String ACTIVATED_PROPERTY = "Activated";

  private SimConnectStub simConnectStub;
  private MapSelectionModel mapSelection;
  private boolean activated;
  private File shotsDir;
  private static Log log = Log.getLog();

  /**
   * Creates the action. Enabled only while the given SimConnectStub is connected.
   * 
   * @param l
   *          Library this action will work on.
   * @param map
   *          map whose selection this action will work on.
   * @param simco
   *          SimConnect stub providing screenshot events.
   */
  public ChangeThumbnailAction(Library l, WorldMap map, SimConnectStub simco)
  {
    super(Messages.get("ChangeThumbnailAction.2"), Messages.get("ChangeThumbnailAction.3"), null);
    this.simConnectStub = simco;
    this.mapSelection = map.getSelectionModel();

    // Stays disabled until the stub reports a connection.
    setEnabled(false);

    // Enabled only if simConnectStub connected
    simco.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        if ("Connected".equals(evt.getPropertyName())) {
          // A non-null new value means connected. Screenshot requests are registered on every
          // connection, before the action is enabled.
          if (evt.getNewValue() != null) {
            initRequests();
          }
          setEnabled(evt.getNewValue() != null);
        }
      }
    });

    // Load FSX images folder if any.
    shotsDir = Platform.getFSXImagesFolder();
  }

  /**
   * Subscribes to the SimConnect screenshot event and registers this object as its handler.
   */
  private void initRequests()
  {
    SimConnect sc = simConnectStub.getSimConnect();
    if (sc != null) {
      try {
        // Binds the simulator's CAPTURE_SCREENSHOT event to the client ID, then puts it in a group
        // with the highest notification priority.
        sc.mapClientEventToSimEvent(ID.EVENT_SCREENSHOT, "CAPTURE_SCREENSHOT");
        sc.addClientEventToNotificationGroup(ID.GROUP_SCREENSHOT, ID.EVENT_SCREENSHOT);
        sc.setNotificationGroupPriority(ID.GROUP_SCREENSHOT, NotificationPriority.HIGHEST);
        simConnectStub.getDispatcher().addEventHandler(this);
      } catch (IOException e) {
        log.log(Log.STATUS, "Screenshot event subscription failed: " + e.getLocalizedMessage());
      }
    }
  }

  /**
   * Screenshot button pressed in Flight simulator. Use most recent screenshot in FSX base folder as
   * thumbnail.
   * 
   * @see valrarel.simconnect.recv.EventHandler#handleEvent(valrarel.simconnect.SimConnect,
   *      valrarel.simconnect.recv.RecvEvent)
   */
  public void handleEvent(final valrarel.simconnect.SimConnect sender, final RecvEvent e)
  {
    // Screenshot events keep arriving after the subscription. They are ignored unless the mode is
    // active and exactly one library object is selected.
    if (ID.EVENT_SCREENSHOT.isEvent(e) && activated) {
      // Selection of single object activated ?
      if (mapSelection.size() == 1) {
        Object o = mapSelection.getFirst();
        if (o instanceof LibraryObject) {
          LibraryObject lo = (LibraryObject) o;
          final LibraryElement le = lo.getObject();
          if (le == null) {
            return;
          }
          log.log(Log.STATUS, MessageFormat.format(Messages.get("ChangeThumbnailAction.5"),
              le.getName()));

          // Change the thumbnail for the element in the background
          SwingWorker<Object> sw = new SwingWorker<Object>()
          {
            /**
             * Updates thumbs ; returns null if thumb update has succeeded, the exception (if any) or a
             * String message otherwise.
             * 
             * @see org.dorlevik.gui.SwingWorker#construct()
             */
            @Override
            public Object construct()
            {
              try {
                // Give FSX time to finish writing the screenshot
                Thread.sleep(1000);

                return updateThumbnailForObject(le);
              } catch (Throwable e) {
                // Any failure becomes the result rather than being thrown, so finished() can
                // report it like a message string.
                return e;
              }
            }

            /**
             * One thumb has been updated ; dialog user upon error.
             * 
             * @see org.dorlevik.gui.SwingWorker#finished()
             */
            @Override
            public void finished()
            {
              Object o = get();
              // A null result means success. Otherwise it is a Throwable or a message String. A
              // Throwable with no localized message falls back to its toString().
              if (o != null) {
                String msg = null;
                if (o instanceof Throwable) {
                  msg = ((Throwable) o).getLocalizedMessage();
                  ((Throwable) o).printStackTrace();
                }
                if ((msg == null) || ("".equals(msg))) {
                  msg = o.toString();
                }
                // Show exception dialog box
                JOptionPane.showMessageDialog(null, msg,
                    Messages.get("ChangeThumbnailAction.7"), JOptionPane.ERROR_MESSAGE);
              }
              else {
                ChangeThumbnailAction.log.log(Log.STATUS, MessageFormat.format(
                    Messages.get("ChangeThumbnailAction.8"), le.getName()));
              }
            }
          };
          sw.start();
        }
      }
    }
  }

  /**
   * Update thumbnail for given LibraryElement.
   * 
   * @param le
   *          LibraryElement representing the SceneryObject which will get a new thumbnail.
   * @return a message explaining the error, or null on success.
   */
  private String updateThumbnailForObject(final LibraryElement le) throws IOException
  {
    // Find the most recent shot
    File goodShot = null;
    // Starts at Long.MAX_VALUE so that any file inside the window can win.
    long tsDiff = Long.MAX_VALUE;
    long curTime = System.currentTimeMillis();
    File[] shots = shotsDir.listFiles();
    if (shots == null) {
      return MessageFormat.format(Messages.get("ChangeThumbnailAction.9"), shotsDir);
    }
    for (File shot : shots) {
      // The absolute difference also accepts files stamped slightly ahead of the clock. Only files
      // within 15 s qualify, and the closest one wins. A shot 3000 ms old beats one 9000 ms old,
      // and one 20000 ms old is never used.
      long shotDiff = Math.abs(shot.lastModified() - curTime);
      if ((shotDiff < tsDiff) && (shotDiff < 15000L)) {
        tsDiff = shotDiff;
        goodShot = shot;
      }
    }
    if (goodShot == null) {
      return Messages.get("ChangeThumbnailAction.10");
    }
    log.log(Log.DEBUG, "Using screenshot " + goodShot.getAbsolutePath());

    // Resize the screenshot into a temp file
    File tempResizeFile = null;
    try {
      tempResizeFile = File.createTempFile("whisplacer", "thumb.gif");
    } catch (IOException e) {
      return MessageFormat
          .format(Messages.get("ChangeThumbnailAction.14"), e.getLocalizedMessage());
    }
    try {
      // Thumbnails are 128 pixels wide, with the height following the screenshot's aspect ratio.
      resizeFileTo(le, goodShot, tempResizeFile, 128);
      // Get current icon for element
      Thumb t = Thumbfactory.get3DThumbnailFor(le, null);
      // Get current thumbnail directory
      String baseThumbPath = Thumbfactory.getCurrentThumbnailPath();
      // The thumbnail folder mirrors the chain of significant parent libraries under the base
      // thumbnail path.
      File thumbDir = makeThumbDir(baseThumbPath, le.getLibrary());
      thumbDir.mkdirs();
      File thumbFile = new File(thumbDir, le.getGUID().toRegistryString() + ".thumb.png");
      Log.DEBUG.log("Writing thumbnail image " + thumbFile);
      // Any previous thumbnail for this GUID is removed before the copy.
      if (thumbFile.exists()) {
        thumbFile.delete();
      }
      if (!FileUtils.copyFile(tempResizeFile, thumbFile)) {
        return MessageFormat.format(Messages.get("ChangeThumbnailAction.17"), tempResizeFile,
            thumbFile);
      }
      // Invalidate the thumbnail to reload it
      t.invalidate();
      return null;
    } finally {
      tempResizeFile.delete();
    }
  }

  /**
   * Scales an image file to the given width, keeping its aspect ratio, and writes it as PNG.
   * 
   * @param le
   *          LibraryElement being processed ; for user messages only
   * @param originFile
   *          File to resize
   * @param resize
   *          Resized File
   * @param w
   *          Width in pixels
   */
  private void resizeFileTo(final LibraryElement le, final File originFile, final File resize,
      final int w) throws IOException
  {
    BufferedImage image = ImageIO.read(originFile);
    int imageWidth = image.getWidth(null);
    int imageHeight = image.getHeight(null);
    // The height keeps the aspect ratio and is truncated to an int: 1920*1080 scaled to width 128
    // gives 128*1080/1920 = 72.
    int h = (int) (((double) imageHeight * w) / imageWidth);
    log.log(Log.DEBUG, "Scaling " + imageWidth + "*" + imageHeight + " to " + w + "*" + h);
    // The RGB image type has no alpha channel, so the written PNG is opaque.
    BufferedImage thumbImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics2D = thumbImage.createGraphics();
    graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    graphics2D.drawImage(image, 0, 0, w, h, null);
    FileOutputStream fos = new FileOutputStream(resize);
    try {
      ImageIO.write(thumbImage, "PNG", fos);
      fos.flush();
    } finally {
      fos.close();
    }
  }

  /**
   * Make a directory structure for given base directory with path of the given Library.
   * 
   * @param baseThumbDir
   *          Base directory for thumbnails.
   * @param l
   *          Library being processed
   * @return a File object representing the thumbnail directory of the Library.
   */
  private File makeThumbDir(final String baseThumbDir, final Library l)
  {
    // A Library adds its own name as a folder only if it is significant and has a parent. The
    // recursion ends at the first Library that fails either test. That Library maps to the base
    // folder, so for root > A > B the folder is base/A/B.
    if (l.isSignificant() && (l.getParentLibrary() != null)) {
      return new File(makeThumbDir(baseThumbDir, l.getParentLibrary()), l.getName());
    }
    // Root Library
    return new File(baseThumbDir);
  }

  /**
   * @param b
   *          new activation status.
   */
  public void setActivated(boolean b)
  {
    // The old value is kept so listeners receive both the old and the new state.
    boolean oldValue = activated;
    activated = b;
    firePropertyChange(ACTIVATED_PROPERTY, oldValue, activated);
  }

  /**
   * Toggles the screenshot capture mode and informs the user.
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    // Toggle the activation status
    setActivated(!activated);

    // Activated ; notify user.
    if (activated) {
      // Missing FSX images directory ? Show a dialog
      if (shotsDir == null) {
        // Without a screenshot folder the mode is switched back off, which fires a second change
        // event.
        setActivated(false);
        String msg = Messages.get("ChangeThumbnailAction.23");
        JOptionPane.showMessageDialog(null, msg, Messages.get("ChangeThumbnailAction.24"),
            JOptionPane.ERROR_MESSAGE);
      }
      else {
        String msg = Messages.get("ChangeThumbnailAction.25")
            + Messages.get("ChangeThumbnailAction.26") + Messages.get("ChangeThumbnailAction.27")
            + Messages.get("ChangeThumbnailAction.28");
        JOptionPane.showMessageDialog(null, msg, Messages.get("ChangeThumbnailAction.29"),
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }
}
