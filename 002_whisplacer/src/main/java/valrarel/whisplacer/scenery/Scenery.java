/*
 * Keeps a scenery as an ordered list of elements and a list of model data. It converts them to and
 * from two forms: the scenery compiler's XML with .mdl files beside it, and the binary BGL with
 * its object, exclusion and model sections. saveMissionXML writes only the elements, in mission
 * form. Both readers set each object's placement on an UnknownSceneryElement carrier and copy it
 * onto the object made from the body; writeHeader reads placement back through such a carrier. An
 * element or model that cannot be read is dropped and noted in warnings, while a file whose
 * overall structure is wrong throws.
 */
package valrarel.whisplacer.scenery;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.library.MDLData;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dorlevik.GUID;
import org.dorlevik.geom.Point2D;
import org.dorlevik.valrarel.mdl.MDL;
import org.dorlevik.valrarel.mdl.data.ModelUtils;
import org.dorlevik.xml.MiniXMLOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A scenery: its elements and the model data it carries. Reads and writes the scenery compiler's
 * XML and the compiled BGL form, and writes the mission XML.
 */
public class Scenery {

	/**
	 * Element order is kept in every file written, and the readers append in file order.
	 */
	private List<SceneryElement> objects = new ArrayList<SceneryElement>();
	private List<ModelData> models = new ArrayList<ModelData>();
	/**
	 * Filled by warn while reading and never cleared.
	 */
	private StringBuilder warnings = new StringBuilder();

	/** The live list of elements; the map model edits it directly. */
	public List<SceneryElement> getObjects() {
		return objects;
	}

	/** The live list of model data; the library resolver adds and removes models in it. */
	public List<ModelData> getModels() {
		return models;
	}

	/** What could not be read, one line each, or null if all was read. */
	public String getWarnings() {
		return warnings.length() == 0 ? null : warnings.toString();
	}

	private void warn(String key, Object... args) {
		// Formats the keyed pattern with args, one line per problem. A key the bundle lacks gives
		// the key in exclamation marks as the pattern.
		warnings.append(MessageFormat.format(Messages.get(key), args)).append('\n');
	}

	/* ----------------------------------------------------------------------- */
	/* XML */
	/* ----------------------------------------------------------------------- */

	public void saveXML(File f) throws IOException {
		save(f, false);
	}

	/** Writes the library objects as a mission file's scenery objects. */
	public void saveMissionXML(File f) throws IOException {
		save(f, true);
	}

	/**
	 * Both forms go through one writer; they differ only in the root element, the per-element dump
	 * and the tail.
	 */
	private void save(File f, boolean mission) throws IOException {
		OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
		// The stream is closed in finally even when a dump throws, leaving whatever part had been
		// written.
		try {
			MiniXMLOutput mxo = new MiniXMLOutput(os, mission ? "SimBase.Document" : "FSData", null);
			if (mission) {
				mxo.beginElement("SimBase.Document");
				mxo.addAttribute("Type", "MissionFile");
				mxo.addAttribute("version", "1,0");
				mxo.endElement();
				mxo.addElement("WorldBase.Flight");
			} else {
				mxo.beginElement("FSData");
				mxo.addAttribute("version", "9.0");
				mxo.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
				mxo.addAttribute("xsi:noNamespaceSchemaLocation", "bglcomp.xsd");
				mxo.endElement();
			}
			for (SceneryElement se : objects) {
				if (mission)
					se.dumpMissionXML(mxo);
				else
					se.dumpXML(mxo);
			}
			if (mission) {
				// The mission form closes the WorldBase.Flight element opened above before the
				// root is closed.
				mxo.closeElement();
			} else {
				// Models are written only in compiler form, after all elements, and readXML reads
				// them back from their ModelData elements.
				for (ModelData md : models)
					md.dumpXML(mxo);
			}
			mxo.closeElement();
			mxo.close();
		} finally {
			os.close();
		}
	}

	/** Writes each model's .mdl file, under the name the XML gives it, into dir. */
	public void saveModels(File dir) throws IOException {
		// readModel resolves a relative sourceFile against the XML's folder, so models saved into
		// that folder are found again.
		for (ModelData md : models)
			md.writeData(new File(dir, md.getFileName()));
	}

	/**
	 * Reads a file written by saveXML, with its .mdl files beside it. A malformed file throws; an
	 * element that cannot be read is left out and reported by getWarnings.
	 */
	public static Scenery readXML(File f) throws IOException {
		Document doc;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Fatal errors throw, others pass; a DTD the file names is not fetched.
			DefaultHandler handler = new DefaultHandler() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			};
			db.setEntityResolver(handler);
			db.setErrorHandler(handler);
			doc = db.parse(f);
		} catch (SAXParseException e) {
			// The parser's line number is given when known, and a question mark for other parse or
			// configuration failures.
			throw new IOException(MessageFormat.format(Messages.get("Scenery.1"), f.getName(),
					String.valueOf(e.getLineNumber()), e.getMessage()), e);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(MessageFormat.format(Messages.get("Scenery.1"), f.getName(), "?", e.getMessage()), e);
		}
		Element root = doc.getDocumentElement();
		// Any other root, such as a mission file's, refuses the whole file.
		if (!"FSData".equals(root.getTagName()))
			throw new IOException(MessageFormat.format(Messages.get("Scenery.0"), f.getName(), root.getTagName()));
		Scenery s = new Scenery();
		// n counts element children from 1, so a warning for the third child names position 3.
		int n = 0;
		for (Element e : children(root)) {
			n++;
			// Only runtime exceptions are caught. A bad number, enum name or GUID, or an unknown
			// tag, drops that one element with a warning, and reading goes on.
			try {
				String name = e.getTagName();
				if (name.equals("SceneryObject"))
					s.objects.add(readObject(e));
				else if (name.equals("ExclusionRectangle"))
					s.objects.add(readExclusion(e));
				else if (name.equals("ModelData"))
					s.readModel(e, f.getAbsoluteFile().getParentFile());
				else
					throw new IllegalArgumentException(Messages.get("Scenery.2"));
			} catch (RuntimeException ex) {
				s.warn("Scenery.3", e.getTagName(), n, ex.getMessage() != null ? ex.getMessage() : ex.toString());
			}
		}
		return s;
	}

	/**
	 * Takes element children only, in document order, so whitespace text and comments between
	 * elements are skipped.
	 */
	private static List<Element> children(Element e) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				l.add((Element) nl.item(i));
		return l;
	}

	/**
	 * getAttribute gives an empty string for a missing attribute, so an absent or blank value
	 * takes def. Text that is not a number throws NumberFormatException.
	 */
	private static double doubleAttribute(Element e, String a, double def) {
		String s = e.getAttribute(a).trim();
		return s.length() == 0 ? def : Double.parseDouble(s);
	}

	/**
	 * The XML holds degrees and the objects hold radians, so an attribute of 45 becomes about
	 * 0.785.
	 */
	private static double radiansAttribute(Element e, String a) {
		return Math.toRadians(doubleAttribute(e, a, 0));
	}

	/**
	 * Boolean.parseBoolean makes any text other than true, in any case, false.
	 */
	private static boolean booleanAttribute(Element e, String a, boolean def) {
		String s = e.getAttribute(a).trim();
		return s.length() == 0 ? def : Boolean.parseBoolean(s);
	}

	/** Reads the braced, registry and old registry forms. */
	private static GUID guidAttribute(Element e, String a) {
		// An empty value gives EMPTY_GUID, and a value starting with a brace is parsed directly.
		// Otherwise the registry decoder is tried first, and the old registry decoder only when it
		// throws IllegalArgumentException; a failure there propagates.
		String s = e.getAttribute(a).trim();
		if (s.length() == 0)
			return GUID.EMPTY_GUID;
		if (s.startsWith("{"))
			return new GUID(s);
		try {
			return new GUID(GUID.decodeRegistry(s));
		} catch (IllegalArgumentException ex) {
			return new GUID(GUID.decodeOldRegistry(s));
		}
	}

	/**
	 * The header values go through a carrier and copyValues, which sets the object's own heading
	 * even where a subclass (WeatherTrigger) overrides setHeading.
	 */
	private static SceneryObject readObject(Element e) {
		UnknownSceneryElement header = new UnknownSceneryElement();
		header.setLatitude(radiansAttribute(e, "lat"));
		header.setLongitude(radiansAttribute(e, "lon"));
		header.setAltitude(doubleAttribute(e, "alt", 0));
		header.setPitch(radiansAttribute(e, "pitch"));
		header.setBank(radiansAttribute(e, "bank"));
		header.setHeading(radiansAttribute(e, "heading"));
		// Without the attribute, the altitude counts as above ground.
		header.setAltitudeIsAgl(booleanAttribute(e, "altitudeIsAgl", true));
		header.setComplexity(ImageComplexity.fromString(e.getAttribute("imageComplexity")));
		SceneryObject so = null;
		Element attach = null;
		// Flag children clear a header flag, and AttachedObject is kept for later. The first other
		// child is the body, and a second body throws.
		for (Element c : children(e)) {
			String n = c.getTagName();
			if (n.equals("NoAutogenSuppression"))
				header.setAutogenSuppression(false);
			else if (n.equals("NoCrash"))
				header.setCrash(false);
			else if (n.equals("NoFog"))
				header.setFog(false);
			else if (n.equals("NoShadow"))
				header.setShadow(false);
			else if (n.equals("NoZTest"))
				header.setZTest(false);
			else if (n.equals("NoZWrite"))
				header.setZWrite(false);
			else if (n.equals("AttachedObject"))
				attach = c;
			else if (so == null)
				so = readBody(c);
			else
				throw new IllegalArgumentException(n);
		}
		// An object with no body element is dropped with a warning.
		if (so == null)
			throw new IllegalArgumentException(Messages.get("Scenery.2"));
		// The body object is made first with its own fields, then the placement is copied onto it.
		so.copyValues(header);
		so.setInstanceId(guidAttribute(e, "instanceId"));
		// An AttachedObject under anything but a library object is ignored.
		if (attach != null && so instanceof LibraryObject)
			readAttachment((LibraryObject) so, attach);
		return so;
	}

	private static void readAttachment(LibraryObject lo, Element a) {
		// RandomAttach sets the randomness and a probability that defaults to 1. Every other child
		// is read as the attached object with the AttachedObject element's instanceId, a later one
		// replacing an earlier one.
		for (Element c : children(a)) {
			if (c.getTagName().equals("RandomAttach")) {
				lo.setRandomness(LibraryObject.RandomAttachRandomness.valueOf(c.getAttribute("randomness").trim()));
				lo.setProbability(doubleAttribute(c, "probability", 1));
			} else {
				SceneryObject att = readBody(c);
				att.setInstanceId(guidAttribute(a, "instanceId"));
				lo.setAttachedObject(att);
			}
		}
		// A missing attachpointName becomes an empty string, not null, so saveBGL still writes the
		// attachment, with an empty point name.
		lo.setAttachPointName(a.getAttribute("attachpointName"));
		lo.setAttachPitch(radiansAttribute(a, "pitch"));
		lo.setAttachBank(radiansAttribute(a, "bank"));
		lo.setAttachHeading(radiansAttribute(a, "heading"));
	}

	/** Makes the object the kind element names, with that element's values. */
	private static SceneryObject readBody(Element c) {
		String n = c.getTagName();
		if (n.equals("LibraryObject")) {
			LibraryObject lo = new LibraryObject();
			lo.setName(guidAttribute(c, "name"));
			lo.setScale(doubleAttribute(c, "scale", 1));
			return lo;
		}
		if (n.equals("Effect")) {
			Effect fx = new Effect();
			fx.setEffectName(c.getAttribute("effectName"));
			fx.setEffectParams(c.getAttribute("effectParams"));
			return fx;
		}
		if (n.equals("Beacon")) {
			Beacon beacon = new Beacon();
			// valueOf needs the exact constant name after trimming; anything else throws and drops
			// the object with a warning.
			beacon.setType(Beacon.BeaconType.valueOf(c.getAttribute("type").trim()));
			beacon.setBaseType(Beacon.BeaconBaseType.valueOf(c.getAttribute("baseType").trim()));
			return beacon;
		}
		if (n.equals("Windsock")) {
			Windsock ws = new Windsock();
			// A missing attribute keeps the value a new Windsock starts with.
			ws.setPoleHeight(doubleAttribute(c, "poleHeight", ws.getPoleHeight()));
			ws.setSockLength(doubleAttribute(c, "sockLength", ws.getSockLength()));
			ws.setLighted(booleanAttribute(c, "lighted", ws.isLighted()));
			for (Element col : children(c)) {
				// The cast binds before the shifts, so each channel is truncated to int, then
				// packed with alpha forced to 0xff: red 255, green 128, blue 0 gives 0xffff8000.
				int rgb = 0xff000000 | (int) doubleAttribute(col, "red", 0) << 16
						| (int) doubleAttribute(col, "green", 0) << 8 | (int) doubleAttribute(col, "blue", 0);
				// Children with other tags are skipped.
				if (col.getTagName().equals("PoleColor"))
					ws.setPoleColor(rgb);
				else if (col.getTagName().equals("SockColor"))
					ws.setSockColor(rgb);
			}
			return ws;
		}
		if (n.equals("Trigger"))
			return readTrigger(c);
		if (n.equals("GenericBuilding")) {
			List<Element> k = children(c);
			// The kind comes from the first child element. With no child the kind is empty and the
			// object is refused.
			String kind = k.isEmpty() ? "" : k.get(0).getTagName();
			GenericBuilding gb;
			if (kind.equals("RectangularBuilding"))
				gb = new RectangularBuilding();
			else if (kind.equals("PyramidalBuilding"))
				gb = new PyramidalBuilding();
			else if (kind.equals("MultiSidedBuilding"))
				gb = new MultiSidedBuilding();
			else
				throw new IllegalArgumentException(n + " " + kind);
			// Attributes are read from the GenericBuilding element, then from its kind element, so
			// a name on both takes the kind element's value.
			setAttributes(gb, c);
			setAttributes(gb, k.get(0));
			return gb;
		}
		throw new IllegalArgumentException(n);
	}

	private static Trigger readTrigger(Element c) {
		Trigger t;
		// Only WEATHER makes a weather trigger; any other valid type name gives a fuel trigger.
		if (Trigger.TriggerType.valueOf(c.getAttribute("type").trim()) == Trigger.TriggerType.WEATHER)
			t = new WeatherTrigger();
		else
			t = new FuelTrigger();
		t.setTriggerHeight(doubleAttribute(c, "triggerHeight", 0));
		for (Element v : children(c)) {
			String n = v.getTagName();
			if (n.equals("Vertex")) {
				t.addVertex(new Point2D(doubleAttribute(v, "biasX", 0), doubleAttribute(v, "biasZ", 0)));
			} else if (n.equals("Fuel") && t instanceof FuelTrigger) {
				((FuelTrigger) t).setAvailability(v.getAttribute("type").trim(),
						FuelTrigger.Availability.valueOf(v.getAttribute("availability").trim()));
			} else if (n.equals("TriggerWeatherData") && t instanceof WeatherTrigger) {
				WeatherTrigger wt = (WeatherTrigger) t;
				wt.setWeatherType(WeatherTrigger.TriggerWeatherType.valueOf(v.getAttribute("type").trim()));
				// This is WeatherTrigger's setHeading and holds the weather heading. The placement
				// heading is set later by copyValues in readObject.
				wt.setHeading(radiansAttribute(v, "heading"));
				wt.setScalar(doubleAttribute(v, "scalar", 0));
			} else {
				// A child that does not fit the trigger's kind, such as Fuel under a weather
				// trigger, refuses the whole object.
				throw new IllegalArgumentException(n);
			}
		}
		return t;
	}

	private static ExclusionRectangle readExclusion(Element e) {
		ExclusionRectangle x = new ExclusionRectangle();
		// Each bound missing from the element becomes 0 radians.
		x.setLatitudeMinimum(radiansAttribute(e, "latitudeMinimum"));
		x.setLatitudeMaximum(radiansAttribute(e, "latitudeMaximum"));
		x.setLongitudeMinimum(radiansAttribute(e, "longitudeMinimum"));
		x.setLongitudeMaximum(radiansAttribute(e, "longitudeMaximum"));
		x.setExcludeAll(booleanAttribute(e, "excludeAllObjects", false));
		x.setExcludeBeacon(booleanAttribute(e, "excludeBeaconObjects", false));
		x.setExcludeEffect(booleanAttribute(e, "excludeEffectObjects", false));
		x.setExcludeExtrusion(booleanAttribute(e, "excludeExtrusionBridgeObjects", false));
		x.setExcludeGenericBuilding(booleanAttribute(e, "excludeGenericBuildingObjects", false));
		x.setExcludeLibraryObjects(booleanAttribute(e, "excludeLibraryObjects", false));
		x.setExcludeTaxiwaySigns(booleanAttribute(e, "excludeTaxiwaySignObjects", false));
		x.setExcludeTrigger(booleanAttribute(e, "excludeTriggerObjects", false));
		x.setExcludeWindsock(booleanAttribute(e, "excludeWindsockObjects", false));
		return x;
	}

	/** The model keeps the name of its .mdl file, which is read from beside the XML. */
	private void readModel(Element e, File dir) {
		String name = e.getAttribute("sourceFile");
		// An absolute sourceFile is used as it is; a relative one is taken from the XML's folder.
		File mf = new File(name);
		if (!mf.isAbsolute())
			mf = new File(dir, name);
		try {
			byte[] d = Files.readAllBytes(mf.toPath());
			// fileOffset skips leading bytes, so 16 parses the file from its seventeenth byte. An
			// offset outside the file makes copyOfRange throw, which the catch below handles.
			int off = (int) doubleAttribute(e, "fileOffset", 0);
			MDL mdl = new MDL(LibraryElement.getSectionFactory(), Arrays.copyOfRange(d, off, d.length));
			GUID g = ModelUtils.getModelGUID(mdl);
			// When the model has no GUID, one is decoded from the file name with a .mdl ending, in
			// any case, removed.
			if (g == null)
				g = new GUID(GUID.decodeOldRegistry(mf.getName().replaceFirst("(?i)\\.mdl$", "")));
			models.add(new ExternalModelData(mdl, mf.getName(), g));
		} catch (Exception ex) {
			// Every exception, an unreadable file included, becomes a warning and the model is
			// left out.
			warn("Scenery.4", name, ex.getMessage() != null ? ex.getMessage() : ex.toString());
		}
	}

	/** The GenericBuilding properties of a building class, sorted by name: XML attributes and BGL fields. */
	private static List<PropertyDescriptor> buildingProperties(Class<?> c) {
		// Introspection stops at SceneryObject, so only properties of GenericBuilding and its
		// subclasses that have both a getter and a setter count.
		List<PropertyDescriptor> l = new ArrayList<PropertyDescriptor>();
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(c, SceneryObject.class).getPropertyDescriptors())
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null)
					l.add(pd);
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}
		// Name order is the field order of a building's BGL record, so adding or renaming a
		// property changes the binary layout.
		Collections.sort(l, new Comparator<PropertyDescriptor>() {
			public int compare(PropertyDescriptor first, PropertyDescriptor second) {
				return first.getName().compareTo(second.getName());
			}
		});
		return l;
	}

	/**
	 * Reflection failures are rethrown unchecked, so during readXML they become a warning for that
	 * element.
	 */
	private static void setProperty(Object o, PropertyDescriptor pd, Object v) {
		try {
			pd.getWriteMethod().invoke(o, v);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object getProperty(Object o, PropertyDescriptor pd) {
		try {
			return pd.getReadMethod().invoke(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setAttributes(GenericBuilding gb, Element e) {
		// Only attributes present on the element are set; the others keep the building's own
		// defaults.
		for (PropertyDescriptor pd : buildingProperties(gb.getClass())) {
			if (!e.hasAttribute(pd.getName()))
				continue;
			String s = e.getAttribute(pd.getName()).trim();
			Class t = pd.getPropertyType();
			Object v;
			// Every property type other than double, int and boolean is taken as an enum and
			// looked up by constant name.
			if (t == double.class)
				v = Double.valueOf(s);
			else if (t == int.class)
				v = Integer.valueOf(s);
			else if (t == boolean.class)
				v = Boolean.valueOf(s);
			else
				v = Enum.valueOf(t, s);
			setProperty(gb, pd, v);
		}
	}

	/* ----------------------------------------------------------------------- */
	/* BGL */
	/* ----------------------------------------------------------------------- */

	// Section types
	private static final int SECTION_OBJECTS = 0x25;
	private static final int SECTION_MODELS = 0x2B;
	private static final int SECTION_EXCLUSIONS = 0x2E;
	// Record ids in the scenery object section
	private static final int GENERIC_BUILDING = 0x0A;
	private static final int LIBRARY_OBJECT = 0x0B;
	private static final int WINDSOCK = 0x0C;
	private static final int EFFECT = 0x0D;
	private static final int TRIGGER = 0x11;
	private static final int BEACON = 0x12;
	// Record id in the exclusion section
	private static final int EXCLUSION = 0x01;
	/** Size of the record header (id, size) and the placement every scenery object record starts with. */
	private static final int HEADER_SIZE = 0x2C;

	/** Little-endian byte sink whose bytes can be patched afterwards. */
	private static class LEBuffer extends ByteArrayOutputStream {
		/**
		 * write keeps only the low eight bits, so 0x12345 is stored as 0x45 then 0x23, and higher
		 * bits are dropped.
		 */
		void writeShort(int v) {
			write(v);
			write(v >> 8);
		}

		void writeInt(int v) {
			writeShort(v);
			writeShort(v >> 16);
		}

		void writeFloat(double v) {
			// The double is narrowed to float before its bits are written, so written values lose
			// precision.
			writeInt(Float.floatToIntBits((float) v));
		}

		void writeGUID(GUID g) {
			// Null writes EMPTY_GUID; exactly 16 bytes of getData are written.
			write((g == null ? GUID.EMPTY_GUID : g).getData(), 0, 16);
		}

		void writeString(String t) {
			// Writes Latin-1 bytes, then a zero terminator. Null writes only the terminator, and
			// characters outside Latin-1 become question marks.
			byte[] d = (t == null ? "" : t).getBytes(StandardCharsets.ISO_8859_1);
			write(d, 0, d.length);
			write(0);
		}

		/**
		 * Overwrites two bytes already written at pos, low byte first, keeping only the low 16
		 * bits of v.
		 */
		void patch(int pos, int v) {
			buf[pos] = (byte) v;
			buf[pos + 1] = (byte) (v >> 8);
		}
	}

	/** A section of a BGL being written: its type, the number of records in it and their bytes. */
	private static class Section {
		final int type;
		final int recordCount;
		final LEBuffer data;

		Section(int type, int recordCount, LEBuffer data) {
			this.type = type;
			this.recordCount = recordCount;
			this.data = data;
		}
	}

	// Latitude and longitude packed as the simulator does: 90 - lat over 180 in 2^29 steps, lon + 180
	// over 360 in 3 * 2^28 steps.
	private static int packLat(double radians) {
		// Worked values: latitude 0 packs to 2^28, 268435456; the north pole packs to 0 and the
		// south pole to 2^29.
		return (int) Math.round((90 - Math.toDegrees(radians)) * (1 << 29) / 180);
	}

	private static double unpackLat(int v) {
		return Math.toRadians(90 - v * 180.0 / (1 << 29));
	}

	private static int packLon(double radians) {
		// Longitude 0 packs to 3 * 2^27, 402653184, and +180 to 3 * 2^28, 805306368, which still
		// fits an int.
		return (int) Math.round((Math.toDegrees(radians) + 180) * (3 << 28) / 360);
	}

	private static double unpackLon(int v) {
		return Math.toRadians(v * 360.0 / (3 << 28) - 180);
	}

	/** Angles are 16-bit fractions of a full turn. */
	private static int packAngle(double radians) {
		// 90 degrees packs to 16384. -90 gives -16384, which writeShort stores as 0xC000, the same
		// bits as 270 degrees.
		return (int) Math.round(Math.toDegrees(radians) * 65536 / 360);
	}

	private static double unpackAngle(int v) {
		// A signed short gives -180 to 180 degrees. readHeader and the attach heading mask with
		// 0xFFFF, so headings come back as 0 to 360.
		return Math.toRadians(v * 360.0 / 65536);
	}

	private static GUID getGUID(ByteBuffer buffer) {
		byte[] d = new byte[16];
		buffer.get(d);
		return new GUID(d);
	}

	private static String getString(ByteBuffer buffer) {
		StringBuilder sb = new StringBuilder();
		// Bytes up to a zero are read as Latin-1. With no terminator before the record's end, get
		// throws BufferUnderflowException.
		for (byte c; (c = buffer.get()) != 0;)
			sb.append((char) (c & 0xFF));
		return sb.toString();
	}

	/**
	 * Writes a BGL with a scenery object section, an exclusion section and a model data section,
	 * each present only when it has something.
	 */
	public void saveBGL(File f) throws IOException {
		// All record bytes are built first, because the section offsets in the file depend on
		// their sizes.
		LEBuffer obj = new LEBuffer();
		LEBuffer exc = new LEBuffer();
		LEBuffer mdl = new LEBuffer();
		int nObj = 0;
		int nExc = 0;
		for (SceneryElement se : objects) {
			if (se instanceof ExclusionRectangle) {
				writeExclusion(exc, (ExclusionRectangle) se);
				nExc++;
			} else if (se instanceof UnknownSceneryElement) {
				// Written back from the bytes kept at reading, which start with the placement the
				// record had then. The size adds the four id and size bytes.
				UnknownSceneryElement u = (UnknownSceneryElement) se;
				obj.writeShort(u.getId());
				obj.writeShort(u.getData().length + 4);
				obj.write(u.getData(), 0, u.getData().length);
				nObj++;
			} else if (se instanceof SceneryObject) {
				int start = obj.size();
				obj.writeInt(0); // id and size, patched below
				writeHeader(obj, (SceneryObject) se);
				// writeBody runs after the header and returns the record id, which goes into the
				// first short of the placeholder.
				obj.patch(start, writeBody(obj, (SceneryObject) se));
				// The size field has 16 bits, so a record over 65535 bytes stops the save before
				// the file is opened.
				if (obj.size() - start > 0xFFFF)
					throw new IOException(se.getClass().getSimpleName() + ": " + (obj.size() - start) + " bytes");
				obj.patch(start + 2, obj.size() - start);
				nObj++;
			}
		}
		// Model index (GUID, offset from the index start, length), then the models
		int offset = models.size() * 24;
		// Each index entry is 24 bytes, 16 for the GUID plus two ints, so offsets start past the
		// index. For example, two models of 100 and 50 bytes get offsets 48 and 148.
		for (ModelData md : models) {
			mdl.writeGUID(md.getGuid());
			mdl.writeInt(offset);
			mdl.writeInt(md.getSize());
			offset += md.getSize();
		}
		// Data follows in index order, and each model must write exactly getSize bytes for the
		// offsets above to hold.
		for (ModelData md : models)
			md.writeData(mdl);

		List<Section> sections = new ArrayList<Section>();
		// Sections appear in the order objects, exclusions, models, and an empty one is left out.
		if (nObj > 0)
			sections.add(new Section(SECTION_OBJECTS, nObj, obj));
		if (nExc > 0)
			sections.add(new Section(SECTION_EXCLUSIONS, nExc, exc));
		if (!models.isEmpty())
			sections.add(new Section(SECTION_MODELS, models.size(), mdl));
		LEBuffer out = new LEBuffer();
		out.writeInt(0x19920201);
		// 56 bytes: these six ints plus the eight zero ints after them.
		out.writeInt(0x38); // header size
		// Adding the offset moves the Java epoch to FILETIME's, and multiplying by 10000 turns
		// milliseconds into 100-nanosecond units. The low half is written first.
		long time = (System.currentTimeMillis() + 11644473600000L) * 10000; // Windows FILETIME
		out.writeInt((int) time);
		out.writeInt((int) (time >>> 32));
		out.writeInt(0x08051803);
		out.writeInt(sections.size());
		for (int i = 0; i < 8; i++)
			out.writeInt(0);
		// Section pointers: type, 1, one subsection, subsection table offset, table size
		int pos = 0x38 + 20 * sections.size();
		for (Section section : sections) {
			out.writeInt(section.type);
			out.writeInt(1);
			out.writeInt(1);
			out.writeInt(pos);
			out.writeInt(16);
			pos += 16 + section.data.size();
		}
		// Subsection: id, record count, data offset, data size; then the data
		for (Section section : sections) {
			out.writeInt(0);
			out.writeInt(section.recordCount);
			// The data starts right after this entry's last two ints, hence the current size plus
			// 8.
			out.writeInt(out.size() + 8);
			out.writeInt(section.data.size());
			section.data.writeTo(out);
		}
		// The file is opened only once all bytes exist, so an earlier failure leaves an existing
		// file as it was.
		OutputStream os = new FileOutputStream(f);
		try {
			out.writeTo(os);
		} finally {
			os.close();
		}
	}

	private static void writeHeader(LEBuffer buffer, SceneryObject so) {
		// The carrier reads the object's own heading field, see readObject.
		UnknownSceneryElement header = new UnknownSceneryElement();
		header.copyValues(so);
		buffer.writeInt(packLon(header.getLongitude()));
		buffer.writeInt(packLat(header.getLatitude()));
		// Altitude is stored in whole millimetres: 12.3456 m becomes 12346.
		buffer.writeInt((int) Math.round(header.getAltitude() * 1000));
		// Bit 1 is set when altitude is above ground; the other bits are set when their feature is
		// off. For example, above ground with no shadow gives 1 | 16 = 17.
		buffer.writeShort((header.isAltitudeIsAgl() ? 1 : 0) | (header.isAutogenSuppression() ? 0 : 2)
				| (header.isCrash() ? 0 : 4) | (header.isFog() ? 0 : 8) | (header.isShadow() ? 0 : 16)
				| (header.isZWrite() ? 0 : 32) | (header.isZTest() ? 0 : 64));
		buffer.writeShort(packAngle(header.getPitch()));
		buffer.writeShort(packAngle(header.getBank()));
		buffer.writeShort(packAngle(header.getHeading()));
		buffer.writeShort(header.getComplexity().ordinal());
		buffer.writeShort(0);
		buffer.writeGUID(so.getInstanceId());
	}

	private static void readHeader(ByteBuffer record, SceneryObject header) {
		header.setLongitude(unpackLon(record.getInt()));
		header.setLatitude(unpackLat(record.getInt()));
		header.setAltitude(record.getInt() / 1000.0);
		// The short is signed, but only the low seven bits are tested, so the sign makes no
		// difference.
		int fl = record.getShort();
		header.setAltitudeIsAgl((fl & 1) != 0);
		header.setAutogenSuppression((fl & 2) == 0);
		header.setCrash((fl & 4) == 0);
		header.setFog((fl & 8) == 0);
		header.setShadow((fl & 16) == 0);
		header.setZWrite((fl & 32) == 0);
		header.setZTest((fl & 64) == 0);
		header.setPitch(unpackAngle(record.getShort()));
		header.setBank(unpackAngle(record.getShort()));
		header.setHeading(unpackAngle(record.getShort() & 0xFFFF));
		header.setComplexity(ImageComplexity.readFromBGL(record.getShort()));
		record.getShort();
		header.setInstanceId(getGUID(record));
	}

	/** Writes what follows the header and returns the record id. */
	private static int writeBody(LEBuffer buffer, SceneryObject so) throws IOException {
		// A library object's body is its name GUID and scale. When it has both an attached object
		// and a point name, the attachment block follows, with the attached object's own body
		// nested at its end.
		if (so instanceof LibraryObject) {
			LibraryObject lo = (LibraryObject) so;
			buffer.writeGUID(lo.getName());
			buffer.writeFloat(lo.getScale());
			SceneryObject att = lo.getAttachedObject();
			if (att != null && lo.getAttachPointName() != null) {
				int start = buffer.size();
				buffer.writeShort(0); // attached object's id, patched below
				buffer.writeShort(lo.getRandomness().ordinal());
				buffer.writeShort(packAngle(lo.getAttachPitch()));
				buffer.writeShort(packAngle(lo.getAttachBank()));
				buffer.writeShort(packAngle(lo.getAttachHeading()));
				buffer.writeShort(0);
				buffer.writeFloat(lo.getProbability());
				buffer.writeGUID(att.getInstanceId());
				buffer.writeString(lo.getAttachPointName());
				// The recursive call writes the attached body and returns its id for the
				// placeholder. An attached library object may carry its own attachment.
				buffer.patch(start, writeBody(buffer, att));
			}
			return LIBRARY_OBJECT;
		}
		if (so instanceof Effect) {
			buffer.writeString(((Effect) so).getEffectName());
			buffer.writeString(((Effect) so).getEffectParams());
			return EFFECT;
		}
		if (so instanceof Beacon) {
			// Enum values are stored by ordinal, so reordering constants changes what existing
			// files mean.
			buffer.writeShort(((Beacon) so).getType().ordinal());
			buffer.writeShort(((Beacon) so).getBaseType().ordinal());
			return BEACON;
		}
		if (so instanceof Windsock) {
			Windsock ws = (Windsock) so;
			buffer.writeFloat(ws.getPoleHeight());
			buffer.writeFloat(ws.getSockLength());
			buffer.writeInt(ws.getPoleColor());
			buffer.writeInt(ws.getSockColor());
			buffer.writeShort(ws.isLighted() ? 1 : 0);
			buffer.writeShort(0);
			return WINDSOCK;
		}
		if (so instanceof Trigger) {
			Trigger t = (Trigger) so;
			buffer.writeShort(t.getType().ordinal());
			buffer.writeShort(0);
			buffer.writeFloat(t.getTriggerHeight());
			buffer.writeInt(t.numberVertices());
			for (Point2D v : t.getVertices()) {
				buffer.writeFloat(v.x);
				buffer.writeFloat(v.y);
			}
			// One byte per availability. readBody reads FuelTrigger.FUEL_TYPES.length bytes back,
			// so the two counts must match.
			if (t instanceof FuelTrigger) {
				for (FuelTrigger.Availability a : ((FuelTrigger) t).getAvailabilites())
					buffer.write(a.ordinal());
			} else {
				WeatherTrigger wt = (WeatherTrigger) t;
				buffer.writeShort(wt.getWeatherType().ordinal());
				buffer.writeShort(0);
				// The weather heading is written as float degrees, unlike the 16-bit header
				// angles.
				buffer.writeFloat(Math.toDegrees(wt.getHeading()));
				buffer.writeFloat(wt.getScalar());
			}
			return TRIGGER;
		}
		if (so instanceof GenericBuilding) {
			// Writes kind 0, 1 or 2, the codes readBody decodes; the property fields follow, four
			// bytes each in name order.
			buffer.writeShort(so instanceof RectangularBuilding ? 0 : so instanceof PyramidalBuilding ? 1 : 2);
			buffer.writeShort(0);
			for (PropertyDescriptor pd : buildingProperties(so.getClass())) {
				Object v = getProperty(so, pd);
				if (v instanceof Double)
					buffer.writeFloat((Double) v);
				else if (v instanceof Integer)
					buffer.writeInt((Integer) v);
				else if (v instanceof Boolean)
					buffer.writeInt((Boolean) v ? 1 : 0);
				else
					buffer.writeInt(((Enum<?>) v).ordinal());
			}
			return GENERIC_BUILDING;
		}
		// An element of an unhandled class stops the save before the file is opened.
		throw new IOException(so.getClass().getName());
	}

	/** Reads what follows the header of a record with that id; null for an id it does not know. */
	private static SceneryObject readBody(int id, ByteBuffer record) throws BGLFormatException {
		// Ordinals read here index values(). One out of range, or negative, throws
		// ArrayIndexOutOfBoundsException, which readBGL turns into BGLFormatException.
		switch (id) {
		case LIBRARY_OBJECT:
			LibraryObject lo = new LibraryObject();
			lo.setName(getGUID(record));
			lo.setScale(record.getFloat());
			// Bytes left after the scale mean an attachment follows, laid out as writeBody writes
			// it.
			if (record.hasRemaining()) {
				int attId = record.getShort();
				lo.setRandomness(LibraryObject.RandomAttachRandomness.values()[record.getShort()]);
				lo.setAttachPitch(unpackAngle(record.getShort()));
				lo.setAttachBank(unpackAngle(record.getShort()));
				lo.setAttachHeading(unpackAngle(record.getShort() & 0xFFFF));
				record.getShort();
				lo.setProbability(record.getFloat());
				GUID instanceId = getGUID(record);
				lo.setAttachPointName(getString(record));
				// The attached body comes last, though its id came first. An unknown id throws
				// BGLFormatException, which refuses the whole file.
				SceneryObject att = readBody(attId, record);
				if (att == null)
					throw new BGLFormatException(Messages.get("Scenery.5"), Integer.toHexString(attId));
				att.setInstanceId(instanceId);
				lo.setAttachedObject(att);
			}
			return lo;
		case EFFECT:
			Effect fx = new Effect();
			fx.setEffectName(getString(record));
			fx.setEffectParams(getString(record));
			return fx;
		case BEACON:
			Beacon bc = new Beacon();
			bc.setType(Beacon.BeaconType.values()[record.getShort()]);
			bc.setBaseType(Beacon.BeaconBaseType.values()[record.getShort()]);
			return bc;
		case WINDSOCK:
			Windsock ws = new Windsock();
			ws.setPoleHeight(record.getFloat());
			ws.setSockLength(record.getFloat());
			ws.setPoleColor(record.getInt());
			ws.setSockColor(record.getInt());
			ws.setLighted(record.getShort() != 0);
			record.getShort();
			return ws;
		case TRIGGER:
			boolean weather = Trigger.TriggerType.values()[record.getShort()] == Trigger.TriggerType.WEATHER;
			record.getShort();
			Trigger t = weather ? new WeatherTrigger() : new FuelTrigger();
			t.setTriggerHeight(record.getFloat());
			// A count of zero or less adds no vertex. A count larger than the data runs out and
			// throws BufferUnderflowException.
			for (int n = record.getInt(); n > 0; n--)
				t.addVertex(new Point2D(record.getFloat(), record.getFloat()));
			if (weather) {
				WeatherTrigger wt = (WeatherTrigger) t;
				wt.setWeatherType(WeatherTrigger.TriggerWeatherType.values()[record.getShort()]);
				record.getShort();
				wt.setHeading(Math.toRadians(record.getFloat()));
				wt.setScalar(record.getFloat());
			} else {
				// get reads a signed byte, so a value from 128 up gives a negative index into
				// values() and throws.
				for (int i = 0; i < FuelTrigger.FUEL_TYPES.length; i++)
					((FuelTrigger) t).setAvailability(i, FuelTrigger.Availability.values()[record.get()]);
			}
			return t;
		case GENERIC_BUILDING:
			int kind = record.getShort();
			record.getShort();
			// Any kind other than 0 or 1 is read as a multi-sided building.
			GenericBuilding gb = kind == 0 ? new RectangularBuilding() : kind == 1 ? new PyramidalBuilding()
					: new MultiSidedBuilding();
			for (PropertyDescriptor pd : buildingProperties(gb.getClass())) {
				Class<?> c = pd.getPropertyType();
				// Every property is one int in name order: float bits, a plain int, nonzero for
				// true, or an enum ordinal.
				int v = record.getInt();
				if (c == double.class)
					setProperty(gb, pd, (double) Float.intBitsToFloat(v));
				else if (c == int.class)
					setProperty(gb, pd, v);
				else if (c == boolean.class)
					setProperty(gb, pd, v != 0);
				else
					setProperty(gb, pd, c.getEnumConstants()[v]);
			}
			return gb;
		default:
			// A null result makes readRecord keep the record as raw bytes.
			return null;
		}
	}

	private static void writeExclusion(LEBuffer buffer, ExclusionRectangle x) {
		// The record is 24 bytes: id and size, four packed coordinates, the flag short and a spare
		// short.
		buffer.writeShort(EXCLUSION);
		buffer.writeShort(24);
		buffer.writeInt(packLon(x.getLongitudeMinimum()));
		// Writes minimum longitude with maximum latitude, then maximum longitude with minimum
		// latitude: the north-west corner, then the south-east.
		buffer.writeInt(packLat(x.getLatitudeMaximum()));
		buffer.writeInt(packLon(x.getLongitudeMaximum()));
		buffer.writeInt(packLat(x.getLatitudeMinimum()));
		// One bit per flag; excludeAll together with windsocks gives 1 | 128 = 129.
		buffer.writeShort((x.isExcludeAll() ? 1 : 0) | (x.isExcludeBeacon() ? 2 : 0) | (x.isExcludeEffect() ? 4 : 0)
				| (x.isExcludeGenericBuilding() ? 8 : 0) | (x.isExcludeLibraryObjects() ? 16 : 0)
				| (x.isExcludeTaxiwaySigns() ? 32 : 0) | (x.isExcludeTrigger() ? 64 : 0)
				| (x.isExcludeWindsock() ? 128 : 0) | (x.isExcludeExtrusion() ? 256 : 0));
		buffer.writeShort(0);
	}

	private static ExclusionRectangle readExclusion(ByteBuffer record) {
		ExclusionRectangle x = new ExclusionRectangle();
		x.setLongitudeMinimum(unpackLon(record.getInt()));
		x.setLatitudeMaximum(unpackLat(record.getInt()));
		x.setLongitudeMaximum(unpackLon(record.getInt()));
		x.setLatitudeMinimum(unpackLat(record.getInt()));
		int fl = record.getShort();
		x.setExcludeAll((fl & 1) != 0);
		x.setExcludeBeacon((fl & 2) != 0);
		x.setExcludeEffect((fl & 4) != 0);
		x.setExcludeGenericBuilding((fl & 8) != 0);
		x.setExcludeLibraryObjects((fl & 16) != 0);
		x.setExcludeTaxiwaySigns((fl & 32) != 0);
		x.setExcludeTrigger((fl & 64) != 0);
		x.setExcludeWindsock((fl & 128) != 0);
		x.setExcludeExtrusion((fl & 256) != 0);
		return x;
	}

	/**
	 * Reads a BGL: its scenery objects, exclusions and models. Records of the object section it
	 * does not know are kept as UnknownSceneryElement and written back as they were; other
	 * sections are skipped with a warning. A file that ends early or points outside itself is
	 * refused with BGLFormatException.
	 */
	public static Scenery readBGL(File f) throws IOException, BGLFormatException {
		// The whole file is read into memory and parsed with absolute offsets.
		ByteBuffer bf = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		Scenery s = new Scenery();
		try {
			// Checks the header and finds the model data section
			List<MDLData> lmd = Library.readBGLFile(bf);
			// The section count sits at offset 20, after the five header ints that saveBGL writes
			// before it.
			int nSections = bf.getInt(20);
			for (int i = 0; i < nSections; i++) {
				// Pointer entries are 20 bytes each, starting at 0x38: the type at +0, the
				// subsection count at +8 and the subsection table's offset at +12.
				int p = 0x38 + 20 * i;
				int type = bf.getInt(p);
				int nsub = bf.getInt(p + 8);
				int table = bf.getInt(p + 12);
				// The model section is read through lmd below; any other type is skipped with a
				// warning.
				if (type != SECTION_OBJECTS && type != SECTION_EXCLUSIONS) {
					if (type != SECTION_MODELS)
						s.warn("Scenery.6", Integer.toHexString(type));
					continue;
				}
				for (int j = 0; j < nsub; j++) {
					// Subsection entries are 16 bytes, with the data offset at +8 and its size at
					// +12.
					int start = bf.getInt(table + 16 * j + 8);
					int end = start + bf.getInt(table + 16 * j + 12);
					for (int pos = start; pos < end;) {
						int id = bf.getShort(pos) & 0xFFFF;
						int size = bf.getShort(pos + 2) & 0xFFFF;
						// A size below 4 could not cover its own id and size and would never
						// advance pos. A record running past its subsection is refused too.
						if (size < 4 || pos + size > end)
							throw new BGLFormatException(Messages.get("Scenery.7"), f.getName(), String.valueOf(pos));
						bf.position(pos);
						// The slice makes record offsets start at the record's id. The limit keeps
						// reads within this record, and position 4 skips the id and size.
						ByteBuffer record = bf.slice().order(ByteOrder.LITTLE_ENDIAN);
						record.limit(size);
						record.position(4);
						if (type == SECTION_EXCLUSIONS) {
							if (id == EXCLUSION)
								s.objects.add(readExclusion(record));
							else
								s.warn("Scenery.5", Integer.toHexString(id));
						} else {
							// Any id is accepted here; readRecord keeps unknown ones as raw
							// records.
							s.objects.add(readRecord(id, record));
						}
						pos += size;
					}
				}
			}
			for (MDLData md : lmd) {
				// Each model's bytes are copied out of the file at the offset and length that the
				// index gives.
				byte[] d = new byte[md.getLength()];
				bf.position((int) md.getOffset());
				bf.get(d);
				ModelData m = new ModelData();
				m.setGuid(md.getGuid());
				m.setData(d);
				s.models.add(m);
			}
		} catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException
				| NegativeArraySizeException e) {
			// Reading past the data, a bad offset, a bad enum ordinal or a negative length all
			// become one format error naming the file.
			throw new BGLFormatException(Messages.get("Scenery.7"), f.getName(), String.valueOf(bf.position()));
		}
		return s;
	}

	private static SceneryObject readRecord(int id, ByteBuffer record) throws BGLFormatException {
		UnknownSceneryElement header = new UnknownSceneryElement();
		// The header is 44 bytes: 4 for id and size, 12 for longitude, latitude and altitude, 12
		// for flags, three angles, complexity and a spare short, and 16 for the instance GUID. A
		// shorter record gets no placement and is kept whole as raw bytes.
		if (record.limit() >= HEADER_SIZE)
			readHeader(record, header);
		SceneryObject so = record.limit() >= HEADER_SIZE ? readBody(id, record) : null;
		if (so == null) {
			// Kept as it is, placed where its header says
			byte[] d = new byte[record.limit() - 4];
			record.position(4);
			record.get(d);
			header.setId((short) id);
			header.setData(d);
			return header;
		}
		// Placement is copied onto the decoded object, and the instance id is set from the header.
		so.copyValues(header);
		so.setInstanceId(header.getInstanceId());
		return so;
	}
}
