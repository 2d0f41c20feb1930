/*
 * Keeps a section's zero-terminated text as a String: the last byte is dropped on read and a zero
 * byte is appended on export, using the platform default charset.
 */
package org.dorlevik.valrarel.mdl.data;

import java.io.IOException;

import org.dorlevik.valrarel.mdl.ParsedData;
import org.dorlevik.valrarel.mdl.RIFFExporter;

public class NameData implements ParsedData {

    private String name = null;

    NameData(byte[] data) {
        // Empty data gives a length of -1, which the String constructor rejects.
        name = new String(data, 0, data.length - 1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void export(RIFFExporter exporter) throws IOException {
        exporter.write(name.getBytes());
        exporter.writeByte(0x00);
    }

    @Override
    public String toString() {
        return "'" + name + "' len = " + name.length();
    }

}
