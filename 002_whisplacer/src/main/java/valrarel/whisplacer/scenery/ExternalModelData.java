/*
 * Model data backed by an MDL held in memory, paired with a file name and a GUID set at
 * construction. getData serializes the MDL through a RIFF exporter into a byte buffer on the first
 * call and caches the bytes. Later calls therefore return the same array, which does not reflect
 * any later changes to the MDL.
 */
package valrarel.whisplacer.scenery;

import java.io.IOException;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.ByteArrayLEDataOutputAdapter;
import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.RIFFExporter;

/**
 * A model data in a standalone MDLFile.
 */
public class ExternalModelData extends ModelData {
    private MDL m;
    private String fileName;
    private byte[] dataCached;

    public ExternalModelData(MDL m, String fileName, GUID g) {
        this.m = m;
        this.fileName = fileName;
        setGuid(g);
    }

    @Override
    public byte[] getData() throws IOException {
        if (dataCached == null) {
            ByteArrayLEDataOutputAdapter ledoAdapter = new ByteArrayLEDataOutputAdapter(
                    4096);
            m.write(new RIFFExporter(ledoAdapter));
            dataCached = ledoAdapter.toByteArray();
        }
        return dataCached;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Returns MDL
     *
     * @return the MDL
     */
    public MDL getMDL() {
        return m;
    }
}
