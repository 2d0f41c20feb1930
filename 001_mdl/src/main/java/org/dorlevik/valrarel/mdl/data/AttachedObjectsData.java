/*
 * Parses and rebuilds a sequence of attached-object records. Each record is framed by a start
 * marker int and an end marker int, holds either a library object (GUID plus scale) or an effect
 * (name plus parameter string), and ends with a zero-terminated attach point name. The constructor
 * dispatches on the object type to parseEffect or parseLibObject. Export writes the same layout
 * and recomputes the length fields from the current field values, so edited strings change the
 * lengths.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class AttachedObjectsData implements ParsedData {

    public static class AttachedObject {
        public String attachPoint;

        @Override
        public String toString() {
            return "on '" + attachPoint + "'";
        }
    }

    public static class LibraryObject extends AttachedObject {
        public GUID guid;
        public float scale;

        @Override
        public String toString() {
            return super.toString() + " (LO) " + guid + " scale=" + scale + "\n";
        }
    }

    public static class Effect extends AttachedObject {
        public String name;
        public String params;

        @Override
        public String toString() {
            return super.toString() + " (FX) '" + name + "' params='" + params + "'\n";
        }
    }

    private List<AttachedObject> objects = new ArrayList<>();

    AttachedObjectsData(byte[] data) throws MDLFormatException {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        // end is simply data.length, since a freshly wrapped buffer starts at position 0.
        long end = bf.position() + data.length;
        while (bf.position() < end) {
            int secType = bf.getInt(); // 0x00041000
            if (secType != 266240) {
                throw new MDLFormatException("Bad ATTO section type (" + Integer.toHexString(secType) + ")");
            }
            // objSecLen counts the object body plus 24 bytes: the type, both lengths and the 18
            // skipped bytes. tlen adds the attach point and its zero terminator on top.
            int objType = bf.getShort();
            int tlen = bf.getShort();
            int objSecLen = bf.getShort();

            // 18 bytes of unknown data
            bf.position(bf.position() + 18);
            AttachedObject ao = null;
            if (objType == 0x04) { // Effect
                ao = parseEffect(bf, objSecLen);
            } else if (objType == 0x02) { // Library Object
                ao = parseLibObject(bf, objSecLen);
            } else {
                throw new MDLFormatException("Bad attached object type (" + Integer.toHexString(objType) + ")");
            }
            // Example: a library object has objSecLen 44 (24 plus 16 GUID bytes plus a 4-byte
            // float); with attach point 'hand' tlen is 49, so 49 - 44 - 1 = 4 bytes are read and
            // the terminator is skipped next.
            int attPtLen = tlen - objSecLen - 1;
            if (attPtLen < 0 || attPtLen > bf.remaining()) {
                throw new MDLFormatException("Bad attach point length (" + attPtLen + ")");
            }
            byte[] attPtBuf = new byte[attPtLen];
            bf.get(attPtBuf);
            // Decodes with the platform default charset; trim also strips any zero bytes at either
            // end.
            ao.attachPoint = new String(attPtBuf).trim();
            bf.get(); // jump 00-byte
            objects.add(ao);

            // end section
            secType = bf.getInt(); // 0x00041001
            if (secType != 266241) {
                throw new MDLFormatException(
                        "at " + bf.position() + " Bad ATTO end section type (" + Integer.toHexString(secType) + ")");
            }
        }
    }

    private AttachedObject parseEffect(ByteBuffer bf, int objSecLen) {
        Effect fx = new Effect();
        byte[] nameBuf = new byte[80];
        bf.get(nameBuf); // effect name
        fx.name = new String(nameBuf).trim();
        // The body after the 80-byte name is objSecLen minus the 24 counted header bytes minus 80,
        // so the parameter bytes include their terminator, which trim removes.
        byte[] paramsBuf = new byte[objSecLen - 80 - 24];
        bf.get(paramsBuf);
        fx.params = new String(paramsBuf).trim();
        return fx;
    }

    /**
     * Reads a fixed 20 bytes, a 16-byte GUID and a little-endian float, without consulting
     * objSecLen.
     */
    private AttachedObject parseLibObject(ByteBuffer bf, int objSecLen) throws MDLFormatException {
        LibraryObject lo = new LibraryObject();
        byte[] guidData = new byte[16];
        bf.get(guidData);
        lo.guid = new GUID(guidData);
        lo.scale = bf.getFloat();
        return lo;
    }

    @Override
    public String toString() {
        return objects.toString();
    }

    public List<AttachedObject> getObjects() {
        return objects;
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        System.out.println("Exporting " + exporter);
        for (AttachedObject ao : objects) {
            exporter.writeInt(266240);
            short objType = 0x00, totalLen = 0x00, objSecLen = 0x00;
            if (ao instanceof LibraryObject) {
                objType = 0x02;
                objSecLen = 0x2C;
            } else if (ao instanceof Effect) {
                Effect fx = (Effect) ao;
                objType = 0x04;
                objSecLen = (short) (80 + 24 + fx.params.length() + 1);
            }
            // Lengths come from String.length(), which equals the written byte count only when
            // every character encodes to one byte.
            totalLen = (short) (objSecLen + ao.attachPoint.length() + 1);

            exporter.writeShort(objType);
            exporter.writeShort(totalLen);
            exporter.writeShort(objSecLen);

            // Writes zeros in place of the 18 bytes the parser skips.
            for (int i = 0; i < 18; i++) {
                exporter.writeByte(0x00);
            }
            if (ao instanceof LibraryObject) {
                LibraryObject lo = (LibraryObject) ao;
                exporter.write(lo.guid.getData());
                exporter.writeFloat(lo.scale);
            } else if (ao instanceof Effect) {
                Effect fx = (Effect) ao;
                exporter.writeStringFixed(fx.name, 80);
                exporter.writeString(fx.params);
                exporter.writeByte(0x00);
            }
            exporter.writeString(ao.attachPoint);
            exporter.writeByte(0x00);
            exporter.writeInt(266241);
        }
    }

}
