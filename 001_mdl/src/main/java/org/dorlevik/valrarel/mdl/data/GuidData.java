/*
 * Wraps a section's raw bytes as a GUID and writes that GUID's bytes back on export. setGuid
 * replaces the value the next export writes, and toString shows both the standard and old registry
 * forms.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class GuidData implements ParsedData {
    private GUID guid = GUID.EMPTY_GUID;

    GuidData(byte[] data) {
        guid = new GUID(data);
    }

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        exporter.write(guid.getData());
    }

    @Override
    public String toString() {
        return guid.toString() + " (" + guid.toOldRegistryString() + ")";
    }

}
