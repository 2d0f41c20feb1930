/*
 * Decodes a section into a list of little-endian 16-bit values and writes them back in order.
 * getData returns the live list, so edits change what export writes. An odd byte count throws
 * BufferUnderflowException on the last read.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class ShortListData implements ParsedData {

    private List<Short> data = new ArrayList<>();

    ShortListData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        while (bf.remaining() > 0) {
            this.data.add(new Short(bf.getShort()));
        }
    }

    public List<Short> getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        for (Short s : data) {
            exporter.writeShort(s);
        }
    }
}
