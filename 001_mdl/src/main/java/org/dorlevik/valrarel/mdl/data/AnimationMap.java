/*
 * Decodes and re-encodes a flat little-endian list of animation map entries, each two 32-bit ints:
 * a type code (1 for a plain entry, 2 for a linkage entry) and a matrix number. The constructor
 * fills the list from raw section bytes, export writes the same pairs back in list order, and
 * getEntries hands out the live list, so edits to it change what export writes.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class AnimationMap implements ParsedData {

    public static class AnimationMapEntry {
        public boolean linkage;
        public int matrixNumber;

        @Override
        public String toString() {
            // Linkage entries print with a trailing star, so matrix 7 with linkage shows as 7*.
            return matrixNumber + (linkage ? "*" : "");
        }

        public AnimationMapEntry(boolean linkage, int matrixNumber) {
            this.linkage = linkage;
            this.matrixNumber = matrixNumber;
        }

        AnimationMapEntry() {
        }
    }

    private List<AnimationMapEntry> entries = new ArrayList<>();

    AnimationMap(byte[] data) throws MDLFormatException {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        // Each pass consumes 8 bytes; a length that is not a multiple of 8 ends in a
        // BufferUnderflowException from getInt.
        while (bf.remaining() > 0) {
            AnimationMapEntry ent = new AnimationMapEntry();
            entries.add(ent);
            // read type
            int tmp = bf.getInt();
            if ((tmp != 1) && (tmp != 2)) {
                throw new MDLFormatException(4);
            }
            ent.linkage = (tmp == 2);
            ent.matrixNumber = bf.getInt();
        }
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        for (AnimationMapEntry ent : entries) {
            exporter.writeInt(ent.linkage ? 2 : 1);
            exporter.writeInt(ent.matrixNumber);
        }
    }

    public List<AnimationMapEntry> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return entries.toString();
    }

}
