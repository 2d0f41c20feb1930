/*
 * Represents a record of a link id int followed by a length-prefixed, zero-terminated name. It is
 * parsed from section bytes or built directly, and written back in the same layout. from() gives
 * one cached instance per data section, parsing only on the first request.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dorlevik.valrarel.mdl.MDLDataSection;
import org.dorlevik.valrarel.mdl.MDLSection;
import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class RefPointData implements ParsedData {

    private int animLinkID;
    private String name;

    RefPointData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        animLinkID = bf.getInt();
        // The length counts the terminator: a name 'hand' is stored as 5, and the last byte is
        // dropped when building the String.
        int strLen = bf.getInt();
        // A length below 1 or past the remaining bytes is reported as a BufferUnderflowException
        // rather than a format exception.
        if (strLen < 1 || strLen > bf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] nameBuf = new byte[strLen];
        bf.get(nameBuf);
        this.name = new String(nameBuf, 0, nameBuf.length - 1);
    }

    public RefPointData(int animLinkID, String name) {
        this.animLinkID = animLinkID;
        this.name = name;
    }

    public int getAnimLinkID() {
        return animLinkID;
    }

    public String getName() {
        return name;
    }

    public void setAnimLinkID(int animLinkID) {
        this.animLinkID = animLinkID;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        exporter.writeInt(animLinkID);
        byte[] nameBuf = name.getBytes();
        exporter.writeInt(nameBuf.length + 1);
        exporter.write(nameBuf);
        exporter.writeByte(0x00);
    }

    public static RefPointData from(MDLSection ms) {
        if ((ms == null) || !(ms instanceof MDLDataSection)) {
            return null;
        }
        // A section whose cached data is another ParsedData type fails this cast.
        RefPointData rp = (RefPointData) (((MDLDataSection) ms).getExportedData());
        if (rp == null) {
            rp = new RefPointData(((MDLDataSection) ms).getData());
            ms.setExportedData(rp);
        }
        return rp;
    }

    @Override
    public String toString() {
        return name + " (" + animLinkID + ")";
    }

}
