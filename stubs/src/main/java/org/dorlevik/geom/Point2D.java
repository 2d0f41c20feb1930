// Stand-in for the maker's utility library (org.dorlevik): a mutable 2D point of doubles.
package org.dorlevik.geom;

import java.io.Serializable;

public class Point2D implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(Point2D p) {
		set(p.x, p.y);
	}

	public void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public void translate(Point2D p) {
		translate(p.x, p.y);
	}

	public void scale(double sx, double sy) {
		x *= sx;
		y *= sy;
	}

	public void scale(double s) {
		scale(s, s);
	}

	/** Rotates around the origin: (1,0) turned by PI/2 gives (0,1). */
	public void rotate(double angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		set(x * c - y * s, x * s + y * c);
	}

	public void swap() {
		set(y, x);
	}

	@Override
	public Point2D clone() {
		try {
			return (Point2D) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		Point2D p = (Point2D) o;
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		return (int) (h ^ (h >>> 32));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
