// Stand-in for the maker's utility library (org.dorlevik): a random access file whose plain writes are little-endian.
package org.dorlevik.leio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.dorlevik.io.SeekableDataOutput;

public class LERandomAccessFile implements SeekableDataOutput {
	private final RandomAccessFile raf;
	private final LEDataOutput le;

	/** mode as for RandomAccessFile ("r", "rw"). */
	public LERandomAccessFile(File f, String mode) throws IOException {
		raf = new RandomAccessFile(f, mode);
		le = new LEDataOutput(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				raf.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				raf.write(b, off, len);
			}
		});
	}

	public long getFilePointer() throws IOException {
		return raf.getFilePointer();
	}

	public void seek(long pos) throws IOException {
		raf.seek(pos);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		raf.readFully(b, off, len);
	}

	public void close() throws IOException {
		raf.close();
	}

	public void write(int b) throws IOException {
		raf.write(b);
	}

	public void write(byte[] b) throws IOException {
		raf.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		raf.write(b, off, len);
	}

	/**
	 * Unlike RandomAccessFile, whose typed writes are big-endian, every typed write from here on
	 * goes through le and is little-endian, including the writeUTF length. Only the three write
	 * methods above pass bytes straight to the file.
	 */
	public void writeBoolean(boolean v) throws IOException {
		le.writeBoolean(v);
	}

	public void writeByte(int v) throws IOException {
		le.writeByte(v);
	}

	public void writeShort(int v) throws IOException {
		le.writeShort(v);
	}

	public void writeChar(int v) throws IOException {
		le.writeChar(v);
	}

	public void writeInt(int v) throws IOException {
		le.writeInt(v);
	}

	public void writeLong(long v) throws IOException {
		le.writeLong(v);
	}

	public void writeFloat(float v) throws IOException {
		le.writeFloat(v);
	}

	public void writeDouble(double v) throws IOException {
		le.writeDouble(v);
	}

	public void writeBytes(String s) throws IOException {
		le.writeBytes(s);
	}

	public void writeChars(String s) throws IOException {
		le.writeChars(s);
	}

	public void writeUTF(String s) throws IOException {
		le.writeUTF(s);
	}

	public void writeBEDouble(double v) throws IOException {
		le.writeBEDouble(v);
	}

	public void writeBEFloat(float v) throws IOException {
		le.writeBEFloat(v);
	}

	public void writeBEInt(int v) throws IOException {
		le.writeBEInt(v);
	}

	public void writeBELong(long v) throws IOException {
		le.writeBELong(v);
	}

	public void writeLEDouble(double v) throws IOException {
		le.writeLEDouble(v);
	}

	public void writeLEFloat(float v) throws IOException {
		le.writeLEFloat(v);
	}

	public void writeLEInt(int v) throws IOException {
		le.writeLEInt(v);
	}

	public void writeLELong(long v) throws IOException {
		le.writeLELong(v);
	}
}
