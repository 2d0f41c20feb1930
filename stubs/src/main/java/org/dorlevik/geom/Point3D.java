// Stand-in for the maker's utility library (org.dorlevik): a mutable 3D point of doubles.
package org.dorlevik.geom;

public class Point3D extends Point2D {
	private static final long serialVersionUID = 1L;

	public double z;

	public void set(double x, double y, double z) {
		set(x, y);
		this.z = z;
	}

	@Override
	public Point3D clone() {
		return (Point3D) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Double.compare(z, ((Point3D) o).z) == 0;
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + Double.valueOf(z).hashCode();
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
