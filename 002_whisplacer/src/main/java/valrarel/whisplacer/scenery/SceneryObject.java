/*
 * Base class for placed scenery objects. It keeps position and attitude in radians, altitude with
 * its AGL flag, image complexity, six rendering flags, three bias offsets and an instance
 * identifier. dumpHeader opens an element carrying the position and attitude converted to degrees,
 * and dumpVisibilityFlags adds bare elements for disabled flags. copyValues copies every field
 * except the identifier, which it resets.
 */
package valrarel.whisplacer.scenery;

import org.dorlevik.GUID;
import org.dorlevik.geom.Point2D;
import org.dorlevik.xml.MiniXMLOutput;

public abstract class SceneryObject implements SceneryElement, Cloneable {

	/**
	 * setPosition and getPosition map Point2D x to latitude and y to longitude, in the same units.
	 */
	private double latitude; // Radians
	private double longitude; // Radians
	private double altitude;
	private boolean altitudeIsAgl = true;
	private double pitch; // Radians
	private double bank; // Radians
	private double heading; // Radians
	private ImageComplexity complexity = ImageComplexity.NORMAL;
	
	/**
	 * Each flag defaults to true. dumpVisibilityFlags writes a bare element only for a flag set to
	 * false, so the defaults add nothing to the output.
	 */
	private boolean autogenSuppression = true;
	private boolean crash = true;
	private boolean fog = true;
	private boolean shadow = true;
	private boolean zWrite = true;
	private boolean zTest = true;
	
	/**
	 * The bias offsets are copied by copyValues but not written by dumpHeader.
	 */
	private double biasX;
	private double biasY;
	private double biasZ;

	/**
	 * Starts as EMPTY_GUID and goes back to it whenever copyValues runs. setInstanceId accepts
	 * null, and in that case dumpHeader skips the attribute.
	 */
	private GUID instanceId = GUID.EMPTY_GUID;
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public boolean isAltitudeIsAgl() {
		return altitudeIsAgl;
	}

	public void setAltitudeIsAgl(boolean altitudeIsAgl) {
		this.altitudeIsAgl = altitudeIsAgl;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public double getBank() {
		return bank;
	}

	public void setBank(double bank) {
		this.bank = bank;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public ImageComplexity getComplexity() {
		return complexity;
	}

	public void setComplexity(ImageComplexity complexity) {
		this.complexity = complexity;
	}

	/**
	 * Reads p.x and p.y directly, so a null point throws NullPointerException; no unit conversion
	 * happens here.
	 */
	public void setPosition(Point2D p) {
		latitude = p.x;
		longitude = p.y;
	}
	
	/**
	 * Writes into fill when one is given, so callers can reuse one Point2D without allocating.
	 * With null it allocates a new point, which getPosition() relies on.
	 */
	public Point2D getPosition(Point2D fill) {
		if (fill == null)
			fill = new Point2D();
		fill.x = latitude;
		fill.y = longitude;
		return fill;
	}
	
	public Point2D getPosition() {
		return getPosition(null);
	}


	public boolean isAutogenSuppression() {
		return autogenSuppression;
	}

	public void setAutogenSuppression(boolean autogenSuppression) {
		this.autogenSuppression = autogenSuppression;
	}

	public boolean isCrash() {
		return crash;
	}

	public void setCrash(boolean crash) {
		this.crash = crash;
	}

	public boolean isFog() {
		return fog;
	}

	public void setFog(boolean fog) {
		this.fog = fog;
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public boolean isZWrite() {
		return zWrite;
	}

	public void setZWrite(boolean write) {
		zWrite = write;
	}

	public boolean isZTest() {
		return zTest;
	}

	public void setZTest(boolean test) {
		zTest = test;
	}

	public double getBiasX() {
		return biasX;
	}

	public void setBiasX(double biasX) {
		this.biasX = biasX;
	}

	public double getBiasY() {
		return biasY;
	}

	public void setBiasY(double biasY) {
		this.biasY = biasY;
	}

	public double getBiasZ() {
		return biasZ;
	}

	public void setBiasZ(double biasZ) {
		this.biasZ = biasZ;
	}
	
	public void setInstanceId(GUID instanceId) {
		this.instanceId = instanceId;
	}
	
	public GUID getInstanceId() {
		return instanceId;
	}

	/**
	 * Dump the object to the scenery file
	 * @param xmo The XML output stream
	 */
	@Override
	abstract public void dumpXML(MiniXMLOutput xmo);
	
	protected void dumpHeader(MiniXMLOutput ps) {
		dumpHeader(ps, "SceneryObject");
	}
	
	/**
	 * Angles are stored in radians and written in degrees, so a heading of Math.PI/2 is written as
	 * 90.0, while altitude goes out unchanged. The element is begun here but not closed; the
	 * subclass closes it after its children, as Trigger.dumpXML does with its last closeElement.
	 */
	protected void dumpHeader(MiniXMLOutput ps, String name) {
		ps.beginElement(name); // lat lon alt pitch bank hdg altAGL compl
		
		ps.addAttribute("lat", Math.toDegrees(latitude));
		ps.addAttribute("lon", Math.toDegrees(longitude));
		ps.addAttribute("alt", getAltitude());
		ps.addAttribute("pitch", Math.toDegrees(pitch));
		ps.addAttribute("bank", Math.toDegrees(bank));
		ps.addAttribute("heading", Math.toDegrees(heading));
		ps.addAttribute("altitudeIsAgl", isAltitudeIsAgl());
		ps.addAttribute("imageComplexity", getComplexity().toString());
		if (getInstanceId() != null)
			ps.addAttribute("instanceId", getInstanceId().toRegistryString());
		ps.endElement();
	}
	
	/**
	 * The checks run in a fixed order: autogen, crash, fog, shadow, z-test, z-write. For example,
	 * with only fog and zWrite false, the output is NoFog then NoZWrite.
	 */
	protected void dumpVisibilityFlags(MiniXMLOutput ps) {
		if (!isAutogenSuppression())
			ps.addBareElement("NoAutogenSuppression");
		if (!isCrash())
			ps.addBareElement("NoCrash");
		if (!isFog())
			ps.addBareElement("NoFog");
		if (!isShadow())
			ps.addBareElement("NoShadow");
		if (!isZTest())
			ps.addBareElement("NoZTest");
		if (!isZWrite())
			ps.addBareElement("NoZWrite");
	}
	
	/**
	 * Copies the source's fields but not its identifier, so a copy never carries another object's
	 * instanceId and holds EMPTY_GUID until one is set.
	 */
	public void copyValues(SceneryObject from) {
		latitude = from.latitude;
		longitude = from.longitude;
		altitude = from.altitude;
		altitudeIsAgl = from.altitudeIsAgl;
		pitch = from.pitch;
		bank = from.bank;
		heading = from.heading;
		biasX = from.biasX;
		biasY = from.biasY;
		biasZ = from.biasZ;
		complexity = from.complexity;
		autogenSuppression = from.autogenSuppression;
		crash = from.crash;
		fog = from.fog;
		shadow = from.shadow;
		zTest = from.zTest;
		zWrite = from.zWrite;
		instanceId = GUID.EMPTY_GUID;
	}
	
	@Override
	public abstract SceneryObject clone();


}
