// Stand-in for the maker's utility library (org.dorlevik): a growable array of doubles.
package org.dorlevik.collections;

import java.util.Arrays;

public class DoubleVector {
	private double[] data;
	private int size;

	public DoubleVector(int capacity) {
		data = new double[Math.max(capacity, 4)];
	}

	public void add(double v) {
		if (size == data.length) data = Arrays.copyOf(data, size * 2);
		data[size++] = v;
	}

	public double get(int i) {
		check(i);
		return data[i];
	}

	public void set(int i, double v) {
		check(i);
		data[i] = v;
	}

	private void check(int i) {
		if (i < 0 || i >= size) throw new IndexOutOfBoundsException("Index " + i + ", size " + size);
	}
}
