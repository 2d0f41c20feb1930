// Stand-in for the maker's utility library (org.dorlevik): unit conversions and the simulator's terrain grid.
package org.dorlevik.geography;

import org.dorlevik.geom.Point2D;

/**
 * The terrain grid of the simulator: at level of detail n a cell spans 90/2^n degrees of latitude
 * and 120/2^n degrees of longitude, columns counted eastward from 180W, rows southward from 90N.
 * Scenery folders are the level 2 cells ("CCRR", 12 x 8), terrain files the level 5 cells.
 * Positions are Point2D with x latitude, y longitude, in radians.
 */
public class ConvertUnits {
	private static final double FEET_PER_METER = 1 / 0.3048;

	public static double metersToFeet(double m) {
		return m * FEET_PER_METER;
	}

	public static double feetToMeters(double ft) {
		return ft * 0.3048;
	}

	private static int column(Point2D p, int lod) {
		double lon = Math.toDegrees(p.y);
		lon -= 360 * Math.floor((lon + 180) / 360);
		return Math.min((int) Math.floor((lon + 180) / (120 / Math.pow(2, lod))), 3 * (1 << lod) - 1);
	}

	private static int row(Point2D p, int lod) {
		double lat = Math.max(-90, Math.min(90, Math.toDegrees(p.x)));
		return Math.min((int) Math.floor((90 - lat) / (90 / Math.pow(2, lod))), 2 * (1 << lod) - 1);
	}

	/** Scenery folder of the position, e.g. "0101". */
	public static String calcFSXTerrainDirectory(Point2D p) {
		return String.format("%02d%02d", column(p, 2), row(p, 2));
	}

	/** Terrain file name part of the position, e.g. "1515". */
	public static String calcFSXTerrainFile(Point2D p) {
		return String.format("%02d%02d", column(p, 5), row(p, 5));
	}

	/**
	 * Quad-tree key of the level lod cell: the level 0 cell (0 to 5, row by row), then one digit
	 * per level, 0 to 3 (top-left, top-right, bottom-left, bottom-right).
	 */
	public static String calcFSXTileQuad(Point2D p, int lod) {
		int u = column(p, lod), v = row(p, lod);
		StringBuilder sb = new StringBuilder();
		sb.append((v >> lod) * 3 + (u >> lod));
		for (int i = lod - 1; i >= 0; i--) sb.append(((v >> i) & 1) * 2 + ((u >> i) & 1));
		return sb.toString();
	}
}
