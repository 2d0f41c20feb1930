/*
 * An in-memory, seekable output that accumulates bytes in the inherited ByteArrayOutputStream
 * buffer and exposes the inherited write count as its file pointer. Every typed write, in little-
 * or big-endian form, is delegated to one LEDataOutput that is given this stream as its target.
 * RIFFExporter relies on seek to go back and patch section lengths, then seek forward again.
 */
package org.dorlevik.valrarel.mdl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.dorlevik.io.SeekableDataOutput;
import org.dorlevik.leio.LEDataOutput;

public class ByteArrayLEDataOutputAdapter extends ByteArrayOutputStream implements  SeekableDataOutput
{
	private LEDataOutput ledo;
	
	public ByteArrayLEDataOutputAdapter(int sz)
	{
		super(sz);
		// Built after super so it can be handed this stream as its target.
		ledo = new LEDataOutput(this);
	}
	
	@Override
	public long getFilePointer() throws IOException
	{
		// The inherited count is both the number of bytes written and the position of the next
		// write.
		return count;
	}

	@Override
	public void seek(long pos) throws IOException 
	{
		// Moving count back makes later writes overwrite from pos and hides bytes beyond it until
		// count is moved forward again. For example, RIFFExporter.endSection with a section
		// starting at 0 and curPos 20 does seek(4), writeInt(12) leaving count 8, then seek(20) to
		// restore the full length.
		count = (int)pos;
	}
	
	@Override
	public void write(byte[] b) throws IOException 
	{
		ledo.write(b);
	}

	@Override
	public void writeBEDouble(double v) throws IOException 
	{
		ledo.writeBEDouble(v);
	}

	@Override
	public void writeBEFloat(float v) throws IOException 
	{
		ledo.writeBEFloat(v);
	}

	@Override
	public void writeBEInt(int v) throws IOException 
	{
		ledo.writeBEInt(v);
	}

	@Override
	public void writeBELong(long v) throws IOException 
	{
		ledo.writeBELong(v);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException 
	{
		ledo.writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException 
	{
		ledo.writeByte(v);
	}

	@Override
	public void writeBytes(String s) throws IOException 
	{
		ledo.writeBytes(s);
	}

	@Override
	public void writeChar(int v) throws IOException 
	{
		ledo.writeChar(v);
	}

	@Override
	public void writeChars(String s) throws IOException 
	{
		ledo.writeChars(s);
	}

	@Override
	public void writeDouble(double v) throws IOException 
	{
		ledo.writeDouble(v);
	}

	@Override
	public void writeFloat(float v) throws IOException 
	{
		ledo.writeFloat(v);
	}

	@Override
	public void writeInt(int v) throws IOException 
	{
		ledo.writeInt(v);
	}

	@Override
	public void writeLEDouble(double v) throws IOException 
	{
		ledo.writeLEDouble(v);
	}

	@Override
	public void writeLEFloat(float v) throws IOException 
	{
		ledo.writeLEFloat(v);
	}

	@Override
	public void writeLEInt(int v) throws IOException 
	{
		ledo.writeLEInt(v);
	}

	@Override
	public void writeLELong(long v) throws IOException 
	{
		ledo.writeLELong(v);
	}

	@Override
	public void writeLong(long v) throws IOException 
	{
		ledo.writeLong(v);
	}

	@Override
	public void writeShort(int v) throws IOException 
	{
		ledo.writeShort(v);
	}

	@Override
	public void writeUTF(String str) throws IOException 
	{
		ledo.writeUTF(str);
	}

}
