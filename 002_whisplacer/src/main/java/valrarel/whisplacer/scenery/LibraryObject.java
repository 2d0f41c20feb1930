/*
 * Represents one placement of a library element, identified by the GUID in name, with a scale and
 * an optional attached scenery object placed at a named attach point by pitch, bank and heading.
 * dumpXML writes the placement. When both an attached object and an attach point name are set, it
 * also writes an AttachedObject block with random-attach settings and a type-specific child for
 * Effect, Beacon or LibraryObject attachments. dumpMissionXML writes a separate mission form that
 * describes the object by its linked LibraryElement and lists only Effect attachments. Neither
 * dumpXML nor clone carries over the transient fields.
 */
package valrarel.whisplacer.scenery;

import valrarel.whisplacer.library.LibraryElement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

import org.dorlevik.GUID;
import org.dorlevik.xml.MiniXMLOutput;

/**
 * A library object placement
 *
 */
public class LibraryObject extends SceneryObject {

	/**
	 * Any value other than ALWAYS_DISPLAY makes dumpXML write a RandomAttach element with this
	 * value and the probability.
	 */
	public enum RandomAttachRandomness {
		ALWAYS_DISPLAY,LOCATION_RANDOM,PURE_RANDOM
	}

	/**
	 * Starts as GUID.EMPTY_GUID rather than null, because both dump methods call
	 * getName().toRegistryString() without a null check.
	 */
	private GUID name=GUID.EMPTY_GUID;		// reference to the library
	private double scale=1.0;	// scale 1 = 100%
	
	private String attachPointName;
	/**
	 * The three attach angles are held in radians; dumpXML converts them with Math.toDegrees, so
	 * Math.PI/2 is written as 90.0.
	 */
	private double attachPitch;
	private double attachBank;
	private double attachHeading;
	private SceneryObject attachedObject;
	
	private RandomAttachRandomness randomness=RandomAttachRandomness.ALWAYS_DISPLAY;
	/**
	 * Only written when randomness is not ALWAYS_DISPLAY, and then only inside an AttachedObject
	 * block.
	 */
	private double probability=1;

	
	/**
	 * A link to the library object for this scenery object
	 */
	private transient LibraryElement object;

	public GUID getName() {
		return name;
	}

	public void setName(GUID name) {
		this.name = name;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public String getAttachPointName() {
		return attachPointName;
	}

	public double getAttachPitch() {
		return attachPitch;
	}

	public double getAttachBank() {
		return attachBank;
	}

	public double getAttachHeading() {
		return attachHeading;
	}


	public void setAttachBank(double attachBank) {
		this.attachBank = attachBank;
	}

	public void setAttachHeading(double attachHeading) {
		this.attachHeading = attachHeading;
	}

	public void setAttachPitch(double attachPitch) {
		this.attachPitch = attachPitch;
	}


	public void setAttachPointName(String attachPointName) {
		this.attachPointName = attachPointName;
	}

	public SceneryObject getAttachedObject() {
		return attachedObject;
	}

	/**
	 * Only the object itself is rejected. Null is accepted and removes the attachment, after which
	 * dumpXML skips the whole AttachedObject block.
	 */
	public void setAttachedObject(SceneryObject attachedObject) {
		if (attachedObject==this) {
			throw new IllegalArgumentException("Object attaching itself"); 
		}
		
		this.attachedObject = attachedObject;
	}

	public RandomAttachRandomness getRandomness() {
		return randomness;
	}

	public void setRandomness(RandomAttachRandomness randomness) {
		this.randomness = randomness;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public LibraryElement getObject() {
		return object;
	}

	public void setObject(LibraryElement object) {
		this.object = object;
	}

	/**
	 * These three are runtime state that clone does not copy, so a clone starts with containerId
	 * -1, no insertedAs and inhibit false.
	 */
	private transient int containerId=-1;
	private transient LibraryElement insertedAs;
	private transient boolean inhibit;

	public int getContainerId() {
		return containerId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	public void setInsertedAs(LibraryElement insertedAs) {
		this.insertedAs = insertedAs;
	}

	public LibraryElement getInsertedAs() {
		return insertedAs;
	}
	
	public void setInhibit(boolean inhibit) {
		this.inhibit = inhibit;
	}
	
	public boolean isInhibit() {
		return inhibit;
	}

	public void dumpXML(MiniXMLOutput mxo) {
		// The header and visibility flags are written before the LibraryObject element.
		dumpHeader(mxo);
		dumpVisibilityFlags(mxo);
		mxo.beginElement("LibraryObject");
		mxo.addAttribute("name",getName().toRegistryString());
		mxo.addAttribute("scale", scale);
		mxo.closeElement();
		// Both parts are required: an attached object without an attach point name, or the
		// reverse, writes no attachment data at all.
		if ((attachedObject!=null) && (attachPointName!=null)) {
			mxo.beginElement("AttachedObject");
			GUID instanceId=attachedObject.getInstanceId();
			// A null instance id leaves the attribute out instead of failing.
			if (instanceId!=null) {
				mxo.addAttribute("instanceId",instanceId.toString());
			}
			mxo.addAttribute("attachpointName", attachPointName);
			mxo.addAttribute("pitch", Math.toDegrees(attachPitch));
			mxo.addAttribute("bank", Math.toDegrees(attachBank));
			mxo.addAttribute("heading", Math.toDegrees(attachHeading));
			// endElement, unlike closeElement, keeps AttachedObject open so the RandomAttach and
			// type elements below nest inside it until the closeElement after them.
			mxo.endElement();
			if (randomness!=RandomAttachRandomness.ALWAYS_DISPLAY) {
				mxo.beginElement("RandomAttach");
				mxo.addAttribute("randomness", randomness.toString());
				mxo.addAttribute("probability", probability);
				mxo.closeElement();
			}
			// The three type checks are independent, so an attachment gets the child element
			// matching its runtime type, and a type not listed gets none.
			if (attachedObject instanceof Effect) {
				Effect fx=(Effect)attachedObject;
				mxo.beginElement("Effect");
				mxo.addAttribute("effectName", fx.getEffectName());
				String fxEffectParams=fx.getEffectParams();
				if ((fxEffectParams!=null) && fxEffectParams.length()>0) {
					mxo.addAttribute("effectParams", fxEffectParams);
				}
				mxo.closeElement();
			}
			if (attachedObject instanceof Beacon) {
				Beacon bc=(Beacon)attachedObject;
				mxo.beginElement("Beacon");
				mxo.addAttribute("type", bc.getType().toString());
				mxo.addAttribute("baseType", bc.getBaseType().toString());
				mxo.closeElement();
			}
			if (attachedObject instanceof LibraryObject) {
				LibraryObject lo=(LibraryObject)attachedObject;
				mxo.beginElement("LibraryObject");
				mxo.addAttribute("name",lo.getName().toRegistryString());
				mxo.addAttribute("scale", lo.scale);
				mxo.closeElement();
			}
			mxo.closeElement();
		}
		mxo.closeElement();
	}
	
	/**
	 * Writes the mission-file form; Descr uses the linked library element's name, or "Unknown
	 * object" when setObject was never called.
	 */
	public void dumpMissionXML(MiniXMLOutput xmo) {
		xmo.beginElement("SceneryObjects.LibraryObject");
		xmo.addAttribute("InstanceId", getInstanceId().toRegistryString());
		xmo.endElement();
		xmo.addElement("Descr");
		if (object!=null) {
			xmo.addText(object.getName());
		} else {
			xmo.addText("Unknown object");
		}
		xmo.closeElement();
		// English symbols keep '.' as the decimal separator under any default locale, so the
		// commas in the text only separate values; 0.5 rad becomes 28.647890. Altitude is appended
		// unformatted.
		Format fmt=new DecimalFormat("0.000000",new DecimalFormatSymbols(Locale.ENGLISH));
		xmo.addElement("MDLGuid",getName().toRegistryString());
		xmo.addElement("WorldPosition");
		xmo.addText(fmt.format(Math.toDegrees(getLatitude()))+","+fmt.format(Math.toDegrees(getLongitude()))+","+getAltitude());
		xmo.closeElement();
		xmo.addElement("Orientation");
		xmo.addText(fmt.format(Math.toDegrees(getPitch()))+","+fmt.format(Math.toDegrees(getBank()))+","+fmt.format(Math.toDegrees(getHeading())));
		xmo.closeElement();
		xmo.addElement("AltitudeIsAgl",Boolean.toString(isAltitudeIsAgl()));
		xmo.addElement("Scale",Double.toString(getScale()));
		xmo.addElement("ImageComplexity",getComplexity().toString());
		// Only Effect attachments appear in the mission form; other attachment types are left out
		// here.
		if ((attachedObject!=null) && (attachedObject instanceof Effect)) {
			Effect fx=(Effect)attachedObject;
			xmo.addElement("Effect");
			xmo.addElement("EffectName",fx.getEffectName());
			xmo.addElement("AttachPointName",getAttachPointName());
			xmo.closeElement();
		}
		xmo.closeElement();
	}

	@Override
	public LibraryObject clone() {
		// copyValues(this) fills the inherited fields first, then the fields declared here are
		// copied. The attached object is cloned rather than shared, so changing the copy's
		// attachment leaves the original untouched.
		LibraryObject lo=new LibraryObject();
		lo.copyValues(this);
		
		lo.name=name;
		lo.scale=scale;
		if (attachedObject!=null) lo.attachedObject=attachedObject.clone();
		lo.attachBank=attachBank;
		lo.attachHeading=attachHeading;
		lo.attachPitch=attachPitch;
		lo.attachPointName=attachPointName;
		lo.probability=probability;
		lo.randomness=randomness;
		
		return lo;
	}
}
