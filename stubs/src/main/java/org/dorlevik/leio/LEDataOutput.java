// Stand-in for the maker's utility library (org.dorlevik): a DataOutput over a stream whose plain writes are little-endian.
package org.dorlevik.leio;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class LEDataOutput implements DataOutput {
	private final OutputStream out;
	private final byte[] buf = new byte[8];

	public LEDataOutput(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	/** Goes through write(byte[],int,int), so a stream whose write(byte[]) calls back here does not loop. */
	public void write(byte[] b) throws IOException {
		out.write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void writeBoolean(boolean v) throws IOException {
		out.write(v ? 1 : 0);
	}

	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	/**
	 * Unlike the DataOutput contract, which puts the high byte first, writeShort, writeChar,
	 * writeChars, writeInt, writeLong, writeFloat and writeDouble here put the low byte first, so
	 * DataInput.readInt reads them byte-swapped.
	 */
	public void writeShort(int v) throws IOException {
		buf[0] = (byte) v;
		buf[1] = (byte) (v >>> 8);
		out.write(buf, 0, 2);
	}

	public void writeChar(int v) throws IOException {
		writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		writeLEInt(v);
	}

	public void writeLong(long v) throws IOException {
		writeLELong(v);
	}

	public void writeFloat(float v) throws IOException {
		writeLEInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLELong(Double.doubleToLongBits(v));
	}

	public void writeBytes(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) out.write(s.charAt(i));
	}

	public void writeChars(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) writeChar(s.charAt(i));
	}

	/** Length first (2 bytes, little-endian), then the modified UTF-8 bytes as DataOutputStream writes them. */
	public void writeUTF(String s) throws IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		new java.io.DataOutputStream(bos).writeUTF(s);
		byte[] b = bos.toByteArray();
		writeShort(b.length - 2);
		out.write(b, 2, b.length - 2);
	}

	public void writeLEInt(int v) throws IOException {
		writeBytesOf(v, 4, true);
	}

	public void writeLELong(long v) throws IOException {
		writeBytesOf(v, 8, true);
	}

	public void writeLEFloat(float v) throws IOException {
		writeFloat(v);
	}

	public void writeLEDouble(double v) throws IOException {
		writeDouble(v);
	}

	public void writeBEInt(int v) throws IOException {
		writeBytesOf(v, 4, false);
	}

	public void writeBELong(long v) throws IOException {
		writeBytesOf(v, 8, false);
	}

	public void writeBEFloat(float v) throws IOException {
		writeBEInt(Float.floatToIntBits(v));
	}

	public void writeBEDouble(double v) throws IOException {
		writeBELong(Double.doubleToLongBits(v));
	}

	private void writeBytesOf(long v, int n, boolean littleEndian) throws IOException {
		for (int i = 0; i < n; i++) buf[littleEndian ? i : n - 1 - i] = (byte) (v >>> (8 * i));
		out.write(buf, 0, n);
	}
}
