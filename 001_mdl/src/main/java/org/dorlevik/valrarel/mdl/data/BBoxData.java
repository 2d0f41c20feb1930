/*
 * Holds the six floats of a model's bounding-box section. The constructor reads them from the
 * section body, and export writes them back through the exporter in the same order, so a parsed
 * box exports the fields it was read from.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

/**
 * Parsed BBOX section: six little-endian floats, min x, y, z then max x, y, z.
 */
public class BBoxData implements ParsedData {

    private float minX, minY, minZ;
    private float maxX, maxY, maxZ;

    /**
     * Reads only the first 24 bytes, and any bytes after them are ignored. A body shorter than 24
     * bytes makes getFloat throw BufferUnderflowException.
     */
    BBoxData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        minX = bf.getFloat();
        minY = bf.getFloat();
        minZ = bf.getFloat();
        maxX = bf.getFloat();
        maxY = bf.getFloat();
        maxZ = bf.getFloat();
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        exporter.writeFloat(minX);
        exporter.writeFloat(minY);
        exporter.writeFloat(minZ);
        exporter.writeFloat(maxX);
        exporter.writeFloat(maxY);
        exporter.writeFloat(maxZ);
    }

}
