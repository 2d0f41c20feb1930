/*
 * Reads a fixed record of nine little-endian ints from a section and writes the same nine back in
 * the same order, so export reproduces the first 36 bytes of the input; toString lists every field
 * by name.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class PartData implements ParsedData {

    private int type;
    private int scenegraphReference;
    private int materialIndex;
    private int vertexBufferIndex;
    private int vertexOffset;
    private int vertexCount;
    private int indexOffset;
    private int indexCount;
    private int mouseRectangleRef;

    /**
     * Fewer than 36 bytes throw a BufferUnderflowException at the first short read; bytes past the
     * ninth int are not read and not kept.
     */
    PartData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);

        type = bf.getInt();
        scenegraphReference = bf.getInt();
        materialIndex = bf.getInt();
        vertexBufferIndex = bf.getInt();
        vertexOffset = bf.getInt();
        vertexCount = bf.getInt();
        indexOffset = bf.getInt();
        indexCount = bf.getInt();
        mouseRectangleRef = bf.getInt();
    }

    /**
     * Field order here must stay in step with the constructor, since the record has no tags and
     * position alone identifies each value.
     */
    @Override
    public void export(RIFFExporter exporter) throws IOException {
        exporter.writeInt(type);
        exporter.writeInt(scenegraphReference);
        exporter.writeInt(materialIndex);
        exporter.writeInt(vertexBufferIndex);
        exporter.writeInt(vertexOffset);
        exporter.writeInt(vertexCount);
        exporter.writeInt(indexOffset);
        exporter.writeInt(indexCount);
        exporter.writeInt(mouseRectangleRef);
    }

    @Override
    public String toString() {
        return "type= " + type + ", scenegraphref=" + scenegraphReference + ", materialIndex=" + materialIndex + ", vertexBufferIndex=" + vertexBufferIndex + ", vertexOffset=" + vertexOffset + ", vertexCount=" + vertexCount + ", indexOffset=" + indexOffset + ", indexCount=" + indexCount + ", mouseRectangleRef=" + mouseRectangleRef;
    }

}
