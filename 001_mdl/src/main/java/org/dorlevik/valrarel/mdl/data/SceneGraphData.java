/*
 * Decodes a scene graph stored as fixed 8-byte records: a short child index, a short peer index
 * (-1 for none) and an int. Each entry is linked to its child and peer objects, and an entry's id
 * is its position in the record list. Before export, fixIds rewrites the stored indices from the
 * object links, so relinking entries changes the written data.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class SceneGraphData implements ParsedData {
    
    public class SceneEntry {
        public short id;
        public short childId;
        public short peerId;
        public int misc;
        
        public SceneEntry child;
        public SceneEntry peer;

        @Override
        public String toString() {
            return id + " {" + childId + "#" + (childId != -1 ? child.id : "") + "," + peerId + "#" + (peerId != -1 ? peer.id : "") + " : " + misc + "}\n";
        }
        
     
    }

    private List<SceneEntry> entries = new ArrayList<>();

    SceneGraphData(byte[] data) {
        ByteBuffer bf = ByteBuffer.wrap(data);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        // The counter is a short, so ids wrap negative after 32767 entries.
        short i = 0;
        while (bf.remaining() > 0) {
            SceneEntry se = new SceneEntry();
            entries.add(se);
            se.id = i++;
            se.childId = bf.getShort();
            se.peerId = bf.getShort();
            se.misc = bf.getInt();
        }
        
        // resolve children and peers
        resolve();
    }

    /**
     * Runs only after all entries exist, since an index may point forward; an index out of range
     * throws IndexOutOfBoundsException.
     */
    private void resolve() {
        for (SceneEntry se : entries) {
            if (se.childId != -1) {
                se.child = entries.get(se.childId);
            }
            if (se.peerId != -1) {
                se.peer = entries.get(se.peerId);
            }
        }
    }
    
    // this fixes childId and peerId entries
    private void fixIds() {
        // A null link leaves the stored index as it was, so clearing a link also needs childId or
        // peerId set to -1.
        for (SceneEntry se : entries) {
            if (se.child != null) {
                se.childId = se.child.id;
            }
            if (se.peer != null) {
                se.peerId = se.peer.id;
            }
        }
    }

    @Override
    public String toString() {
        return entries.toString();
    }

    public List<SceneEntry> getEntries() {
        return entries;
    }
    
    @Override
    public void export(RIFFExporter exporter) throws IOException {
        fixIds();
        for (SceneEntry se: entries) {
            exporter.writeShort(se.childId);
            exporter.writeShort(se.peerId);
            exporter.writeInt(se.misc);
        }
    }

}
