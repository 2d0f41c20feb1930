/*
 * Holds the metadata of one library model: GUID, name, description, bounding box, format subtype,
 * animation flag, attach point names and export flags. An element is built either from a parsed
 * MDL model, which is then discarded, or from a binary database stream. The stream is written back
 * by saveBinaryDB in exactly the field order the stream constructor reads, so both must change
 * together. clone copies the data but leaves out the owning library and the thumbnails.
 */
package valrarel.whisplacer.library;

import valrarel.whisplacer.fspreview.ExportState;
import valrarel.whisplacer.utils.Log;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;

import org.dorlevik.GUID;
import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.MDLFactory;
import org.dorlevik.valrarel.mdl.MDLFormatException;
import org.dorlevik.valrarel.mdl.MDLListSection;
import org.dorlevik.valrarel.mdl.MDLSection;
import org.dorlevik.valrarel.mdl.RIFFHeaderSection;
import org.dorlevik.valrarel.mdl.data.BBoxData;
import org.dorlevik.valrarel.mdl.data.ModelUtils;
import org.dorlevik.valrarel.mdl.data.RefPointData;

public class LibraryElement implements Cloneable {

	private GUID guid;

	/* inferred from the MDL file */
	private String name;

	private String description;

	/* the library this element belongs to */
	private Library library;

	/* these will be inferred from the MDL file */
	private double bboxMinX, bboxMinY, bboxMinZ;

	private double bboxMaxX, bboxMaxY, bboxMaxZ;

	private String fsVersion;

	private boolean animated;

	private String[] attachPointNames;

	/* set if this element has been exported */
	private boolean exported;

	/* set if this element has been exported as MDL file */
	private transient boolean exportedAsMdl;

	/** for sorting objects into the right category on export */
	private transient ExportState futureExportState;

	/**
	 * used to signal not to get instances of this element into the scenery, because it might be an object that is used
	 * for exports only.
	 */
	private transient boolean inhibitInsert;

	private transient Thumb thumbnail3D;

	private transient Thumb thumbnail2D;

	private final static transient Log log = Log.getLog();

	/**
	 * Shared by every element; getSectionFactory creates it on first use and reuses it for all
	 * later MDL loads.
	 */
	static MDLFactory mdlSectionFactory;

	public LibraryElement(GUID guid, String name) {
		this.guid = guid;
		this.name = name;
	}

	public static MDLFactory getSectionFactory() {
		if (mdlSectionFactory == null) {
			mdlSectionFactory = MDLFactory.getCompleteFactory().clone();
			// Only MDLD and REFL lists are marked for parsing; the MDL constructor relies on REFL
			// to collect attach point names.
			mdlSectionFactory.setParseList("MDLD", true); //$NON-NLS-1$
			mdlSectionFactory.setParseList("LODT", false); //$NON-NLS-1$
			mdlSectionFactory.setParseList("PLAL", false); //$NON-NLS-1$
			mdlSectionFactory.setParseList("REFL", true); // we really want those! //$NON-NLS-1$
			mdlSectionFactory.setParseList("VISL", false); //$NON-NLS-1$
			mdlSectionFactory.setParseList("VERB", false); //$NON-NLS-1$
			mdlSectionFactory.setParseList("SHAM", false); //$NON-NLS-1$
		}
		return mdlSectionFactory;
	}

	/**
	 * Used only by clone, which fills every field itself.
	 */
	private LibraryElement() {}

	public LibraryElement(File mdlFile, GUID guessGuid) throws MDLFormatException, IOException {
		this(new MDL(getSectionFactory(), mdlFile), guessGuid);
	}

	public LibraryElement(ByteBuffer bf, GUID guessGuid) throws MDLFormatException, IOException {
		this(new MDL(getSectionFactory(), bf), guessGuid);
	}

	/**
	 * Create the element details from the given MDL structure and store some relevant data, but don't keep the MDL
	 * instance: guid and name are taken from the model if possible, otherwise the guessed GUID is used and the name
	 * falls back to the GUID's registry string.
	 * 
	 * @param m
	 * @param guessGuid
	 * @throws MDLFormatException
	 */
	public LibraryElement(MDL m, GUID guessGuid) throws MDLFormatException {
		// The model's own GUID wins; guessGuid is used only when the model has none.
		guid = ModelUtils.getModelGUID(m);
		if (guid == null) {
			guid = guessGuid;
		}
		name = ModelUtils.getModelName(m);
		// The fallback reads guid, so guessGuid must be non-null whenever the model carries
		// neither a GUID nor a name.
		if (name == null) {
			name = guid.toRegistryString();
		}
		MDLSection bboxSection = m.findSection("BBOX"); //$NON-NLS-1$
		BBoxData bbox = (BBoxData) ModelUtils.getOrBuildExportedData(bboxSection);
		// Without a BBOX section all six bounds stay at 0.0, so every extent is 0.
		if (bbox != null) {
			bboxMinX = bbox.getMinX();
			bboxMinY = bbox.getMinY();
			bboxMinZ = bbox.getMinZ();
			bboxMaxX = bbox.getMaxX();
			bboxMaxY = bbox.getMaxY();
			bboxMaxZ = bbox.getMaxZ();
		}
		MDLSection rootSection = m.getRootSection();
		if (rootSection != null && rootSection instanceof RIFFHeaderSection) {
			fsVersion = ((RIFFHeaderSection) rootSection).getSubType();
		}
		// Either an ANIM or an ANIB section marks the element as animated.
		MDLSection ms = m.findSection("ANIM"); //$NON-NLS-1$
		if (ms != null) {
			animated = true;
		}
		ms = m.findSection("ANIB"); //$NON-NLS-1$
		if (ms != null) {
			animated = true;
		}
		/* sample the reference points name from the model */
		MDLSection refl = m.findSection("REFL"); //$NON-NLS-1$
		// A missing or empty REFL list leaves attachPointNames null. Otherwise each entry fills
		// one slot in list order, and entries without readable point data become "none". For
		// example, three entries with the second unreadable give {name0, "none", name2}.
		if (refl != null && refl instanceof MDLListSection) {
			MDLListSection refpList = (MDLListSection) refl;
			int nAtt = refpList.size();
			if (nAtt > 0) {
				this.attachPointNames = new String[nAtt];
				int i = 0;
				for (MDLSection refpSec : refpList) {
					RefPointData rp = RefPointData.from(refpSec);
					String rpName = rp != null ? rp.getName() : "none"; //$NON-NLS-1$
					this.attachPointNames[i++] = rpName;
				}
			}
		}
	}

	/**
	 * Reads the layout written by saveBinaryDB, field for field and in the same order.
	 */
	LibraryElement(Library parentLib, int fileVersion, DataInput in) throws IOException {
		this.library = parentLib;
		int flags = in.readInt();
		// Flag bits are 1 for animated, 2 for exported and 4 for exportedAsMdl. For example, flags
		// 5 sets animated and exportedAsMdl.
		animated = hasFlag(flags, 1);
		exported = hasFlag(flags, 2);
		exportedAsMdl = hasFlag(flags, 4);
		// The GUID is read through GUID(DataInput), matching the raw getData bytes that
		// saveBinaryDB writes.
		guid = new GUID(in);
		name = readString(in);
		description = readString(in);
		bboxMinX = in.readDouble();
		bboxMinY = in.readDouble();
		bboxMinZ = in.readDouble();
		bboxMaxX = in.readDouble();
		bboxMaxY = in.readDouble();
		bboxMaxZ = in.readDouble();
		fsVersion = readString(in);
		int nAtt = in.readInt();
		// saveBinaryDB writes a null array as count 0, so after a round trip the names come back
		// as an empty array rather than null.
		this.attachPointNames = new String[nAtt];
		for (int i = 0; i < nAtt; i++) {
			this.attachPointNames[i] = readString(in);
		}
	}

	void saveBinaryDB(DataOutput out) throws IOException {
		int flags = 0;
		if (animated) {
			flags |= 1;
		}
		if (exported) {
			flags |= 2;
		}
		if (exportedAsMdl) {
			flags |= 4;
		}
		out.writeInt(flags);
		out.write(guid.getData());
		writeString(out, name);
		writeString(out, description);
		out.writeDouble(bboxMinX);
		out.writeDouble(bboxMinY);
		out.writeDouble(bboxMinZ);
		out.writeDouble(bboxMaxX);
		out.writeDouble(bboxMaxY);
		out.writeDouble(bboxMaxZ);
		writeString(out, fsVersion);
		// The count comes first so the reader can size the array before reading the names.
		out.writeInt(this.attachPointNames != null ? this.attachPointNames.length : 0);
		if (this.attachPointNames != null) {
			for (String attPt : this.attachPointNames) {
				writeString(out, attPt);
			}
		}
	}

	private boolean hasFlag(int v, int mask) {
		return (v & mask) != 0;
	}

	/**
	 * Strings are stored as an int byte length followed by ISO-8859-1 bytes. A null string is
	 * written as length -1 with no bytes.
	 */
	private void writeString(DataOutput out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		// Characters outside ISO-8859-1 cannot be encoded and come back as '?' when read.
		byte[] bb = s.getBytes("ISO-8859-1"); //$NON-NLS-1$
		out.writeInt(bb.length);
		out.write(bb);
	}

	private String readString(DataInput in) throws IOException {
		int len = in.readInt();
		// Any length of zero or below reads back as null, so an empty string also comes back as
		// null.
		if (len <= 0) {
			return null;
		}
		byte[] dataTemp = new byte[len];
		in.readFully(dataTemp);
		return new String(dataTemp, "ISO-8859-1"); //$NON-NLS-1$
	}

	void setLibrary(Library library) {
		this.library = library;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Library getLibrary() {
		return library;
	}

	public GUID getGUID() {
		return guid;
	}

	public boolean isAnimated() {
		return animated;
	}

	public double getBboxMaxX() {
		return bboxMaxX;
	}

	public double getBboxMaxY() {
		return bboxMaxY;
	}

	public double getBboxMaxZ() {
		return bboxMaxZ;
	}

	public double getBboxMinX() {
		return bboxMinX;
	}

	public double getBboxMinY() {
		return bboxMinY;
	}

	public double getBboxMinZ() {
		return bboxMinZ;
	}

	public String getBBoxString() {
		// Reports the X, Y and Z extents as max minus min. The #.## pattern rounds to two decimals
		// and drops trailing zeros, so extents 2.0, 1.5 and 0.25 give "2 x 1.5 x 0.25".
		return MessageFormat.format(
				"{0,number,#.##} x {1,number,#.##} x {2,number,#.##}", 
				bboxMaxX - bboxMinX, 
				bboxMaxY - bboxMinY, 
				bboxMaxZ - bboxMinZ);
	}

	public String getFsVersion() {
		return fsVersion;
	}

	public boolean isMDLX() {
		// True only when the RIFF subtype taken from the model, or read from the stream, is
		// exactly "MDLX".
		return "MDLX".equals(fsVersion); //$NON-NLS-1$
	}

	public String[] getAttachPointNames() {
		return attachPointNames;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExported() {
		return exported;
	}

	/** set exported state and also inhibit the use for scenery insert together */
	public void setExported(boolean exported) {
		// inhibitInsert is tied to the export state: an element marked not exported is also kept
		// out of scenery inserts, and marking it exported allows inserts again.
		this.exported = exported;
		this.inhibitInsert = !exported;
	}

	public boolean isExportedAsMdl() {
		return exportedAsMdl;
	}

	public void setExportedAsMdl(boolean exportedAsMdl) {
		this.exportedAsMdl = exportedAsMdl;
	}

	public ExportState getFutureExportState() {
		// The field is transient and never written or read, so a loaded element reports LEAVE
		// until a state is set.
		if (futureExportState == null) {
			futureExportState = ExportState.LEAVE;
		}
		return futureExportState;
	}

	public void setFutureExportState(ExportState exportState) {
		this.futureExportState = exportState;
	}

	public void setInhibitInsert(boolean inhibitInsert) {
		this.inhibitInsert = inhibitInsert;
	}

	public boolean isInhibitInsert() {
		return this.inhibitInsert;
	}

	@Override
	public String toString() {
		return name + " " + guid + " [" + fsVersion + " " + animated + "]";
	}

	@Override
	public int hashCode() {
		// Hashes on the GUID alone, so elements with the same GUID land in the same bucket
		// whatever their other fields hold.
		return guid.hashCode();
	}

	/**
	 * Clones all relevant data (No library, no thumbnails!)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public LibraryElement clone() {
		// inhibitInsert and futureExportState are not copied, so the clone starts with false and,
		// through its getter, LEAVE.
		LibraryElement le = new LibraryElement();
		le.animated = animated;
		// The clone shares the same attach point array as the original rather than a copy of it.
		le.attachPointNames = attachPointNames;
		le.bboxMaxX = bboxMaxX;
		le.bboxMaxY = bboxMaxY;
		le.bboxMaxZ = bboxMaxZ;
		le.bboxMinX = bboxMinX;
		le.bboxMinY = bboxMinY;
		le.bboxMinZ = bboxMinZ;
		le.description = description;
		le.exported = exported;
		le.exportedAsMdl = exportedAsMdl;
		le.fsVersion = fsVersion;
		le.guid = guid;
		le.library = null;
		le.name = name;
		le.thumbnail2D = null;
		le.thumbnail3D = null;
		return le;
	}

	/**
	 * Thumbnails are transient and set only within the package; they are neither saved nor cloned.
	 */
	Object getThumbnail2D() {
		return thumbnail2D;
	}

	void setThumbnail2D(Thumb thumbnail2d) {
		thumbnail2D = thumbnail2d;
	}

	Object getThumbnail3D() {
		return thumbnail3D;
	}

	void setThumbnail3D(Thumb thumbnail3d) {
		thumbnail3D = thumbnail3d;
	}

}
