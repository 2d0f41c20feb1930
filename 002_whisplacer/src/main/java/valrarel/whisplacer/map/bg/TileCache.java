/*
 * Keeps tiles by "level/x/y", plus a download queue consumed by the Downloader threads the
 * constructor starts. requestTile returns the cached tile or builds one, which loads its file from
 * disk when present and otherwise enters the queue. The queue is a doubly linked list through
 * Tile.next/prev. Each insertion lands before or after a tile drawn at random from a table of up
 * to 16 queued tiles, so downloads taken from the head come in shuffled order. Downloaders block
 * in getWork until the queue is non-empty and online is true; clearQueue drops queued tiles of
 * other levels, and signalImage repaints the observer.
 */
package valrarel.whisplacer.map.bg;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.utils.Log;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dorlevik.conf.Config;

class TileCache implements ConfigConstants {

	private final Config config;

	private File tilesCacheDir;

	private Tile queueStart;
	/**
	 * Up to 16 queued tiles used as random insertion points; only the first rndTableSize slots are
	 * valid.
	 */
	private Tile[] tileRandomAdress = new Tile[16];
	private int rndTableSize = 0;
	/**
	 * Number of tiles in the queue, written to the log whenever a tile is queued.
	 */
	private int totalSize = 0;

	/**
	 * Starts true, so downloads begin as soon as tiles are queued.
	 */
	private boolean online = true;

	private Component observer;

	private Map<String, Tile> tilesCache = new HashMap<String, Tile>();

	private static final Log log = Log.getLog();

	public TileCache(Config conf) {
		config = conf;
		tilesCacheDir = new File(config.get("background", "cache_dir", "tiles"));

		if (tilesCacheDir != null) {
			tilesCacheDir.mkdir();
		}

		// Each worker's thread starts at once and blocks in getWork until a tile is queued.
		int nWorkers = config.getInteger("background", "connections", 1);
		for (int i = 0; i < nWorkers; i++) {
			Downloader dw = new Downloader(i, this);
			dw.start();
		}
	}

	public Config getConfig() {
		return config;
	}

	private synchronized void addQueue(Tile t) {
		// The first tile becomes the head and the only anchor in the table.
		if (queueStart == null) {
			queueStart = t;
			tileRandomAdress[0] = t;
			rndTableSize = 1;
		} else {
			// Example: with 3 anchors, n is 0, 1 or 2, and the tile goes before or after that
			// anchor with even odds.
			int n = (int) (Math.random() * rndTableSize);
			boolean insPrev = Math.random() > 0.5;
			insertAt(t, tileRandomAdress[n], insPrev);
			fixRandomTable(t);
		}
		totalSize++;
		// Wakes one downloader waiting in getWork.
		notify();
	}

	private synchronized void insertAt(Tile e, Tile at, boolean insPrev) {
		if (insPrev) {
			e.next = at;
			e.prev = at.prev;
			if (e.prev != null) {
				e.prev.next = e;
			}
			at.prev = e;
			// Inserting before the head makes the new tile the head, so poll returns it next.
			if (queueStart == at) {
				queueStart = e;
			}
		} else {
			e.prev = at;
			e.next = at.next;
			if (e.next != null) {
				e.next.prev = e;
			}
			at.next = e;
		}
	}

	private synchronized void fixRandomTable(Tile t) {
		// With probability 0.6 the tile is appended while slots remain. Otherwise, or once all 16
		// slots are used, it replaces a random anchor.
		boolean addRndTable = Math.random() > 0.6;
		if (rndTableSize < tileRandomAdress.length && !addRndTable) {
			tileRandomAdress[rndTableSize++] = t;
		} else {
			int n = (int) (Math.random() * rndTableSize);
			tileRandomAdress[n] = t;
		}
	}

	/**
	 * Not synchronized, but getWork calls it while holding the lock.
	 */
	boolean isEmpty() {
		return queueStart == null;
	}

	/**
	 * Needs a non-empty queue, which getWork ensures. The head's table entry is removed so it can
	 * no longer anchor inserts. If that empties the table, the new head is added so addQueue still
	 * has an anchor.
	 */
	private synchronized Tile poll() {
		Tile e = queueStart;
		for (int i = 0; i < rndTableSize; i++) {
			if (tileRandomAdress[i] == e) {
				fixTableEntry(i);
			}
		}
		queueStart = e.next;
		if (e.next != null) {
			e.next.prev = null;
			if (rndTableSize == 0) {
				tileRandomAdress[rndTableSize++] = e.next;
			}
		}
		e.prev = null;
		e.next = null;
		totalSize--;
		return e;
	}

	/**
	 * Swap-remove: the last entry moves into slot i, so the table's order is not kept. Callers
	 * hold the lock.
	 */
	private void fixTableEntry(int i) {
		tileRandomAdress[i] = tileRandomAdress[rndTableSize - 1];
		rndTableSize--;
	}

	synchronized Tile getWork() throws InterruptedException {
		// Must hold the lock: wait releases it until addQueue or setOnline notifies. While offline
		// the queue stays intact.
		while (isEmpty() || !online) {
			wait();
		}
		return poll();
	}

	/**
	 * Unlinks each queued tile whose level differs and drops it from tilesCache as well, so a
	 * later requestTile builds and queues a new tile for it. The loop can still follow t.next
	 * because a removed tile keeps its own links.
	 */
	synchronized void clearQueue(int currentActiveLevel) {
		for (Tile t = queueStart; t != null; t = t.next) {
			if (t.getLevel() != currentActiveLevel) {
				if (t.prev != null) {
					t.prev.next = t.next;
				}
				if (t.next != null) {
					t.next.prev = t.prev;
				}
				if (t == queueStart) {
					queueStart = t.next;
				}
				for (int i = rndTableSize - 1; i >= 0; i--) {
					if (tileRandomAdress[i] == t) {
						fixTableEntry(i);
					}
				}
				// Removes a map entry whose value equals t, compared by level, x and y.
				tilesCache.values().remove(t);
				totalSize--;
			}
		}
		// Reseeds the table as poll does, so later inserts have an anchor.
		if (rndTableSize == 0 && queueStart != null) {
			tileRandomAdress[rndTableSize++] = queueStart;
		}
	}

	/**
	 * notifyAll makes every waiting downloader recheck the online flag.
	 */
	public synchronized void setOnline(boolean online) {
		this.online = online;
		notifyAll();
	}

	public Tile requestTile(int x, int y, int level) {
		// Example: x 5, y 3 at level 16 gives "16/5/3".
		String tileCode = level + "/" + x + "/" + y;
		Tile t = tilesCache.get(tileCode);
		if (t == null) {
			t = buildTile(x, y, level);
			tilesCache.put(tileCode, t);
		}
		return t;
	}

	private Tile buildTile(int x, int y, int level) {
		Tile t = new Tile(x, y, level, config);
		File tileImage = t.getOutputFile();
		// A tile whose file already exists gets its image straight from disk and is never queued.
		if (tileImage != null && tileImage.exists()) {
			t.setImage(Toolkit.getDefaultToolkit().getImage(tileImage.getAbsolutePath()));
		} else if (!t.isBroken()) {
			log.log(Log.TILE, "Adding to queue (" + totalSize + ")");
			addQueue(t);
		}
		return t;
	}

	/** The map to repaint when a downloaded tile arrives. */
	void setObserver(Component observer) {
		this.observer = observer;
	}

	/**
	 * Repaints the observer if one is set; before setObserver it does nothing.
	 */
	public void signalImage(Image image) {
		if (observer != null) {
			observer.repaint();
		}
	}

}
