package org.dorlevik.valrarel.mdl;

import java.io.IOException;
import java.util.Stack;

import org.dorlevik.io.SeekableDataOutput;

/**
 * Wrapper around a {@link SeekableDataOutput} meant to handle RIFF export.
 */
public class RIFFExporter
{
	/**
	 * Represent an RIFF section being exported.
	 */
	private class RIFFSection
	{
		String name;
		long startPos;
	}

	/** RIFF sections stack. */
	private Stack<RIFFSection> sectionsStack = new Stack<RIFFSection>();
	
	/** Target. */
	private SeekableDataOutput dataOut;
	
	/**
	 * Constructor.
	 * 
	 * @param output exporter target.
	 */
	public RIFFExporter(SeekableDataOutput output)
	{
		dataOut = output;
	}
	
	/**
	 * Open an RIFF section.
	 * 
	 * @param name RIFF section name
	 * @throws IOException 
	 */
	public void startSection(String name) throws IOException
	{
		RIFFSection rs = new RIFFSection();
		
		rs.name = name;
		// The length field sits at startPos + 4, and the data zone starts at startPos + 8.
		rs.startPos = dataOut.getFilePointer();
		sectionsStack.push(rs);
		writeStringFixed(rs.name, 4);
		// This is a placeholder length, overwritten by endSection.
		dataOut.writeInt(0);
	}
	
	/**
	 * Close an RIFF section.
	 * @throws IOException 
	 */
	public void endSection() throws IOException
	{
		// Sections must close in reverse order of opening. An extra endSection throws
		// EmptyStackException.
		RIFFSection rs = sectionsStack.pop();
		long curPos = dataOut.getFilePointer();
		// The length excludes the 8-byte header but includes nested child headers. For example, a
		// section at 100 that ends at 120 gets len = 12.
		int len = (int) (curPos - rs.startPos - 8);
		dataOut.seek(rs.startPos + 4);
		dataOut.writeInt(len);
		// The output returns to the end so the next writes append after this section.
		dataOut.seek(curPos);
	}
	
	/**
	 * Write a string to stream, size is known, it is truncated if string is bigger than given len, and padded with zeros if it is smaller.
	 * 
	 * @param s string to write
	 * @param len string size to write in bytes
	 * 
	 * @throws IOException 
	 */
	public void writeStringFixed(String s, int len) throws IOException
	{
		// getBytes uses the platform charset, so len counts bytes, not characters. For example,
		// "ab" with len 4 gives a, b, 0, 0, and "ABCDEF" gives "ABCD".
		byte[] strData = s.getBytes();
		dataOut.write(strData, 0, Math.min(len, strData.length));
		for(int i = strData.length; i < len; ++i)
			dataOut.write(0);
	}
	
	/**
	 * Write a string to stream. Zero as string terminator is appended to data.
	 * 
	 * @param s string to write
	 * 
	 * @throws IOException
	 */
	public void writeStringZ(String s) throws IOException
	{
		dataOut.write(s.getBytes());
		// One zero byte is appended as the terminator.
		dataOut.writeByte(0);
	}
	
	/**
	 * Write a string to stream.
	 * 
	 * @param s string to write
	 * @throws IOException 
	 */
	public void writeString(String s) throws IOException
	{
		// No terminator or length is written, so the reader needs the size from elsewhere.
		dataOut.write(s.getBytes());
	}
	
	/**
	 * Write a byte array to stream.
	 * 
	 * @param b array to write
	 * @throws IOException 
	 */
	public void write(byte[] b) throws IOException
	{
		dataOut.write(b);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeBoolean(boolean v) throws IOException 
	{
		dataOut.writeBoolean(v);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeByte(int v) throws IOException 
	{
		dataOut.writeByte(v);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeDouble(double v) throws IOException
	{
		dataOut.writeDouble(v);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeFloat(float v) throws IOException
	{
		dataOut.writeFloat(v);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeInt(int v) throws IOException
	{
		dataOut.writeInt(v);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeLong(long v) throws IOException
	{
		dataOut.writeLong(v);
	}

	/**
	 * DataOutput.
	 * 
	 * @param v
	 * @throws IOException 
	 */
	public void writeShort(int v) throws IOException
	{
		dataOut.writeShort(v);
	}

}
