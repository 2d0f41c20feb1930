/*
 * Records where one model's bytes lie in a source file, as an offset and a length, together with
 * its GUID. It copies that byte range out to a stream or a file. The stream overloads seek to the
 * offset and copy in chunks of at most 8192 bytes. The File overloads open a buffered output,
 * delegate, and close it even when copying fails.
 */
package valrarel.whisplacer.library;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.dorlevik.GUID;
import org.dorlevik.leio.LERandomAccessFile;

public class MDLData {

    GUID guid;
    long offset;
    int length;

    public GUID getGuid() {
        return guid;
    }

    public int getLength() {
        return length;
    }

    public long getOffset() {
        return offset;
    }

    public void extractModel(LERandomAccessFile sourceBgl, OutputStream os) throws IOException {
        sourceBgl.seek(offset);
        byte[] buf = new byte[8192];
        int rr;
        // Example: length 20000 copies chunks of 8192, 8192 and 3616 bytes. A length of zero or
        // less writes nothing after the seek.
        for (int rem = length; rem > 0; rem -= rr) {
            rr = Math.min(buf.length, rem);
            sourceBgl.readFully(buf, 0, rr);
            os.write(buf, 0, rr);
        }

    }

    public void extractModel(RandomAccessFile sourceBgl, OutputStream os) throws IOException {
        sourceBgl.seek(offset);
        byte[] buf = new byte[8192];
        int rr;
        for (int rem = length; rem > 0; rem -= rr) {
            rr = Math.min(buf.length, rem);
            // RandomAccessFile.readFully throws EOFException if the file ends before the requested
            // bytes, so a range past the end fails instead of writing a short copy.
            sourceBgl.readFully(buf, 0, rr);
            os.write(buf, 0, rr);
        }
    }

    public void extractModel(LERandomAccessFile sourceBgl, File outFile) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            extractModel(sourceBgl, bos);
        } finally {
            // Closing in finally releases the file handle even if the copy throws. Any bytes
            // already written stay in the output file.
            bos.close();
        }
    }

    public void extractModel(RandomAccessFile sourceBgl, File outFile) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            extractModel(sourceBgl, bos);
        } finally {
            bos.close();
        }
    }
}
