package org.dorlevik.valrarel.mdl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collection;

import org.dorlevik.leio.LERandomAccessFile;

/**
 * MDL file container. It handles the complete MDL file, parsing and building
 * depending from the requested SubElements.
 * 
 */
public class MDL
{
    /**
     * RIFF section name.
     */
    public static final String RIFF_HEADER = "RIFF";

    /**
     * MDLD section name.
     */
    public static final String MODEL_DATA = "MDLD"; // MDL high-level container

    /**
     * MDLG section name.
     */
    public static final String GUID_DATA = "MDLG"; // GUID values

    /**
     * MDLN section name.
     */
    public static final String MODEL_NAME = "MDLN"; // MDL name info (nul-

    // terminated string)

    /**
     * MDLH section name.
     */
    public static final String MODEL_HEADER = "MDLH"; // MDL header

    /**
     * PLAL section name.
     */
    public static final String PLATFORM_LIST = "PLAL"; // MDL platform list
    // container

    /**
     * REFL section name.
     */
    public static final String REFERENCE_LIST = "REFL"; // External
    // reference list
    // container

    /**
     * VISL section name.
     */
    public static final String VISIBILITY_LIST = "VISL"; // Visibility list
    // container

    /**
     * VERB section name.
     */
    public static final String VERTEX_BUFFER = "VERB"; // Vertex buffer
    // container

    /**
     * VERT section name.
     */
    public static final String VERTEX_LIST = "VERT"; // Vertex list (contains

    // part data for 1 vertex)

    /**
     * SHAM section name.
     */
    public static final String SHADOW_MODEL = "SHAM"; // Shadow model data

    /**
     * LODT section name.
     */
    public static final String LOD_TABLE = "LODT"; // LOD table (contains
    // LODE blocks)

    /**
     * LODE section name.
     */
    public static final String LOD_TABLE_ENTRY = "LODE"; // LOD table 1 LoD

    // entry container

    /**
     * AMAP section name.
     */
    public static final String ANIMATION_MAP = "AMAP"; // Animation collection

    // definition

    /**
     * ATTO section name.
     */
    public static final String ATTACHED_OBJECTS_LIST = "ATTO"; // Attached
    // object list
    // container

    /**
     * BBOX section name.
     */
    public static final String BOUNDING_BOX = "BBOX"; // Minimum box for LoD &
    // aircraft clipping

    /**
     * PART section name.
     */
    public static final String PART_DATA = "PART"; // MDL model part
    // description

    /**
     * RADI section name.
     */
    public static final String RADIUS = "RADI"; // Radius for aircraft
    // clipping

    /**
     * TRAN section name.
     */
    public static final String TRANSFORMATION_MATRICES = "TRAN"; // Translation
    // and
    // scaling
    // matrix
    // block

    /**
     * REFP section name.
     */
    public static final String REFERENCE_POINT = "REFP"; // Panel or gauge
    // position/normal
    // block

    /**
     * SCEN section name.
     */
    public static final String SCENEGRAPH_DATA = "SCEN"; // Scenegraph
    // description
    // (contains SCJC
    // and/or SCVL
    // children)

    /**
     * SCAL section name.
     */
    public static final String SCENEGRAPH_ANIMATION_LINKAGE = "SCAL";

    /**
     * SCVL section name. Scenegraph visibility animator linkage
     */
    public static final String SCENEGRAPH_VISIBILITY_LINKAGE = "SCVL";

    /**
     * SCJC joint constraints
     */
    public static final String SCENEGRAPH_JOINT_CONSTRAINTS = "SCJC";

    /**
     * SCBR bone reference
     */
    public static final String SCENEGRAPH_BONE_REF = "SCBR";

    /**
     * ANIB
     */
    public static final String ANIMATION_BLOCK = "ANIB";

    /**
     * IKCL IK chains
     */
    public static final String IK_CHAINS = "IKCL";

    /**
     * IKJC IK joint constraints
     */
    public static final String IJ_JOINT_CONSTRAINTS = "IKJC";

    /**
     * INDE
     */
    public static final String INDEX_LIST = "INDE";

    /**
     * MATE
     */
    public static final String MATERIAL_LIST = "MATE";

    /**
     * PARA
     */
    public static final String PARAMS_BLOCK = "PARA";

    /**
     * SCBR bone reference
     */
    public static final String SCENEGRAPH_BONE = "SCBR";

    /**
     * TANS
     */
    public static final String TANSPACE = "TANS";

    /**
     * TEXT
     */
    public static final String TEXTURE_LIST = "TEXT";

    /**
     * CRAS
     */
    public static final String CRASHBOX = "CRAS";

    /**
     * INTE
     */
    public static final String INTERIOR_MODEL = "INTE";

    /** Riff header section. */
    private MDLSection rootSection; // Root section is typically RIFF header

    /** factory used to instantiate sections. */
    private final MDLFactory factory;

    /**
     * Init constructor from file names.
     * 
     * @param factory     factory used to build MDLSections
     * @param fileName    name of the MDL file
     * @throws MDLFormatException 
     * @throws IOException 
     */
    public MDL(MDLFactory factory, String fileName) throws IOException, MDLFormatException
    {
	this(factory, new File(fileName));
    }

    /**
     * Init constructor from files.
     * 
     * @param factory      factory used to build MDLSections
     * @param f            file containing the model
     * @throws MDLFormatException 
     * @throws IOException 
     */
    public MDL(MDLFactory factory, File f) throws IOException, MDLFormatException
    {
	this.factory = factory;
	// The file is held under a shared lock while parsing, so a writer asking for an exclusive lock
	// over it has to wait.
	RandomAccessFile raf = new RandomAccessFile(f, "r"); // RAF for locking
	try
	{
	    FileChannel fc = raf.getChannel();
	    FileLock fl = fc.lock(0, fc.size(), true); // Share lock
	    ByteBuffer bf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()); // map ref is valid even after file is closed
	    // RIFF lengths and the other numbers in the file are little-endian.
	    bf.order(ByteOrder.LITTLE_ENDIAN);
	    rootSection = parseRoot(bf);
	    // A mapping is only released when its buffer is garbage collected. Dropping the reference and
	    // asking for a collection lets the file be unmapped sooner once parsing is done.
	    bf = null;
	    fl.release();
	    fc.close();
	    fl = null;
	    fc = null;
	    raf.close();
	    raf = null;
	    System.gc();
	}
	finally
	{
	    if (raf != null)
	    {
		raf.close(); // also closes the channel and releases its lock
	    }
	}
    }

    /**
     * Init constructor for buffers.
     * 
     * @param factory      factory used to build MDLSections
     * @param data         array containing the model
     * @throws MDLFormatException 
     * @throws IOException 
     */
    public MDL(MDLFactory factory, byte[] data) throws MDLFormatException, IOException
    {
	// wrap does not copy, so the parse reads straight from the caller's array.
	this(factory, ByteBuffer.wrap(data));
    }

    /**
     * Init constructor for buffers.
     * 
     * @param factory      factory used to build MDLSections
     * @param bf           buffer containing the model
     * @throws MDLFormatException 
     * @throws IOException 
     */
    public MDL(MDLFactory factory, ByteBuffer bf) throws MDLFormatException, IOException
    {
	this.factory = factory;
	// This changes the byte order of the caller's buffer, and parsing advances its position.
	bf.order(ByteOrder.LITTLE_ENDIAN);
	rootSection = parseRoot(bf);
    }

    /**
     * Init constructor, complete parse using the complete factory.
     * 
     * @param fileName name of the MDL file
     * @throws MDLFormatException 
     * @throws IOException 
     */
    public MDL(String fileName) throws IOException, MDLFormatException
    {
	this(MDLFactory.getCompleteFactory(), fileName);
    }

    /**
     * Parse the root node. Nodes in MDL file are in RIFF format.
     * 
     * @param bf      MDL file buffer
     * @return root node
     * @throws MDLFormatException 
     * @throws IOException 
     */
    private MDLSection parseRoot(ByteBuffer bf) throws MDLFormatException, IOException
    {
	byte[] nameBuf = new byte[4]; // section name
	// A buffer shorter than 8 bytes makes get/getInt throw BufferUnderflowException, not
	// MDLFormatException.
	bf.get(nameBuf); // read the section name
	String secName = new String(nameBuf); // convert to string
	int len = bf.getInt(); // get encoded section length

	// The length is checked before the name, so a non-RIFF file with an impossible length reports
	// a size error.
	if (len < 0 || len > bf.remaining()) // Invalid length
	{
	    throw new MDLFormatException(MDLFormatException.ERROR_INVALID_RIFF_HDR_SIZE);
	}
	if (!RIFF_HEADER.equals(secName))
	{
	    throw new MDLFormatException(MDLFormatException.ERROR_MDL_ROOT_IS_NON_RIFF);
	}
	// The root is always parsed as a RIFFHeaderSection, whatever factory is used.
	RIFFHeaderSection hdr = new RIFFHeaderSection(this, len, bf);
	return hdr;
    }

    /**
     * Parse data at given buffer.
     * 
     * @param limit   length of data zone to parse
     * @param bf      MDL file buffer
     * @param coll    collection receiving the parsed sections (null to skip them)
     * @throws MDLFormatException 
     * @throws IOException 
     */
    void parseData(int limit, ByteBuffer bf, Collection<MDLSection> coll) throws IOException, MDLFormatException
    {
	// limit includes the 8-byte headers. For example, children with 12 and 4 data bytes consume 20
	// + 12 = 32.
	int i;
	byte[] nameBuf = new byte[4]; // section name
	for (i = 0; i < limit;)
	{
	    if (bf.remaining() < 8) // not enough data for a section header
	    {
		throw new MDLFormatException(MDLFormatException.ERROR_INVALID_RIFF_HDR_SIZE);
	    }
	    bf.get(nameBuf); // read the section name
	    String secName = new String(nameBuf); // convert to string
	    int len = bf.getInt(); // get encoded section length
	    // Each child is checked only against bf.remaining(), not against limit. A child running
	    // past limit simply ends the loop with i above limit.
	    if (len < 0 || len > bf.remaining()) // Invalid length
	    {
		throw new MDLFormatException(MDLFormatException.ERROR_INVALID_RIFF_HDR_SIZE);
	    }
	    i += len + 8; // 8 = secName + len
	    if (coll == null)
	    {
		// With no collection, children are skipped by position without building any section.
		bf.position(bf.position() + len); // skip
		continue;
	    }
	    // Builders must leave bf exactly len bytes past the header. The next header is read from
	    // wherever bf is left, so reading more or fewer bytes misaligns every later section.
	    MDLSection ms = factory.buildSection(this, secName, len, bf);
	    coll.add(ms);
	} // i
    }

    /**
     * Access to root section.
     * 
     * @return root node
     */
    public MDLSection getRootSection()
    {
	return rootSection;
    }

    /**
     * Find a section with given name. Returns the first section found with given
     * name, searching from the root section. For the default parser, there is
     * always either zero or only one child node with the same name.
     * 
     * @param secName section name to look for. Name must match exactly.
     * @return first section with given name. Null if not found.
     */
    public MDLSection findSection(String secName)
    {
	return findSection(rootSection, secName);
    }

    /**
     * Find a section with given name. Returns the first section found with given
     * name. For the default parser, there is always either zero or only one child
     * node with the same name.
     * 
     * @param from root section to search from
     * @param secName section name to look for. Name must match exactly.
     * @return first section with given name. Null if not found.
     */
    public MDLSection findSection(MDLSection from, String secName)
    {
	// This is a depth-first pre-order search that tests the node itself first, so looking for
	// "RIFF" returns the root.
	if (from.sectionName.equals(secName))
	{
	    return from;
	}

	// Only list sections are searched into. Children kept as raw data are not looked inside.
	if (from instanceof MDLListSection)
	{
	    MDLListSection list = (MDLListSection) from;
	    for (MDLSection ms : list)
	    {
		MDLSection res = findSection(ms, secName);
		if (res != null)
		{
		    return res;
		}
	    }
	}

	return null;
    }

    /**
     * write whole model to a RIFFExporter.
     * 
     * @param exporter RIFFExporter to write to
     * @throws IOException 
     */
    public void write(RIFFExporter exporter) throws IOException
    {
	// The root export recursively writes every child, and each child's length is patched as its
	// section closes.
	rootSection.export(exporter);
    }

    /**
     * Save an MDL model to a file.
     * 
     * @param outFile file to write, opened in read/write mode; an existing file is replaced
     * @throws IOException 
     */
    public void write(File outFile) throws IOException
    {
	outFile.delete();
	LERandomAccessFile out = new LERandomAccessFile(outFile, "rw");
	try
	{
	    RIFFExporter re = new RIFFExporter(out);

	    write(re);
	}
	finally
	{
	    out.close();
	}
    }

    /**
     * Save an MDL model to a file.
     * 
     * @param fileName name of the file to write
     * @throws IOException 
     */
    public void write(String fileName) throws IOException
    {
	write(new File(fileName));
    }

}
