/*
 * Checks that a Scenery survives writing and reading back, as XML and as BGL. everyKind() builds
 * ten objects, one of each kind, plus one model whose bytes model() assembles from nested
 * sections. Each round trip reads the file back, spot-checks values, then saves again and compares
 * with the first output. The other tests feed malformed XML and cut-short BGL files and expect
 * warnings or an exception naming the file.
 */
package valrarel.whisplacer.scenery;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.dorlevik.GUID;
import org.dorlevik.geom.Point2D;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SceneryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The same GUID goes into the model's MDLG section, the LibraryObject's name and the
	 * ModelData, so the object refers to the model stored with it.
	 */
	private static final GUID MODEL = new GUID("{01234567-89AB-CDEF-0123-456789ABCDEF}");

	/** A minimal .mdl: RIFF/MDLX with its GUID, name and bounding box. */
	static byte[] model() {
		// Each call builds equal bytes, so the tests compare saved files against a fresh call.
		// BBOX is 8+24=32 bytes, MDLD 8+32=40, MDLG 8+16=24 and MDLN 8+6=14, so the RIFF body is
		// 4+24+14+40=82 and the whole model is 90 bytes.
		return section("RIFF", "MDLX".getBytes(), section("MDLG", MODEL.getData()), section("MDLN", "tower\0".getBytes()),
				section("MDLD", section("BBOX", new byte[24])));
	}

	/**
	 * Writes the name's bytes, the body length as a little-endian int, then the parts in order.
	 * The 8-byte header leaves room for exactly 4 name bytes, so the name must be four single-byte
	 * characters; section("BBOX", new byte[24]) gives 32 bytes.
	 */
	private static byte[] section(String name, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts)
			body.write(p, 0, p.length);
		return ByteBuffer.allocate(8 + body.size()).order(ByteOrder.LITTLE_ENDIAN).put(name.getBytes())
				.putInt(body.size()).put(body.toByteArray()).array();
	}

	/** Values the BGL holds exactly: lat/lon on its grid, angles in 1/65536 turns, floats. */
	private static <T extends SceneryObject> T place(T so, int i) {
		// Each index moves the object one step south and east: place(o, 1) gives latitude
		// 44.82421875 and longitude -89.6484375 degrees, stored in radians as the read-back test
		// expects.
		so.setLatitude(Math.toRadians(45 - i * 0.17578125));
		so.setLongitude(Math.toRadians(-90 + i * 0.3515625));
		so.setAltitude(12.5 + i);
		so.setPitch(Math.toRadians(-11.25));
		so.setBank(Math.toRadians(22.5));
		so.setHeading(Math.toRadians(i * 45 % 360));
		so.setAltitudeIsAgl(i % 2 == 0);
		so.setComplexity(ImageComplexity.DENSE);
		// %d gives a single digit only for indexes 0 to 9, which keeps the first group at 8 hex
		// digits; everyKind uses 1 to 9, and index 1 gives {00000001-0000-0000-0000-00000000ABCD}.
		so.setInstanceId(new GUID(String.format("{0000000%d-0000-0000-0000-00000000ABCD}", i)));
		return so;
	}

	/** One object of every kind, and one model. */
	static Scenery everyKind() {
		// The order fixes the indexes the tests read: 0 LibraryObject, 5 WeatherTrigger, 8
		// MultiSidedBuilding, with ten objects in all and the ExclusionRectangle last.
		Scenery s = new Scenery();
		LibraryObject lo = place(new LibraryObject(), 1);
		lo.setName(MODEL);
		lo.setScale(1.5);
		lo.setCrash(false);
		lo.setShadow(false);
		Effect attached = new Effect();
		attached.setEffectName("fx_smoke");
		attached.setInstanceId(new GUID("{AAAAAAAA-0000-0000-0000-000000000001}"));
		lo.setAttachedObject(attached);
		lo.setAttachPointName("attachpt_smoke");
		lo.setAttachHeading(Math.toRadians(90));
		lo.setAttachPitch(Math.toRadians(-22.5));
		lo.setRandomness(LibraryObject.RandomAttachRandomness.PURE_RANDOM);
		lo.setProbability(0.25);
		s.getObjects().add(lo);
		Effect fx = place(new Effect(), 2);
		fx.setEffectName("fx_beacon");
		fx.setEffectParams("a=1 & b<2");
		s.getObjects().add(fx);
		Beacon bc = place(new Beacon(), 3);
		bc.setType(Beacon.BeaconType.MILITARY);
		bc.setBaseType(Beacon.BeaconBaseType.HELIPORT);
		s.getObjects().add(bc);
		Windsock ws = place(new Windsock(), 4);
		ws.setPoleHeight(6.5);
		ws.setSockLength(2.25);
		ws.setLighted(false);
		ws.setPoleColor(0xff102030);
		s.getObjects().add(ws);
		FuelTrigger ft = place(new FuelTrigger(), 5);
		ft.setTriggerHeight(30.5);
		ft.addVertex(new Point2D(10.5, -20.25));
		ft.addVertex(new Point2D(-4, 8));
		ft.addVertex(new Point2D(0, 16));
		ft.setAvailability("JETA1", FuelTrigger.Availability.YES);
		ft.setAvailability("100", FuelTrigger.Availability.PRIOR_REQUEST);
		s.getObjects().add(ft);
		WeatherTrigger wt = place(new WeatherTrigger(), 6);
		wt.setWeatherType(WeatherTrigger.TriggerWeatherType.DIRECTIONAL_TURBULENCE);
		// Replaces the 270 degrees that place gave index 6, which is why the XML test expects 90
		// back.
		wt.setHeading(Math.toRadians(90));
		wt.setScalar(2.5);
		wt.addVertex(new Point2D(1, 2));
		s.getObjects().add(wt);
		RectangularBuilding rb = place(new RectangularBuilding(10.5, 20.25, 3, 1, 2, 12, 3, 4, 5, 2, 6, 7, 8, 9), 7);
		rb.setRoofType(RoofType.SLANT);
		rb.setSizeRoofY(4);
		rb.setGableTexture(11);
		rb.setFaceTexture(12);
		rb.setTextureIndexFaceY(13);
		rb.setTextures(21, 22, 23, 24);
		s.getObjects().add(rb);
		PyramidalBuilding pb = place(new PyramidalBuilding(), 8);
		pb.setSizeX(30);
		pb.setSizeTopX(12.5);
		pb.setSizeWindowY(20);
		pb.setTextureIndexWindowZ(3);
		pb.setScale(0.75);
		s.getObjects().add(pb);
		MultiSidedBuilding mb = place(new MultiSidedBuilding(), 9);
		mb.setBuildingSides(8);
		mb.setSmoothing(true);
		mb.setSizeZ(14.5);
		mb.setSizeRoofY(5);
		mb.setTextureIndexRoofZ(6);
		s.getObjects().add(mb);
		// Not passed to place; its bounds lie one latitude step and one longitude step either side
		// of 45 and -90 degrees, on the same grid place uses.
		ExclusionRectangle ex = new ExclusionRectangle();
		ex.setLatitudeMinimum(Math.toRadians(44.82421875));
		ex.setLatitudeMaximum(Math.toRadians(45.17578125));
		ex.setLongitudeMinimum(Math.toRadians(-90.3515625));
		ex.setLongitudeMaximum(Math.toRadians(-89.6484375));
		ex.setExcludeLibraryObjects(true);
		ex.setExcludeWindsock(true);
		s.getObjects().add(ex);
		ModelData md = new ModelData();
		md.setGuid(MODEL);
		md.setData(model());
		s.getModels().add(md);
		return s;
	}

	/**
	 * Saves the XML and the models into a new folder named dir and returns the XML text. newFolder
	 * fails on an existing name, so each name can be used once per test.
	 */
	private String xml(Scenery s, String dir) throws IOException {
		File d = tmp.newFolder(dir);
		File f = new File(d, "scenery.xml");
		s.saveXML(f);
		s.saveModels(d);
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void xmlRoundTripGivesTheSameObjectsAndModels() throws Exception {
		Scenery s = everyKind();
		String saved = xml(s, "a");
		assertTrue(saved, saved.contains("<FSData"));
		File dir = new File(tmp.getRoot(), "a");
		assertArrayEquals(model(), Files.readAllBytes(new File(dir, MODEL.toOldRegistryString() + ".mdl").toPath()));

		Scenery back = Scenery.readXML(new File(dir, "scenery.xml"));
		assertNull(back.getWarnings());
		assertEquals(10, back.getObjects().size());
		LibraryObject lo = (LibraryObject) back.getObjects().get(0);
		assertEquals(Math.toRadians(45 - 0.17578125), lo.getLatitude(), 1e-12);
		assertEquals(new GUID("{00000001-0000-0000-0000-00000000ABCD}"), lo.getInstanceId());
		assertFalse(lo.isCrash());
		assertEquals("fx_smoke", ((Effect) lo.getAttachedObject()).getEffectName());
		assertEquals(new GUID("{AAAAAAAA-0000-0000-0000-000000000001}"), lo.getAttachedObject().getInstanceId());
		WeatherTrigger wt = (WeatherTrigger) back.getObjects().get(5);
		assertEquals(Math.toRadians(90), wt.getHeading(), 1e-12);
		assertTrue(back.getObjects().get(8) instanceof MultiSidedBuilding);
		assertEquals(MODEL, back.getModels().get(0).getGuid());
		// Saved again, the file and the model are the same
		assertEquals(saved, xml(back, "b"));
		assertArrayEquals(model(), Files.readAllBytes(new File(tmp.getRoot(), "b/" + MODEL.toOldRegistryString() + ".mdl").toPath()));
	}

	@Test
	public void unreadableElementsBecomeWarningsAndMalformedXmlAClearError() throws Exception {
		File f = tmp.newFile("bad.xml");
		Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n<FSData version=\"9.0\">\n"
				+ "<SceneryObject lat=\"north\" lon=\"2\"><Effect effectName=\"a\"/></SceneryObject>\n"
				+ "<SceneryObject lat=\"1\" lon=\"2\"><Effect effectName=\"b\"/></SceneryObject>\n"
				+ "<Airport ident=\"XXXX\"/>\n<ModelData sourceFile=\"missing.mdl\"/>\n</FSData>\n").getBytes());
		Scenery s = Scenery.readXML(f);
		assertEquals(1, s.getObjects().size());
		assertEquals("b", ((Effect) s.getObjects().get(0)).getEffectName());
		assertEquals(Math.toRadians(1), ((Effect) s.getObjects().get(0)).getLatitude(), 1e-12);
		String w = s.getWarnings();
		assertTrue(w, w.contains("north") && w.contains("Airport") && w.contains("missing.mdl"));

		// The SceneryObject is never closed, so parsing fails at the </FSData> end tag on the
		// file's fourth line, and the IOException must name the file and that line.
		Files.write(f.toPath(), "<?xml version=\"1.0\"?>\n<FSData>\n<SceneryObject lat=\"1\">\n</FSData>\n".getBytes());
		try {
			Scenery.readXML(f);
			// fail() throws an AssertionError, which the IOException catch does not stop, so a
			// read that succeeds fails the test.
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("bad.xml, line 4"));
		}
	}

	@Test
	public void bglRoundTripGivesTheSameObjectsAndModels() throws Exception {
		Scenery s = everyKind();
		// Inserted at index 3, this element sits between known objects, so the count becomes 11
		// and it must come back in place with its id and its 50 bytes.
		UnknownSceneryElement unknown = new UnknownSceneryElement();
		unknown.setId((short) 0x99);
		byte[] data = new byte[50];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		unknown.setData(data);
		s.getObjects().add(3, unknown);
		File bgl = tmp.newFile("scenery.bgl");
		s.saveBGL(bgl);

		Scenery back = Scenery.readBGL(bgl);
		assertNull(back.getWarnings());
		assertEquals(11, back.getObjects().size());
		UnknownSceneryElement u = (UnknownSceneryElement) back.getObjects().get(3);
		assertEquals(0x99, u.getId());
		assertArrayEquals(data, u.getData());
		assertArrayEquals(model(), back.getModels().get(0).getData());
		// The XML of both holds every value the objects have
		assertEquals(xml(s, "a"), xml(back, "b"));
		// Saved again, the same bytes but the time stamp
		File bgl2 = tmp.newFile("again.bgl");
		back.saveBGL(bgl2);
		byte[] b1 = Files.readAllBytes(bgl.toPath()), b2 = Files.readAllBytes(bgl2.toPath());
		// The end index of fill is exclusive, so bytes 8 to 15, eight in all, are zeroed in both
		// files.
		Arrays.fill(b1, 8, 16, (byte) 0);
		Arrays.fill(b2, 8, 16, (byte) 0);
		assertArrayEquals(b1, b2);
	}

	@Test
	public void truncatedBglIsRefused() throws Exception {
		File bgl = tmp.newFile("scenery.bgl");
		everyKind().saveBGL(bgl);
		byte[] full = Files.readAllBytes(bgl.toPath());
		// There are four cut points, from 10 bytes to one byte short of the whole file. Each must
		// be refused with a BGLFormatException naming the file; fail() inside the try catches a
		// cut file that was read.
		for (int len : new int[] { 10, 70, full.length / 2, full.length - 1 }) {
			Files.write(bgl.toPath(), Arrays.copyOf(full, len));
			try {
				Scenery.readBGL(bgl);
				fail("read " + len + " bytes of " + full.length);
			} catch (BGLFormatException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("scenery.bgl"));
			}
		}
	}
}
