/*
 * Hands out 2D and 3D thumbnails for library elements. Each thumbnail is created on the first
 * request and stored back on the element, so later calls reuse it. initFactory must run first: it
 * records the library root used to resolve aliases and the thumbnail directory read from the
 * configuration, and both getters throw until it has run. An element whose library is a collection
 * is looked up in the root by its GUID, and the root's object is used in its place.
 */
package valrarel.whisplacer.library;

import valrarel.whisplacer.Main;
import valrarel.whisplacer.utils.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JComponent;

import org.dorlevik.conf.Config;

/**
 * Thumbnail factory
 */
public final class Thumbfactory {
	private static Library libraryRoot;
	private static String currentThumbnailPath;
	private static boolean inited;

	private static Log log;
	static {
		log = Log.getLog();
	}

	public static void initFactory(Library libRoot, Config conf) {
		// The thumbnail directory comes from the configuration and is passed to every Thumb
		// created afterwards.
		currentThumbnailPath = conf.get("files", "thumbnails", "thumbnails");
		inited = true;
		libraryRoot = libRoot;
	}

	/**
	 * If the GUID lookup finds nothing, the alias itself is returned, so the caller still gets a
	 * thumbnail slot on the alias element.
	 */
	private static LibraryElement resolveAlias(LibraryElement le) {
		if(le.getLibrary() != null && le.getLibrary().isCollection()) {
			LibraryElement baseElement = libraryRoot.lookupObject(le.getGUID());
			if(baseElement == null) {
				// not a valid element
				log.log(Log.DEBUG_THUMB_SEARCH, "Alias to non-existant object: " + le.getGUID());
			}
			else
				le = baseElement;
		}
		return le;
	}

	public static Thumb get2DThumbnailFor(LibraryElement le, JComponent update) {
		if(!inited)
			throw new IllegalArgumentException("Thumbfactory not inited");

		le = resolveAlias(le);

		// search le for a 2d thumbnail
		Thumb t = (Thumb)le.getThumbnail2D();
		// The update component is applied only when a thumbnail is first created. A cached one is
		// only rechecked against its file, and a later caller's component is not used.
		if(t == null) {
			t = new Thumb(currentThumbnailPath, le, "top");
			if(update != null)
				t.setUpdateComponent(update);
			le.setThumbnail2D(t);
		}
		else
			t.checkFile();
		return t;
	}

	public static Thumb get3DThumbnailFor(LibraryElement le, JComponent update) {
		if(!inited)
			throw new IllegalArgumentException("Thumbfactory not inited");

		le = resolveAlias(le);

		// search le for a 3d thumbnail
		Thumb t = (Thumb)le.getThumbnail3D();
		if(t == null) {
			// This differs from the 2D getter only in the "thumb" tag passed to Thumb and in the
			// slot on the element where the thumbnail is cached.
			t = new Thumb(currentThumbnailPath, le, "thumb");
			if(update != null)
				t.setUpdateComponent(update);
			le.setThumbnail3D(t);
		}
		else
			t.checkFile();
		return t;
	}

	public static String getCurrentThumbnailPath() {
		return currentThumbnailPath;
	}

	public static Image getNoThumbnailImage() {
		// The fallback image is loaded from the classpath through the default AWT Toolkit.
		URL u = Main.class.getResource("/valrarel/whisplacer/library/unknown.gif");
		return Toolkit.getDefaultToolkit().getImage(u);
	}
}
