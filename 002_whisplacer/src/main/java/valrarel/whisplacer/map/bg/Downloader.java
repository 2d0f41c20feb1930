/*
 * Worker that repeatedly takes a tile from the shared TileCache queue, fills in the configured URL
 * template, streams the reply into the tile's cache file and hands the loaded image back. The
 * constructor reads the template, User-Agent, Referer and server count from the TileCache's
 * config. start launches one low-priority thread whose run loop blocks in getWork until a tile is
 * available. On success the tile gets its image and signalImage repaints the observer; a malformed
 * URL or an IOException marks the tile broken.
 */
package valrarel.whisplacer.map.bg;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.utils.Log;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.dorlevik.conf.Config;

class Downloader implements Runnable, ConfigConstants {

	private final TileCache tc;
	private final int id;
	private Thread t;
	private String url;
	/**
	 * Sent as User-Agent unless the config's background/user_agent overrides it.
	 */
	private String userAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1) Gecko/20061024";
	private String referer = "";
	/**
	 * Server count: $d in the template becomes a random index from 0 to nServers - 1, so with the
	 * default of 1 it is always 0.
	 */
	private int nServers = 0;

	private static final Log log = Log.getLog();

	Downloader(int id, TileCache tc) {
		this.id = id;
		this.tc = tc;
		Config conf = tc.getConfig();
		// Template with placeholders $l (level), $q (quad key) and $d (server index); it has no
		// default.
		url = conf.get("background", "service_url", null);
		userAgent = conf.get("background", "user_agent", userAgent);
		referer = conf.get("background", "referer", "");
		nServers = conf.getInteger("background", "servers", 1);
		
		File tilesCacheDir = new File(conf.get("background", "cache_dir", "tiles"));
		if(tilesCacheDir != null){
			tilesCacheDir.mkdir();
		}
	}

	public void start() {
		// A second call to start does nothing, so each Downloader runs at most one thread.
		if (t == null) {
			t = new Thread(this);
			t.setName("Downloader-" + id);
			t.setPriority(3);
			t.start();
		}
	}

	/**
	 * Runs for the life of the thread, waiting in getWork while the queue is empty or offline.
	 */
	public void run() {
		// Loops forever; an interrupt while waiting is swallowed and the loop resumes.
		while (true) {
			try {
				Tile t = tc.getWork();
				if (t != null) {
					downloadTile(t);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Builds the quadtree key of a tile, one character per zoom level
	private String getQuadAddress(int x, int y, int level) {
		// Yields the same key as Tile.getQuadAddress: here y feeds px and weight 1, and x feeds py
		// and weight 2. Example: x 1, y 0, level 1 gives px 0 and py 0.5, so lookup[2] is 't' and
		// the result is "tt".
		double n = 1 << level;
		double px = (double) y / n;
		double py = (double) x / n;
		char[] lookup = new char[] { 'q', 'r', 't', 's' };
		char[] quadBuffer = new char[level + 1];
		quadBuffer[0] = 't';
		for (int i = 0; i < level; i++) {
			// Keeping only the fraction lets each doubling expose the next bit of the index.
			px -= Math.floor(px);
			py -= Math.floor(py);

			quadBuffer[i + 1] = lookup[(px >= .5 ? 1 : 0) + (py >= .5 ? 2 : 0)];

			px *= 2;
			py *= 2;
		}
		return new String(quadBuffer);
	}

	private void downloadTile(Tile tile) {
		String quad = getQuadAddress(tile.getX(), tile.getY(), tile.getLevel());
		// Math.random is below 1, so the index stays below nServers.
		int serverNb = (int) (Math.random() * nServers);
		String urlEncoded = url.replace("$l", Integer.toString(tile.getLevel())).replace("$q", quad).replace("$d",
				Integer.toString(serverNb));
		URL u = null;
		try {
			u = new URL(urlEncoded);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			tile.setBroken(true);
			return;
		}
		log.log(Log.TILE, "Downloading from " + u);
		try {
			URLConnection uc = u.openConnection();
			uc.setRequestProperty("User-Agent", userAgent);
			uc.setRequestProperty("Accept", "image/gif, image/jpeg, image/jpg, image/x-bitmap, image/png, image/pjpeg");
			uc.setRequestProperty("Referer", referer);
			uc.connect();
			int len = uc.getContentLength();
			String ctype = uc.getContentType();
			// An HTML reply is taken as a refusal: the image is cleared, but the tile is not
			// marked broken.
			if ("text/html".equals(ctype)) {
				System.err.println("*** Banned!");
				tile.setImage(null);
				return;
			}
			InputStream sis = uc.getInputStream();
			File outImgFile;
			try {
				outImgFile = tile.getOutputFile();
				OutputStream fos = new FileOutputStream(outImgFile);
				try {
					byte[] buf = new byte[1024];
					int tlen = 0;
					// Copies in 1 KB chunks until read reports the end of the stream.
					while ((len = sis.read(buf)) > 0) {
						fos.write(buf, 0, len);
						tlen += len;
					}
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				sis.close();
			}
			// Loaded from the saved file, the same way buildTile loads tiles that are already
			// cached.
			tile.setImage(Toolkit.getDefaultToolkit().getImage(outImgFile.getAbsolutePath()));
			tc.signalImage(tile.getImage());
		} catch (IOException e) {
			e.printStackTrace();
			tile.setBroken(true);
		}
	}

}
