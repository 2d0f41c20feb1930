// Stand-in for the maker's utility library (org.dorlevik): a DataOutput that can seek, with explicit byte-order writes.
package org.dorlevik.io;

import java.io.DataOutput;
import java.io.IOException;

public interface SeekableDataOutput extends DataOutput {
	long getFilePointer() throws IOException;

	void seek(long pos) throws IOException;

	void writeBEDouble(double v) throws IOException;

	void writeBEFloat(float v) throws IOException;

	void writeBEInt(int v) throws IOException;

	void writeBELong(long v) throws IOException;

	void writeLEDouble(double v) throws IOException;

	void writeLEFloat(float v) throws IOException;

	void writeLEInt(int v) throws IOException;

	void writeLELong(long v) throws IOException;
}
