/*
 * Builds a small model file in memory from nested sections and parses it with the complete section
 * factory. It checks the name, GUID, bounding box and reference point read from it, then writes
 * the model to a byte buffer and to a file and expects the exact input bytes each time. A second
 * test changes the first byte and expects the root check to refuse the file.
 */
package org.dorlevik.valrarel.mdl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.data.BBoxData;
import org.dorlevik.valrarel.mdl.data.ModelUtils;
import org.dorlevik.valrarel.mdl.data.RefPointData;
import org.junit.Test;

public class MDLTest {

    /**
     * Lays out a section as its name, the body length as a little-endian int, then the body. The
     * name must be four single-byte characters, because the buffer is sized for exactly eight
     * header bytes.
     */
    private static byte[] section(String name, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.write(p, 0, p.length);
        }
        ByteBuffer bb = ByteBuffer.allocate(8 + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        bb.put(name.getBytes()).putInt(body.size()).put(body.toByteArray());
        return bb.array();
    }

    /**
     * n must equal the bytes the values take: four per Float or Integer, plus each array's length.
     * The bounding box below is six floats, 24 bytes. The reference point is two ints plus the six
     * bytes of hook1 and its terminator, 14.
     */
    private static byte[] le(int n, Object... values) {
        ByteBuffer bb = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
        for (Object v : values) {
            if (v instanceof Float) bb.putFloat((Float) v);
            else if (v instanceof Integer) bb.putInt((Integer) v);
            else bb.put((byte[]) v);
        }
        return bb.array();
    }

    static byte[] sampleModel() {
        byte[] guid = new byte[16];
        for (int i = 0; i < 16; i++) guid[i] = (byte) (i * 17);
        byte[] bbox = le(24, -1f, 0f, -2f, 1f, 3f, 2f);
        byte[] refp = le(14, 7, 6, "hook1\0".getBytes());
        // scene graph: node 0 has child 1, each with its own matrix offset
        byte[] scen = le(16, 0xFFFF0001, 64, 0xFFFFFFFF, 128);
        return section("RIFF", "MDLX".getBytes(),
                section("MDLG", guid),
                section("MDLN", "tower\0".getBytes()),
                section("MDLD", section("BBOX", bbox), section("REFL", section("REFP", refp)), section("SCEN", scen)));
    }

    @Test
    public void parsesSectionsAndWritesThemBackByteForByte() throws Exception {
        byte[] file = sampleModel();
        // Passes a copy, so file stays the reference bytes whatever MDL does with its array.
        MDL mdl = new MDL(MDLFactory.getCompleteFactory(), file.clone());
        assertEquals("MDLX", ((RIFFHeaderSection) mdl.getRootSection()).getSubType());
        ModelUtils.parseData(mdl);
        assertEquals("tower", ModelUtils.getModelName(mdl));
        // The GUID body starts at offset 20: eight bytes of RIFF header, the four-byte MDLX
        // subtype, then the MDLG section's own eight-byte name and length.
        assertEquals(new GUID(java.util.Arrays.copyOfRange(file, 20, 36)), ModelUtils.getModelGUID(mdl));
        BBoxData bbox = (BBoxData) mdl.findSection("BBOX").getExportedData();
        assertEquals(-2f, bbox.getMinZ(), 0);
        assertEquals(3f, bbox.getMaxY(), 0);
        assertTrue(mdl.findSection("REFL") instanceof MDLListSection);
        assertEquals("hook1", RefPointData.from(mdl.findSection("REFP")).getName());

        ByteArrayLEDataOutputAdapter out = new ByteArrayLEDataOutputAdapter(file.length);
        mdl.write(new RIFFExporter(out));
        assertArrayEquals(file, out.toByteArray());
        java.io.File f = java.io.File.createTempFile("mdltest", ".mdl");
        f.deleteOnExit();
        java.nio.file.Files.write(f.toPath(), new byte[file.length + 100]); // a longer file is replaced
        mdl.write(f);
        assertArrayEquals(file, java.nio.file.Files.readAllBytes(f.toPath()));
    }

    @Test
    public void refusesAFileThatIsNotRiff() throws Exception {
        byte[] file = sampleModel();
        // Only the first letter of the root tag changes, so the expected failure comes from the
        // root check alone.
        file[0] = 'X';
        try {
            new MDL(MDLFactory.getCompleteFactory(), file);
            fail();
        } catch (MDLFormatException e) {
            assertEquals(MDLFormatException.ERROR_MDL_ROOT_IS_NON_RIFF, e.getErrno());
        }
    }
}
