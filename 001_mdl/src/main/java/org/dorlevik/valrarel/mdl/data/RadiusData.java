/*
 * Holds one little-endian float from the first four bytes of a section and writes it back; later
 * bytes are dropped, and fewer than four throw BufferUnderflowException.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class RadiusData implements ParsedData {

    private float radius;

    RadiusData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        radius = bf.getFloat();
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        exporter.writeFloat(radius);
    }

    @Override
    public String toString() {
        return Float.toString(radius);
    }

}
