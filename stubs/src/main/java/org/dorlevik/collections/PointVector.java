// Stand-in for the maker's utility library (org.dorlevik): a growable list of 2D points, stored by value.
package org.dorlevik.collections;

import java.util.Arrays;

import org.dorlevik.geom.Point2D;

public class PointVector {
	private double[] xy;
	private int size;

	public PointVector() {
		this(16);
	}

	public PointVector(int capacity) {
		xy = new double[2 * Math.max(capacity, 4)];
	}

	/** Adds a copy of the point. */
	public void add(Point2D p) {
		add(p.x, p.y);
	}

	public void add(double x, double y) {
		if (2 * size == xy.length) xy = Arrays.copyOf(xy, xy.length * 2);
		xy[2 * size] = x;
		xy[2 * size + 1] = y;
		size++;
	}

	/** Returns a new point holding the values at index i. */
	public Point2D get(int i) {
		return get(i, new Point2D());
	}

	public Point2D get(int i, Point2D out) {
		out.set(getX(i), getY(i));
		return out;
	}

	public double getX(int i) {
		check(i);
		return xy[2 * i];
	}

	public double getY(int i) {
		check(i);
		return xy[2 * i + 1];
	}

	public void set(int i, Point2D p) {
		set(i, p.x, p.y);
	}

	public void set(int i, double x, double y) {
		check(i);
		xy[2 * i] = x;
		xy[2 * i + 1] = y;
	}

	public int size() {
		return size;
	}

	public void clear() {
		size = 0;
	}

	private void check(int i) {
		if (i < 0 || i >= size) throw new IndexOutOfBoundsException("Index " + i + ", size " + size);
	}
}
