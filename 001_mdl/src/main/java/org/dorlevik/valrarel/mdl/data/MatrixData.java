/*
 * Decodes a section into a list of 4x4 float matrices, 16 little-endian floats (64 bytes) each,
 * and writes them back in the same order; toString prints each matrix as four bracketed groups of
 * four.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class MatrixData implements ParsedData {

    private List<float[]> entries = new ArrayList<>();

    MatrixData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        // A length that is not a multiple of 64 ends in a BufferUnderflowException partway through
        // a matrix.
        while (bf.remaining() > 0) {
            float[] matrix = new float[16];
            for (int i = 0; i < 16; i++) {
                matrix[i] = bf.getFloat();
            }
            entries.add(matrix);
        }
    }

    public List<float[]> getEntries() {
        return entries;
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        for (float[] matrix : entries) {
            for (float f : matrix) {
                exporter.writeFloat(f);
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sgb = new StringBuffer("");
        for (float[] mat : entries) {
            sgb.append("\n[ ");
            for (int j = 0; j < 4; j++) {
                sgb.append("[ ");
                for (int k = 0; k < 4; k++) {
                    // Groups are consecutive runs of four: group j holds indices 4j to 4j+3, so
                    // index 6 is the third value of the second group.
                    sgb.append(mat[4 * j + k]);
                    sgb.append(" ");
                }
                sgb.append("] ");
            }
            sgb.append("] ");
        }
        return sgb.toString();

    }

}
