/*
 * Represents one map tile at grid row x, column y and a zoom level. It holds the tile's image, a
 * broken flag, and the next/prev links through which TileCache chains queued tiles. Static helpers
 * convert between tile indices and latitude/longitude in radians on a Mercator grid and build a
 * quad key. getOutputFile names the tile's file in a cache directory shared by all tiles.
 */
package valrarel.whisplacer.map.bg;

import java.awt.Image;
import java.io.File;

import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;

class Tile {

	private final int x;
	private final int y;

	private final int level;
	private boolean broken;

	private Image image;

	/**
	 * Queue links, set and cleared by TileCache.
	 */
	Tile next;
	Tile prev;

	/**
	 * Shared by all tiles and taken from the config of the first tile built; later configs do not
	 * change it.
	 */
	private static File tilesCacheDir;

	public boolean isBroken() {
		return broken;
	}

	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public int getLevel() {
		return level;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	Tile(int x, int y, int level, Config config) {
		this.x = x;
		this.y = y;
		this.level = level;

		if (tilesCacheDir == null) {
			tilesCacheDir = new File(config.get("background", "cache_dir", "tiles"));
		}

		if (tilesCacheDir != null) {
			tilesCacheDir.mkdir();
		}
	}

	/**
	 * x counts rows from the north and y counts columns from the west. Example: level 1, tile (0,
	 * 0) gives latitude atan(sinh(π)) ≈ 1.4844 rad and longitude −π, the grid's north-west corner.
	 */
	protected Point2D convertToLatLon(int x, int y, int level, Point2D pt) {
		if (pt == null) {
			pt = new Point2D();
		}
		double latSize = Math.PI / (1 << level);
		double lonSize = 2 * Math.PI / (1 << level);
		pt.set(0.5 * Math.PI - x * latSize, -Math.PI + y * lonSize);
		// The first value is half a Mercator coordinate; doubling it and applying atan(sinh) turns
		// it into a latitude.
		double xr = pt.x * 2;
		pt.x = Math.atan(Math.sinh(xr));
		return pt;
	}

	/**
	 * The corner at (x, y), which has the tile's largest latitude and smallest longitude.
	 */
	Point2D getNECorner(Point2D toPt) {
		return convertToLatLon(x, y, level, toPt);
	}

	/**
	 * The corner at (x + 1, y + 1), which has the tile's smallest latitude and largest longitude.
	 */
	Point2D getSWCorner(Point2D toPt) {
		return convertToLatLon(x + 1, y + 1, level, toPt);
	}

	void getCornerPoints(Point2D neCorner, Point2D swCorner) {
		getNECorner(neCorner);
		getSWCorner(swCorner);
	}

	public static Point2D getPointsCoordinates(Point2D coords, int level, Point2D ptTo) {
		return getPointsCoordinates(coords.x, coords.y, level, ptTo);
	}

	/**
	 * Inverse of convertToLatLon, truncating to the containing tile. Example: latitude 0 and
	 * longitude 0 at level 1 give row 1, column 1. The results are not clamped to 0..2^level − 1.
	 */
	public static Point2D getPointsCoordinates(double lat, double lon, int level, Point2D pt) {
		if (pt == null) {
			pt = new Point2D();
		}
		lat = 0.5 * Math.log((1.0 + Math.sin(-lat)) / (1.0 - Math.sin(-lat)));
		lat *= 1.0 / (2.0 * Math.PI);

		lat += 0.5;

		int ntiles = 1 << level;
		pt.x = (int) (lat * ntiles);
		pt.y = (int) (((lon + Math.PI) / (2 * Math.PI)) * ntiles);
		return pt;
	}

	/**
	 * Compared with Downloader's private copy, this swaps which index feeds px but also which one
	 * gets each weight, so the key is the same. After a leading 't', x picks weight 2 and y picks
	 * weight 1 at each level.
	 */
	public static String getQuadAddress(int x, int y, int level) {
		double n = 1 << level;
		double px = (double) x / n;
		double py = (double) y / n;
		char[] lookup = new char[] { 'q', 'r', 't', 's' };
		char[] quadBuffer = new char[level + 1];
		quadBuffer[0] = 't';
		for (int i = 0; i < level; i++) {
			px -= Math.floor(px);
			py -= Math.floor(py);

			quadBuffer[i + 1] = lookup[(py >= .5 ? 1 : 0) + (px >= .5 ? 2 : 0)];

			px *= 2;
			py *= 2;
		}
		return new String(quadBuffer);
	}

	File getOutputFile() {
		// Example: level 3, x 2, y 5 gives L3X2Y5.JPG in the shared cache directory.
		File tileImage = new File(tilesCacheDir, "L" + level + "X" + x + "Y" + y + ".JPG");

		return tileImage;
	}

	/**
	 * Two tiles are equal when level, x and y match; the image, broken flag and links are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Tile other = (Tile) obj;
		if (level != other.level)
			return false;
		if (x != other.x)
			return false;
		if (y != other.y)
			return false;
		return true;
	}

}
