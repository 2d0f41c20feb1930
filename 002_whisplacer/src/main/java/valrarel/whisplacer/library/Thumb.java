/*
 * Finds and loads the thumbnail image for one library element, using a file named after the
 * element's GUID and type. The search runs under a base directory whose subfolders mirror the
 * chain of significant libraries, and a shared default image is the fallback. invalidate does the
 * search and starts the load; checkFile repeats it when no file was found or the found file's
 * modification time has changed. As an ImageObserver, imageUpdate records when width and height
 * become known. Once loading ends, it schedules a repaint of the component given to
 * setUpdateComponent.
 */
package valrarel.whisplacer.library;

import valrarel.whisplacer.utils.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class Thumb implements ImageObserver {
    public static final String CONFIG_SECTION = "files",
        CONFIG_KEY = "thumbnails";
    
    private static Log log = Log.getLog();
    /**
     * Loaded once on first use and shared by every instance; isDefault compares against it by
     * identity.
     */
    private static Image defImg;

    private Image img; // Loaded image.
    private final LibraryElement le;
    private final String baseThumbPath;
    private boolean wAvail, hAvail, finished;
    private File loadedFile;
    /**
     * Modification time of loadedFile taken when it was found; checkFile compares the file's
     * current time against it.
     */
    private long loadedTime = 0;
    private JComponent updateComponent;
    private final String type;

    Thumb(String baseThumbPath, LibraryElement le, String type) {
        this.baseThumbPath = baseThumbPath;
        this.type = type;
        this.le = le;
        // The search runs in the constructor, so a new Thumb already holds either a found image or
        // the default.
        invalidate();
    }

    /**
     * Загружает изображение по умолчанию.  
     */
    public static Image getDefaultThumbnail() {

        // Loaded from the classpath on first request; a missing resource is only reported at debug
        // level.
        if (defImg == null) {
            URL defImgUrl =
                Thumb.class.getResource("/valrarel/whisplacer/library/notfound.gif");
            defImg = Toolkit.getDefaultToolkit().getImage(defImgUrl);
            if ((defImg == null) || (defImgUrl == null))
                Log.DEBUG.log("Cannot load default image '" + defImgUrl + "'");
        }
        return defImg;
    }

    public Image getImg() {
        return img;
    }

    public boolean isDefault() {
        return ((img == null) || (img == defImg));
    }

    /**
     * Joins the names of a library and its ancestors into a relative folder, stopping at the root
     * (no parent) or at the first library that is not significant. That library contributes
     * nothing and cuts off everything above it. Example: root R, significant A, significant child
     * B gives A/B/; if A is not significant, B gives just B/.
     */
    private String makePath(Library l) {
        if (l.getParentLibrary() == null || !l.isSignificant())
            return "";
        return makePath(l.getParentLibrary()) + l.getName() + File.separator;
    }

    /**
     * Создание ссылки на файл миниатюры для текущего объекта. 
     * Функция создает ссылку на изображение миниатюры для объекта.
     * Поиск изображения начинается от текущей папки объекта и
     * расширяется наверх до родительской. 
     */
    void invalidate() {
        img = null;
        // The file searched for is the GUID registry string, a dot and the type, followed by an
        // image extension.
        final String fileName = le.getGUID().toRegistryString() + "." + type;
        File goodImg = null;
        Library currentLib = le.getLibrary();
        // Starts at the element's own library and walks up through the parents until a match is
        // found; in each existing folder, png is tried before gif, then jpg.
        while (goodImg == null && currentLib != null) {
            final String path = makePath(currentLib);
            final File fDir = new File(baseThumbPath, path);
            String debugSearchString =
                "Searching " + le.getGUID() + " in " + fDir;
            // A folder that does not exist is skipped, and the search moves to the parent library.
            if (!fDir.exists()) {
                currentLib = currentLib.getParentLibrary();
                debugSearchString += " ... dir not found";
                log.log(Log.DEBUG_THUMB_SEARCH, debugSearchString);
                continue;
            }
            File fThumb = new File(fDir, fileName + ".png");
            if (fThumb.exists()) {
                goodImg = fThumb;
                debugSearchString += " ... found (png) !!";
                log.log(Log.DEBUG_THUMB_SEARCH, debugSearchString);
                break;
            }
            fThumb = new File(fDir, fileName + ".gif");
            if (fThumb.exists()) {
                goodImg = fThumb;
                debugSearchString += " ... found (gif) !!";
                log.log(Log.DEBUG_THUMB_SEARCH, debugSearchString);
                break;
            }
            fThumb = new File(fDir, fileName + ".jpg");
            if (fThumb.exists()) {
                goodImg = fThumb;
                debugSearchString += " ... found (jpg) !!";
                log.log(Log.DEBUG_THUMB_SEARCH, debugSearchString);
                break;
            }
            debugSearchString += " ... not found";
            log.log(Log.DEBUG_THUMB_SEARCH, debugSearchString);
            currentLib = currentLib.getParentLibrary();
        }
        // Stays null when nothing matched, which makes checkFile repeat the search on every call.
        loadedFile = goodImg;

        if (goodImg == null) {
            img = getDefaultThumbnail();
        } else {
            loadedTime = goodImg.lastModified();
            // Toolkit.createImage returns before the file is decoded; pixel data arrives later
            // through image observers.
            img = Toolkit.getDefaultToolkit().createImage(goodImg.
                getAbsolutePath());
            if (img == null) {
                img = getDefaultThumbnail();
            }
        }
    }

    boolean sizeAvailable() {
        return wAvail && hAvail;
    }

    boolean isFinished() {
        return finished;
    }

    File getLoadedFile() {
        return loadedFile;
    }

    /**
     * Turns infoflags into a comma-separated list of the set bits for debug output.
     */
    private String flags(int flags) {
        String result = "";
        if ((flags & ABORT) != 0)
            result += "abort,";
        if ((flags & ALLBITS) != 0)
            result += "allbits,";
        if ((flags & ERROR) != 0)
            result += "error,";
        if ((flags & FRAMEBITS) != 0)
            result += "framebits,";
        if ((flags & HEIGHT) != 0)
            result += "wid,";
        if ((flags & WIDTH) != 0)
            result += "hei,";
        if ((flags & SOMEBITS) != 0)
            result += "somebits,";
        if ((flags & PROPERTIES) != 0)
            result += "props,";
        return result;
    }

    void setUpdateComponent(JComponent jc) {
        updateComponent = jc;
    }

    /**
     * Clears the component regardless of the argument passed.
     */
    void removeUpdateComponent(JComponent jc) {
        setUpdateComponent(null);
    }

    /**
     * Reads updateComponent only when it runs, so a component cleared before then is not
     * repainted.
     */
    private Runnable repaintTask = new Runnable() {
            public void run() {
                if (updateComponent != null)
                    updateComponent.repaint();
            }
        };

    void checkFile() {
        if (loadedFile == null) {
            invalidate();
        } else {
            // Reloads only when the file's timestamp differs from the one recorded when it was
            // found.
            if (loadedFile.lastModified() != loadedTime)
                invalidate();
        }
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width,
                               int height) {
        if ((infoflags & ImageObserver.WIDTH) != 0)
            wAvail = true;
        if ((infoflags & ImageObserver.HEIGHT) != 0)
            hAvail = true;
        // Receiving properties is also taken to mean that both dimensions are known.
        if ((infoflags & ImageObserver.PROPERTIES) != 0) {
            hAvail = true;
            wAvail = true;
        }
        if ((infoflags & ImageObserver.ALLBITS) != 0) {
            // Все биты изображения доступны. Обновленя не требуется
            hAvail = true;
            wAvail = true;
        }
        // Loading counts as finished on abort, on error, or once all bits are available.
        finished = ((infoflags & (ImageObserver.ABORT |
                                          ImageObserver.ALLBITS |
                                          ImageObserver.ERROR)) != 0);
        if (finished) {
            // The repaint is posted to the event thread because this callback can arrive from the
            // image loading thread.
            SwingUtilities.invokeLater(repaintTask);
        }
        // Returning false tells the image producer that no further updates are wanted.
        return !finished;
    }

}
