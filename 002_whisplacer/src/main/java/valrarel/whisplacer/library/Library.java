package valrarel.whisplacer.library;

import valrarel.whisplacer.fspreview.ExportState;
import valrarel.whisplacer.scenery.BGLFormatException;
import valrarel.whisplacer.utils.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorlevik.GUID;

/**
 * <p>
 * <code>Library</code> contains a library of MDL models, a description of the
 * models which are in the library, and an optional BGL file (which can contain
 * models/data which is not present in the library).
 * </p>
 * <p>
 * It also contains a set of sub-Libraries.
 * </p>
 * <p>
 * A <code>Library</code> can be made a "collection". In this case, the "global
 * table" of elements is not updated when it is entered.
 * </p>
 * <p>
 * Libraries can be made "non-significant", in which case they are not exported
 * to BGL.
 * </p>
 * 
 */
public class Library implements Iterable<LibraryElement> {
	private static transient Log log = Log.getLog();
	/**
	 * Default file name for library database.
	 */
	public static final String LIBRARY_DB_FILE = "library.db";

	/**
	 * Base name of library containing currently loaded scenery models.
	 */
	private static final String CURRENT_SCENERY_MODELS = "CurrentScenery";

	/**
	 * Parent library.
	 */
	private Library parentLibrary;

	/**
	 * Short library name
	 */
	private String name;

	/**
	 * BGL file name.
	 */
	private String bglFileName;

	/**
	 * Long description.
	 */
	private String description;

	/**
	 * Map of available library elements, indexed by GUID. This map is filled
	 * when the library is entered.
	 */
	private Map<GUID, LibraryElement> contentsMap = null;

	/**
	 * List of initially available objects, useful for working with collections.
	 */
	private List<LibraryElement> contents = new LinkedList<LibraryElement>();

	/**
	 * List of sub-libraries. May be null.
	 */
	private List<Library> subLibraries = null;

	/**
	 * If true, this Library is a "collection" and the model GUIDs do not count
	 * for the global table.
	 */
	private boolean isCollection = false;
	/**
	 * If true, this library is exported to BGL (see the class comment).
	 */
	private boolean significant = false;

	/**
	 * Significant only for path roots (depth-1 libraries): If true, this
	 * library contains system stock objects, which are not clickable on in the
	 * Editor view.
	 */
	private boolean system = false;

	/**
	 * Significant only for path roots (depth-1 libraries): If true, this
	 * library contains the stock of scenery objects optionnally loaded from
	 * scenery BGL files.
	 */
	private boolean sceneryLib = false;

	/**
	 * Bit masks of the flags word stored in the binary DB. They are part of the file format, so
	 * changing a value misreads existing files.
	 */
	private static final int FLAG_COLLECTION = 0x1, FLAG_SIGNIFICANT = 0x2, FLAG_SYSTEM = 0x4,
			FLAG_SCENERYLIB = 0x8;

	/**
	 * A non-root library attaches itself to its parent and fires TREE there. Only a root gets its
	 * own global GUID table.
	 */
	public Library(Library parentLibrary, String name, String bglFileName, String description) {
		this.parentLibrary = parentLibrary;
		this.name = name;
		this.bglFileName = bglFileName;
		this.description = description;

		if (parentLibrary == null) {
			contentsMap = new HashMap<GUID, LibraryElement>();
		} else {
			if (parentLibrary.subLibraries == null) {
				parentLibrary.subLibraries = new LinkedList<Library>();
			}
			parentLibrary.subLibraries.add(this);
			parentLibrary.firePropertyChange(TREE, null, this);
		}
		// A library backed by a BGL file is always made significant and never a collection, so its
		// models enter the global table.
		if (bglFileName != null) {
			setSignificant(true);
			setCollection(false);
		}
	}

	/* ----------------------------------------------------------------------- */
	/* BGL interface */
	/* ----------------------------------------------------------------------- */

	/**
	 * Read a BGL file given the containing directory and returns a List of
	 * section-descriptors to the MDL models within.
	 * 
	 * @param bglDir
	 *            Directory containing the BGL file.
	 * @return List of MDLData, one for each model.
	 * @exception IOException
	 *                if an IO error occurs
	 * @exception BGLFormatException
	 *                if the BGL file is invalid
	 */
	public List<MDLData> readBGLFile(File bglDir) throws IOException, BGLFormatException {
		// A relative BGL name is resolved against bglDir; an absolute one is used as is.
		File bglFile = new File(bglFileName);
		if (!bglFile.isAbsolute()) {
			bglFile = new File(bglDir, bglFileName);
		}

		RandomAccessFile raf = new RandomAccessFile(bglFile, "r");
		FileChannel fc = raf.getChannel();
		List<MDLData> lmd;
		try {
			// map the file into memory
			ByteBuffer bf = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int) fc.size());
			// The parsed entries record offsets into the file rather than copies of the model bytes.
			lmd = readBGLFile(bf);
		} finally {
			fc.close();
		}

		return lmd;
	}

	/**
	 * Read a BGL file from a ByteBuffer. MDL data is NOT copied.
	 * 
	 * @param bf
	 *            ByteBuffer.
	 * @return List of MDLData
	 * 
	 * @exception IOException
	 *                if an IO error occurs
	 * @exception BGLFormatException
	 *                if the BGL file is invalid
	 */
	public static List<MDLData> readBGLFile(ByteBuffer bf) throws IOException, BGLFormatException {
		/* BGL library header definition */
		bf.order(ByteOrder.LITTLE_ENDIAN);

		// Header layout, little-endian: short id (must be 0x201) at 0, a short at 2, header size
		// at 4, three skipped ints at 8 to 19, section-pointer count at 20.
		bf.position(0);
		int bglId = bf.getShort() & 0xFFFF;
		if (bglId != 0x201)
			throw new BGLFormatException(Messages.get("Library.1"), Integer.toHexString(bglId));

		bf.getShort();
		int hdrSize = bf.getInt();
		List<MDLData> mdlDataSections = new LinkedList<MDLData>();

		// Skip 3 Int32's
		bf.position(bf.position() + 12);

		int nSectPtrs = bf.getInt();

		log.log(Log.BGL_ENGINE, "BGL Library hdrSize=" + hdrSize + " nSecPtrs=" + nSectPtrs);

		/* Section loop */
		for (int i = 0; i < nSectPtrs; i++) {
			// Section pointers are 20-byte records (five ints) starting at offset 56, so pointer 2
			// sits at 56 + 40 = 96. Seeking each time lets parseSection leave the position
			// anywhere.
			bf.position(56 + 4 * 5 * i);

			parseSection(bf, mdlDataSections);
		}

		return mdlDataSections;
	}

	/**
	 * Reads one section pointer: type, version, sub-count, start offset, header size. Only type
	 * 0x2B sections are followed, and they must declare a 16-byte header; all others are skipped
	 * silently.
	 */
	private static void parseSection(ByteBuffer bf, List<MDLData> mdlDataSections) throws IOException, BGLFormatException {
		int type = bf.getInt(), version = bf.getInt(), nsub = bf.getInt(), start = bf.getInt(), hdr = bf
				.getInt();
		log.log(Log.BGL_ENGINE, "Section 0x" + Integer.toHexString(type) + " nsub=" + nsub);
		if (type == 0x2B) {
			if (hdr != 0x10)
				throw new BGLFormatException(Messages.get("Library.0"), hdr);
			bf.position(start);
			parseModelDataSectionHeader(bf, mdlDataSections);
		}
	}

	/**
	 * Reads the four-int header at the section start, then jumps to offset and reads nrec
	 * consecutive 24-byte records from there.
	 */
	private static void parseModelDataSectionHeader(ByteBuffer bf, List<MDLData> mdlDataSections) throws IOException {
		int id = bf.getInt(), nrec = bf.getInt(), offset = bf.getInt(), size = bf.getInt();
		log.log(Log.BGL_ENGINE, "MDL Data id=" + id + " nrec=" + nrec + " offset=" + offset + " size=" + size);
		bf.position(offset);
		// Record offsets are relative to this position. For example, records starting at file
		// offset 200 with a stored offset of 16 give an absolute offset of 216.
		long start = bf.position();
		for (int i = 0; i < nrec; i++) {
			MDLData ms = parseMDLDataSubsection(start, bf);
			mdlDataSections.add(ms);
		}
	}

	/**
	 * One record is 16 GUID bytes followed by an int offset and an int length, 24 bytes in all.
	 * The buffer position ends just past it.
	 */
	private static MDLData parseMDLDataSubsection(long start, ByteBuffer bf) throws IOException {
		byte[] tempGuidData = new byte[16];

		bf.get(tempGuidData);

		MDLData md = new MDLData();

		md.guid = new GUID(tempGuidData);
		md.offset = bf.getInt() + start;
		md.length = bf.getInt();

		return md;
	}

	/* ----------------------------------------------------------------------- */
	/* Root library creation and finding */
	/* ----------------------------------------------------------------------- */

	/**
	 * Create a default library hierarchy containing the default roots:
	 * <ul>
	 * <li>Root</li>
	 * <li>FSX Default</li>
	 * <li>FSX Acceleration</li>
	 * <li>User</li>
	 * <li>CurrentScenery</li>
	 * </ul>
	 * 
	 * @return the root library
	 */
	static Library createDefaultHierarchy() {
		// The order of the root's children matters: upgrading a version-1 DB marks the first four
		// sub-libraries as system. Of these roots only User is significant, so only User is
		// exported to BGL.
		Library root = new Library(null, "Root", null, Messages.get("Library.31"));
		root.setSignificant(false);
		root.setSystem(true);
		root.setCollection(false);
		root.setSceneryLib(false);

		Library fsxDefLib = new Library(root, "FSX Default", null, Messages.get("Library.33"));
		fsxDefLib.setSignificant(false);
		fsxDefLib.setSystem(true);
		fsxDefLib.setCollection(false);
		fsxDefLib.setSceneryLib(false);

		Library fsxAccelLib = new Library(root, "FSX Acceleration", null, Messages.get("Library.35"));
		fsxAccelLib.setSignificant(false);
		fsxAccelLib.setSystem(true);
		fsxAccelLib.setCollection(false);
		fsxAccelLib.setSceneryLib(false);

		Library userLib = new Library(root, "User", null, Messages.get("Library.37"));
		userLib.setSignificant(true);
		userLib.setSystem(true);
		userLib.setCollection(false);
		userLib.setSceneryLib(false);

		Library modelLib = new Library(root, CURRENT_SCENERY_MODELS, null, Messages.get("Library.39"));
		modelLib.setSignificant(false);
		modelLib.setSystem(true);
		modelLib.setCollection(false);
		modelLib.setSceneryLib(true);

		return root;
	}

	/**
	 * Return/create the "stock-of-scene-objects" library
	 * 
	 * @return the library
	 */
	public Library getCurrentSceneryLibrary() {
		// Only direct sub-libraries are searched. If none is named CurrentScenery, one is created
		// and attached to this library.
		Library modelLib = getSubLibrary(CURRENT_SCENERY_MODELS);
		if (modelLib == null) {
			modelLib = new Library(this, CURRENT_SCENERY_MODELS, null, Messages.get("Library.40"));
			modelLib.setSignificant(false);
			modelLib.setSystem(true);
			modelLib.setCollection(false);
			modelLib.setSceneryLib(true);
		}
		return modelLib;
	}

	/**
	 * Return the default library, attempting to read the binary DB file first.
	 * 
	 * @return the Library hierarchy
	 */
	public static Library readLibrary(String dbFileName) {
		// Never returns null: a missing file or any failure while reading falls back to a fresh
		// default hierarchy.
		FileInputStream fis = null;
		Library root;

		try {
			fis = new FileInputStream(dbFileName);
		} catch (FileNotFoundException e) {
			log.log(Log.STATUS, Messages.get("Library.26"));
			return createDefaultHierarchy();
		}

		try {
			root = readLibraryBinaryDB(fis);
			fis.close();
		} catch (Exception ioe) {
			try {
				fis.close();
			} catch (IOException ce) {
				// ignored
			}
			log.log(ioe);
			log.log(Log.STATUS, MessageFormat.format(Messages.get("Library.27"), dbFileName, ioe.getLocalizedMessage()));
			root = createDefaultHierarchy();
		}

		return root;
	}

	/**
	 * Read the Library hierarchy from the old-style Java serialization. Should
	 * not be used anymore.
	 * 
	 * @param is
	 * @return Library
	 */
	static Library readLibraryJavaSerialized(InputStream is) {
		// Falls back to the default hierarchy on any failure, then clears the significant flag of
		// the root and its direct children.
		Library l = null;

		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			l = (Library) ois.readObject();
			ois.close();
		} catch (Exception e) {
			log.log(e);
			log.log(Log.LIBRARY, "Library load failed: " + e.getMessage());
			l = null;
		}

		if (l == null) {
			l = createDefaultHierarchy();
		}

		l.fixRoots();
		return l;
	}

	/**
	 * Clear the significant flag of this library and of its direct
	 * sub-libraries.
	 */
	private void fixRoots() {
		setSignificant(false);

		if (subLibraries != null) {
			for (Library subLib : subLibraries) {
				subLib.setSignificant(false);
			}
		}
	}

	/**
	 * Save the library hierarchy.
	 * 
	 * @param dbFileName
	 *            data file name
	 * 
	 * @exception FileNotFoundException
	 * @exception IOException
	 */
	public void save(String dbFileName) throws FileNotFoundException, IOException {
		// Only a root can be saved, since the DB starts at the root and holds the sub-libraries
		// recursively.
		if (parentLibrary != null) {
			throw new IllegalArgumentException("Save non non-root");
		}
		saveBinaryDB(dbFileName);

		/* Indicate that we have now been saved */
		firePropertyChange(SAVED, false, true);
	}

	/* ----------------------------------------------------------------------- */
	/* Binary DB read/write */
	/* ----------------------------------------------------------------------- */

	/**
	 * Read a root-library this works only for root Libraries.
	 * 
	 * @param is
	 *            input stream reader
	 * @return The Library hierarchy
	 * 
	 * @exception LibraryBinaryIOException
	 * @exception IOException
	 */
	static Library readLibraryBinaryDB(InputStream is) throws LibraryBinaryIOException, IOException {

		// DataInput reads big-endian, unlike the little-endian BGL parser. The header is the
		// magic, then the version.
		DataInput di = new DataInputStream(is);

		/* Check header */
		int magic = di.readInt();
		int version = di.readInt();
		if (magic != LIBFILE_BIN_MAGIC) {
			throw new LibraryBinaryIOException(Messages.get("Library.28"), LIBFILE_BIN_MAGIC);
		}

		// Versions 0 to LIBFILE_BIN_VERSION are accepted. Files older than version 2 carry no
		// SYSTEM or SCENERYLIB flags, which then stay false.
		if (version > LIBFILE_BIN_VERSION || version < 0) {
			throw new LibraryBinaryIOException(Messages.get("Library.29"), LIBFILE_BIN_VERSION, version);
		}
		Library root = new Library(null, version, di);

		// Version-1 files are upgraded in memory. The root and the first four sub-libraries, with
		// all their descendants, become system, and CurrentScenery is created if absent. Version 0
		// gets no such upgrade.
		if (version == 1) {
			log.log(Log.LIBRARY, "Updating SYSTEM flag");
			root.setSystem(true);
			if (root.getSubLibraries() != null) {
				// The first 4 are system nodes

				for (int i = 0; i < Math.min(4, root.getSubLibraries().size()); i++) {
					root.getSubLibraries().get(i).setSystemRecursive(true);
				}
			}

			// Now create an empty scenery library
			Library modelLib = root.getCurrentSceneryLibrary();
			modelLib.setSceneryLib(true);
			log.log(Log.LIBRARY, "Updating SCENERYLIB flag of " + modelLib + " to " + modelLib.isSceneryLib());
		}

		return root;
	}

	private void setSystemRecursive(boolean system) {
		setSystem(system);
		if (subLibraries != null) {
			for (Library subLib : subLibraries) {
				subLib.setSystemRecursive(system);
			}
		}
	}

	/**
	 * Reads one library record depth-first: flags, sub-library count, element count, three
	 * strings, then each sub-library record, then the elements. This order must match
	 * saveBinaryDB(DataOutput).
	 */
	private Library(Library libRoot, int fileVersion, DataInput in) throws IOException {
		// A null libRoot marks the root, which alone owns the global table.
		if (libRoot == null) {
			libRoot = this;
			contentsMap = new HashMap<GUID, LibraryElement>();
		}

		int flags = in.readInt();

		isCollection = hasFlag(flags, FLAG_COLLECTION);
		significant = hasFlag(flags, FLAG_SIGNIFICANT);

		if (fileVersion >= 2) {
			system = hasFlag(flags, FLAG_SYSTEM);
		}

		if (fileVersion >= 2) {
			sceneryLib = hasFlag(flags, FLAG_SCENERYLIB);
		}

		int nSubLibs = in.readInt();
		int nElts = in.readInt();

		name = readString(in);
		bglFileName = readString(in);
		description = readString(in);

		if (nSubLibs != 0) {
			subLibraries = new LinkedList<Library>();

			for (int i = 0; i < nSubLibs; i++) {
				// The root is passed down because parentLibrary is set only after the child is
				// built. Until then the child could not reach the root table by walking up.
				Library subLib = new Library(libRoot, fileVersion, in);
				subLibraries.add(subLib);
				subLib.parentLibrary = this;
			}
		}

		for (int i = 0; i < nElts; i++) {
			LibraryElement le = new LibraryElement(this, fileVersion, in);
			contents.add(le);
			// Elements of a collection are kept in contents but left out of the global table.
			// Registration goes straight to libRoot and fires no CONTENTS event.
			if (!isCollection) {
				libRoot.addObjectRef(le);
			}
		}
	}

	/**
	 * Always writes the current version, then the whole tree.
	 */
	private void saveBinaryDB(String dbFileName) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(dbFileName));

		try {
			out.writeInt(LIBFILE_BIN_MAGIC);
			out.writeInt(LIBFILE_BIN_VERSION);

			saveBinaryDB(out);

			out.flush();
		} finally {
			out.close();
		}
	}

	private void saveBinaryDB(DataOutput out) throws IOException {
		int flags = 0;
		if (isCollection)
			flags |= FLAG_COLLECTION;
		if (significant)
			flags |= FLAG_SIGNIFICANT;
		if (system)
			flags |= FLAG_SYSTEM;
		if (sceneryLib)
			flags |= FLAG_SCENERYLIB;

		out.writeInt(flags);
		// A null sub-library list is stored as count 0. Reading count 0 leaves subLibraries null
		// again.
		out.writeInt(subLibraries != null ? subLibraries.size() : 0);
		out.writeInt(contents.size());

		writeString(out, name);
		writeString(out, bglFileName);
		writeString(out, description);

		if (subLibraries != null) {
			for (Library subLib : subLibraries) {
				subLib.saveBinaryDB(out);
			}
		}

		for (LibraryElement le : contents) {
			le.saveBinaryDB(out);
		}
	}

	private boolean hasFlag(int v, int mask) {
		return (v & mask) != 0;
	}

	/**
	 * A null string is stored as length -1. Characters outside ISO-8859-1 become replacement bytes
	 * and do not survive a round trip.
	 */
	private void writeString(DataOutput out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}

		byte[] bb = s.getBytes("ISO-8859-1");
		out.writeInt(bb.length);
		out.write(bb);
	}

	private String readString(DataInput in) throws IOException {
		int len = in.readInt();
		// Any length of zero or less reads as null, so an empty string saved by writeString comes
		// back as null.
		if (len <= 0) {
			return null;
		}

		byte[] dataTemp = new byte[len];
		in.readFully(dataTemp);

		return new String(dataTemp, "ISO-8859-1");
	}

	private static int LIBFILE_BIN_VERSION = 2, LIBFILE_BIN_MAGIC = 0x7391EF89;

	/* ----------------------------------------------------------------------- */
	/* Misc */
	/* ----------------------------------------------------------------------- */

	/**
	 * Return an Iterator over this Library's contents (MDL objects).
	 */
	public Iterator<LibraryElement> iterator() {
		// Iterates only this library's own elements, not its sub-libraries or the global table.
		return contents.iterator();
	}

	/**
	 * Non-null only for a library that owns a global table, normally the root.
	 */
	public Map<GUID, LibraryElement> getContentsMap() {
		return contentsMap;
	}

	public List<LibraryElement> getContents() {
		return contents;
	}

	public void setDescription(String description) {
		this.description = description;
		firePropertyChange(PROPERTIES, false, true);
	}

	/**
	 * Return the library element corresponding to a GUID, or null.
	 * 
	 * @param request
	 * @return search result
	 */
	public LibraryElement lookupObject(GUID request) {
		LibraryElement le = null;

		// A library without its own table delegates upward. With no table anywhere up the path,
		// the result is null.
		if (contentsMap == null && parentLibrary != null) {
			le = parentLibrary.lookupObject(request);
		}

		if (contentsMap != null) {
			le = contentsMap.get(request);
		}

		return le;
	}

	public boolean contains(GUID request) {
		return lookupObject(request) != null;
	}

	/**
	 * Add a 'GUID:LibraryObject' reference into the global table.
	 * 
	 * @param le
	 */
	private void addObjectRef(LibraryElement le) {
		// Entries go to the root's table. A parentless library without a table gets one created,
		// so an orphaned library becomes its own root. A non-root library that has its own table
		// records nothing.
		if (contentsMap == null && parentLibrary != null) {
			// try higher up for table to write into
			parentLibrary.addObjectRef(le);
		} else if (parentLibrary == null) {
			// this is a root library
			// If contentsMap, is not set, we won't be able to write into it
			// This may happen if the library definition is broken, i.e. it is
			// marked as 'collection' whereas it was made from a BGL file
			if (contentsMap == null) {
				contentsMap = new HashMap<GUID, LibraryElement>();
			}

			// A later element with the same GUID replaces the earlier entry.
			contentsMap.put(le.getGUID(), le);
			firePropertyChange(GLOBAL_CONTENTS, null, le);
		}
	}

	/**
	 * Remove a 'GUID:LibraryObject' reference from the global table.
	 * 
	 * @param le
	 */
	private void removeObjectRef(LibraryElement le) {
		if (contentsMap == null && parentLibrary != null) {
			// try higher up for table to write into
			parentLibrary.removeObjectRef(le);
		} else if (parentLibrary == null) {
			// this is a root library
			if (contentsMap != null) {
				LibraryElement inM = contentsMap.get(le.getGUID());
				// Removes only if the table maps the GUID to this very element. Removing an
				// element whose GUID has since been taken by another leaves that other entry in
				// place.
				if (inM != null && inM == le) {
					contentsMap.remove(le.getGUID());
					firePropertyChange(GLOBAL_CONTENTS, le, null);
				}
			}
			/* Root library has no table, we wont notify */
		}
	}

	/**
	 * Remove all elements of this Library (updating the global table).
	 */
	public void clear() {
		// Each element is detached, unregistered and removed, then CONTENTS fires with it as the
		// old value.
		for (Iterator<LibraryElement> leit = contents.iterator(); leit.hasNext();) {
			LibraryElement le = leit.next();
			le.setLibrary(null);
			if (!isCollection) {
				removeObjectRef(le);
			}

			leit.remove();
			firePropertyChange(CONTENTS, le, null);
		}

		contents.clear();
	}

	/**
	 * Remove the object from this Library.
	 */
	public void removeObject(LibraryElement le) {
		// Only remove if it is in this Library
		if (le == null || le.getLibrary() != this)
			return;

		// Events fire only if the element was actually in contents.
		if (contents.remove(le)) {
			le.setLibrary(null);
			firePropertyChange(CONTENTS, le, null);
			if (!isCollection) {
				removeObjectRef(le);
			}
		}
	}

	/**
	 * Add a LibraryObject to this Library. It should not belong to another
	 * Library.
	 * 
	 * @param le
	 * @exception IllegalArgumentException
	 *                if the given LibraryObject is already part of another
	 *                library.
	 */
	public void addObject(LibraryElement le) {
		// An element must be detached (library null) before it can be added. The exception names
		// its current owner.
		if (le.getLibrary() != null) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.get("Library.25"), le.getLibrary().getName()));
		}

		le.setLibrary(this);
		contents.add(le);
		firePropertyChange(CONTENTS, null, le);
		if (!isCollection) {
			addObjectRef(le);
		}
	}

	/**
	 * Fires CONTENTS with a null old value, the same event as an addition, so the event alone does
	 * not tell an update from an add.
	 */
	public void updateObject(LibraryElement le) {
		firePropertyChange(CONTENTS, null, le);
	}

	public List<Library> getSubLibraries() {
		return subLibraries;
	}

	/**
	 * Returns the first direct child whose name equals the argument; there is no recursive search.
	 */
	public Library getSubLibrary(String name) {
		if (subLibraries == null) {
			return null;
		}

		for (Library l : subLibraries) {
			if (l.getName().equals(name))
				return l;
		}
		return null;
	}

	private static final Pattern PATH_NB_PATTERN = Pattern.compile("\\[(\\d+)\\]");

	/**
	 * Follows a library path, going down the hierarchy. Components are
	 * separated by colons. A component of the form "[n]" selects the n-th
	 * sub-library by index.
	 * 
	 * This method assumes the receiver is the tree root.
	 * 
	 * @param path
	 *            a library path, note that the root is omitted.
	 * @return Library at the given path, or null
	 */
	public Library parsePath(String path) {
		// Example: "User:[1]:Trees" selects User, then User's second child, then that child's
		// sub-library named Trees. Only components before a colon may use the index form; the last
		// component is always matched by name.
		int ip = path.indexOf(':');
		if (ip != -1) {
			String component = path.substring(0, ip);

			Matcher m = PATH_NB_PATTERN.matcher(component);

			Library rSon = null;

			if (m.matches()) {
				int n = Integer.parseInt(m.group(1));
				// An index outside the list gives null rather than an exception.
				if (subLibraries != null && n >= 0 && n < subLibraries.size()) {
					rSon = (Library) subLibraries.get(n);
				}
			} else {
				rSon = getSubLibrary(component);
			}

			if (rSon != null) {
				return rSon.parsePath(path.substring(ip + 1));
			} else {
				return null;
			}
		} else { // last component
			return getSubLibrary(path);
		}
	}

	/**
	 * Remove this library from the hierarchy.
	 * 
	 */
	public void orphan() {
		// Fires TREE on the old parent, then TREE on this library with old value "parent". Global
		// table entries of this library's elements are not touched here.
		if (parentLibrary != null) {
			if (parentLibrary.subLibraries != null) {
				parentLibrary.subLibraries.remove(this);
			}
			parentLibrary.firePropertyChange(TREE, this, null);
		}
		parentLibrary = null;
		firePropertyChange(TREE, "parent", null);
	}

	/**
	 * Get an array holding the contents of the global map for a root Library.
	 * 
	 * @return array or null.
	 */
	public LibraryElement[] getGlobalContentsArray() {
		// Null for libraries without a global table. Element order follows HashMap iteration and
		// is not stable.
		if (contentsMap == null) {
			return null;
		}

		LibraryElement[] array = new LibraryElement[contentsMap.size()];
		int i = 0;
		for (LibraryElement le : contentsMap.values()) {
			array[i++] = le;
		}

		return array;
	}

	/**
	 * Build a List of all library items for a root-library, for display
	 * purposes.
	 * 
	 * @return List
	 */
	public List<LibraryElement> getGlobalContents() {
		if (contentsMap == null) {
			return null;
		}

		// Returns a fresh list, so callers may modify it without affecting the table.
		List<LibraryElement> bigList = new ArrayList<LibraryElement>(contentsMap.size() + 10);
		for (LibraryElement le : contentsMap.values()) {
			bigList.add(le);
		}
		return bigList;
	}

	public String completePathName() {
		// Names from the root down, joined by " - ", e.g. "Root - User - Trees".
		StringBuffer sgb = new StringBuffer("");
		completePathName(sgb, " - ");
		return sgb.toString();
	}

	private void completePathName(StringBuffer sgb, String sep) {
		if (parentLibrary != null) {
			parentLibrary.completePathName(sgb, sep);
			sgb.append(sep);
		}
		sgb.append(name);
	}

	public Library getParentLibrary() {
		return parentLibrary;
	}

	public boolean isCollection() {
		return isCollection;
	}

	/**
	 * Set whether this Library is a collection. This use implicitly specifies if
	 * this Library is a scenery.
	 * 
	 * WARNING: does not properly handle global table management.
	 * 
	 * @param isCollection
	 */
	void setCollection(boolean isCollection) {
		// Changing the flag neither adds nor removes existing elements in the global table. Only
		// later adds and removes follow the new value.
		this.isCollection = isCollection;
		firePropertyChange(PROPERTIES, false, true);
	}

	public void setSignificant(boolean significant) {
		this.significant = significant;
		firePropertyChange(PROPERTIES, false, true);
	}

	public void setName(String name) {
		this.name = name;
		firePropertyChange(PROPERTIES, false, true);
	}

	public boolean isSignificant() {
		return significant;
	}

	public boolean isSystem() {
		return system;
	}

	public void setSystem(boolean system) {
		this.system = system;
		firePropertyChange(PROPERTIES, false, true);
	}

	public void setSceneryLib(boolean sceneryLib) {
		this.sceneryLib = sceneryLib;
		firePropertyChange(PROPERTIES, false, true);
	}

	public boolean isSceneryLib() {
		return sceneryLib;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getBglFileName() {
		return bglFileName;
	}

	/**
	 * Write a library-tree description to the given print stream.
	 */
	public void dump(PrintStream ps) {
		dump(ps, "");
	}

	private void dump(PrintStream ps, String prefix) {
		ps.println(prefix + name + " (" + description + ") file:" + bglFileName + (isCollection ? " collection " : "")
				+ (significant ? " significant " : ""));
		if (contentsMap != null) {
			ps.println(prefix + " global table size: " + contentsMap.size());
		}
		if (contents != null && contents.size() > 0) {
			ps.println(prefix + " contains " + contents.size() + " models");
			for (LibraryElement le : contents) {
				ps.println(prefix + " " + le);
			}
		}
		if (subLibraries != null && subLibraries.size() > 0) {
			for (Library l : subLibraries) {
				l.dump(ps, prefix + "  ");
			}
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	/* ----------------------------------------------------------------------- */
	/* MDL Exporter */
	/* ----------------------------------------------------------------------- */

	/**
	 * Cached global export state; defaults to LEAVE.
	 */
	private transient ExportState globalExportState;

	public ExportState getGlobalExportState() {
		// Defaults lazily to LEAVE because the field is transient.
		if (globalExportState == null) {
			globalExportState = ExportState.LEAVE;
		}
		return globalExportState;
	}

	public void setGlobalExportState(ExportState globalExportState) {
		this.globalExportState = globalExportState;
	}

	/* ----------------------------------------------------------------------- */
	/* Property Change Support */
	/* ----------------------------------------------------------------------- */

	public static final String SAVED = "Saved", CONTENTS = "Elements", PROPERTIES = "Props", TREE = "Tree",
			GLOBAL_CONTENTS = "GlobalElements", ELEMENT = "ELEMENT";

	/**
	 * Created lazily because the field is transient and is null after Java deserialization. Events
	 * are not forwarded to parent libraries.
	 */
	private transient PropertyChangeSupport pcs;

	/**
	 * PropertyChangeSupport skips events whose old and new values are equal and non-null. Callers
	 * pass false and true, so PROPERTIES always fires, even when the value did not change.
	 */
	protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void fireObjectUpdated(LibraryElement le) {
		firePropertyChange(ELEMENT, null, le);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Creates the support object even when only removing, so pcs is never null afterwards.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		pcs.removePropertyChangeListener(listener);
	}

	/* ----------------------------------------------------------------------- */
	/* Testing */
	/* ----------------------------------------------------------------------- */

	public static void main(String[] args) throws IOException {
		// Expects one argument, the DB file. Prints the tree read, or the default hierarchy if
		// reading fails.
		if (args.length < 1) {
			System.err.println("Usage: Library <library file>");
			System.exit(0);
		}
		Library root = readLibrary(args[0]);
		root.dump(System.out);
	}
}
