// Stand-in for the maker's utility library (org.dorlevik): great-circle computations on a sphere.
package org.dorlevik.geography;

import org.dorlevik.geom.Point2D;

/** Latitudes and longitudes in radians, distances in metres on a sphere of radius 6378137 m. */
public class GeoCalc {
	private static final double EARTH_RADIUS = 6378137d;

	/** Great-circle distance in metres between two points given in radians. */
	public static double distanceRadians(double lat1, double lon1, double lat2, double lon2) {
		double sLat = Math.sin((lat2 - lat1) / 2), sLon = Math.sin((lon2 - lon1) / 2);
		double a = sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLon * sLon;
		return 2 * Math.asin(Math.min(1, Math.sqrt(a))) * EARTH_RADIUS;
	}

	/** Initial true heading from point 1 to point 2, clockwise from north (east is PI/2), in [0, 2 PI). */
	public static double headingRadians(double lat1, double lon1, double lat2, double lon2) {
		double dLon = lon2 - lon1;
		double h = Math.atan2(Math.sin(dLon) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon));
		return h < 0 ? h + 2 * Math.PI : h;
	}

	/**
	 * The point reached from (lat, lon) after dist metres on the true course course, with the course
	 * measured as in the aviation formulary, where longitudes grow westward: for longitudes that grow
	 * eastward, as here, pass the negated heading. The result goes in out (a new point if null):
	 * x latitude, y longitude.
	 */
	public static Point2D courseFrom(double lat, double lon, double dist, double course, Point2D out) {
		double d = dist / EARTH_RADIUS;
		double lat2 = Math.asin(Math.sin(lat) * Math.cos(d) + Math.cos(lat) * Math.sin(d) * Math.cos(course));
		double dLon = Math.atan2(Math.sin(course) * Math.sin(d) * Math.cos(lat), Math.cos(d) - Math.sin(lat) * Math.sin(lat2));
		double lon2 = lon - dLon;
		lon2 = lon2 - 2 * Math.PI * Math.floor((lon2 + Math.PI) / (2 * Math.PI));
		if (out == null) out = new Point2D();
		out.set(lat2, lon2);
		return out;
	}
}
