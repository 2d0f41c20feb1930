package valrarel.whisplacer.scenery;

/** Helper class to cast a GB of one type to another
 *
 */
public final class GBTransTypeHelper {

	/* thou shalt not instanciate */
	private GBTransTypeHelper() {}

	/** Generic types names
	 * 
	 */
	public static final String[] GENERIC_TYPES = {
		Messages.get("GBTransTypeHelper.0"),
		Messages.get("GBTransTypeHelper.1"),
		Messages.get("GBTransTypeHelper.2"),
		Messages.get("GBTransTypeHelper.3"),
		Messages.get("GBTransTypeHelper.4"),
		Messages.get("GBTransTypeHelper.5")
	};

	/** Cast a GB
	 * @param current the current type
	 * @param desired the desired type
	 * @return upcasted GB
	 */
	public static GenericBuilding cast(final GenericBuilding current, final int desired) {
		// A null building yields null rather than an exception; only an unknown type code throws.
		if (current == null)
			return null;
		// Codes 0 to 3 are the rectangular shapes, which differ only in roof type; 4 is pyramidal
		// and 5 is multisided.
		if (desired < 4 && desired >= 0)
			return castToRectangular(current, desired);
		if (desired == 4)
			return castToPyramidal(current, desired);
		if (desired == 5)
			return castToMultisided(current, desired);
		throw new IllegalArgumentException("Bad type: " + desired);
	}
	/** Cast to Multisided
	 * @param current the current GB
	 * @param desired the desired type
	 * @return upcasted GB
	 */
	private static GenericBuilding castToMultisided(final GenericBuilding current, final int desired) {
		MultiSidedBuilding msb = null;
		// An existing multisided building is returned as the same instance, not a copy, so the
		// defaults below are written into the caller's object.
		if (current instanceof MultiSidedBuilding)
			msb = (MultiSidedBuilding) current;
		else {
			msb = new MultiSidedBuilding();
			// copyValues brings over the shared GenericBuilding fields; the shape helpers below
			// then copy the dimensions and texture indices.
			msb.copyValues(current);
			if (current instanceof RectangularBuilding) {
				final RectangularBuilding rb = (RectangularBuilding) current;
				castRectangularToMultisided(rb, msb);
			}
			if (current instanceof PyramidalBuilding) {
				final PyramidalBuilding pyr = (PyramidalBuilding) current;
				castPyramidalToMultisided(pyr, msb);
			}
		}
		// Runs on both paths, so any size or texture index that is still zero gets its default.
		checkAllMultisidedValues(msb);
		return msb;
	}
	/** Cast a PyramidalBuilding to MultiSidedBuilding
	 * @param ob the pyramidal one
	 * @param b MultiSidedBuilding stucure to fill
	 */
	private static void castPyramidalToMultisided(final PyramidalBuilding ob, final MultiSidedBuilding b) {
		// Only the fields both shapes share are copied; the pyramid's top X and Z sizes and its
		// Z-side texture indices are left behind.
		b.setSizeX(ob.getSizeX());
		b.setSizeZ(ob.getSizeZ());
		b.setSizeBottomY(ob.getSizeBottomY());
		b.setSizeWindowY(ob.getSizeWindowY());
		b.setSizeTopY(ob.getSizeTopY());
		/* textures */
		b.setTextureIndexBottomX(ob.getTextureIndexBottomX());
		b.setTextureIndexWindowX(ob.getTextureIndexWindowX());
		b.setTextureIndexWindowY(ob.getTextureIndexWindowY());
		b.setTextureIndexTopX(ob.getTextureIndexTopX());
		b.setTextureIndexRoofX(ob.getTextureIndexRoofX());
		b.setTextureIndexRoofZ(ob.getTextureIndexRoofZ());
	}
	/** Cast a rectangularbuilding to MultiSidedBuilding
	 * @param ob RectangularBuilding orig structure
	 * @param b MultiSidedBuilding strcucure to fill
	 */
	private static void castRectangularToMultisided(final RectangularBuilding ob, final MultiSidedBuilding b) {
		// Same field set as the pyramidal case; the rectangle's roof type and Z-side texture
		// indices are not carried over.
		b.setSizeX(ob.getSizeX());
		b.setSizeZ(ob.getSizeZ());
		b.setSizeBottomY(ob.getSizeBottomY());
		b.setSizeWindowY(ob.getSizeWindowY());
		b.setSizeTopY(ob.getSizeTopY());
		/* textures */
		b.setTextureIndexBottomX(ob.getTextureIndexBottomX());
		b.setTextureIndexWindowX(ob.getTextureIndexWindowX());
		b.setTextureIndexWindowY(ob.getTextureIndexWindowY());
		b.setTextureIndexTopX(ob.getTextureIndexTopX());
		b.setTextureIndexRoofX(ob.getTextureIndexRoofX());
		b.setTextureIndexRoofZ(ob.getTextureIndexRoofZ());
	}
	/** Cast to pyramidal
	 * @param current the current type
	 * @param desired the desired type
	 * @return upcasted GB
	 */
	private static GenericBuilding castToPyramidal(final GenericBuilding current, final int desired) {
		PyramidalBuilding pyr = null;
		// As in castToMultisided, an existing pyramid is reused in place and only gets its zero
		// fields defaulted.
		if (current instanceof PyramidalBuilding)
			pyr = (PyramidalBuilding) current;
			else {
		pyr = new PyramidalBuilding();
		pyr.copyValues(current);
		if (current instanceof RectangularBuilding) {
			/* rectangular to pyramidal */
			final RectangularBuilding rb = (RectangularBuilding) current;
			castRectangularToPyramidal(rb, pyr);
		}
		if (current instanceof MultiSidedBuilding) {
			/* polyhedron to pyramidal */
			final MultiSidedBuilding msb = (MultiSidedBuilding) current;
			castMultisidedToPyramidal(msb, pyr);
		}
			}
		checkAllPyramidalValues(pyr);
		return pyr;
	}
	/** Cast MultisidedBuilding to PyramidalBuilding
	 * @param ob MultiSidedBuilding source object
	 * @param b PyramidalBuilding object to fill
	 */
	private static void castMultisidedToPyramidal(final MultiSidedBuilding ob, final PyramidalBuilding b) {
		b.setSizeX(ob.getSizeX());
		b.setSizeZ(ob.getSizeZ());
		b.setSizeBottomY(ob.getSizeBottomY());
		b.setSizeWindowY(ob.getSizeWindowY());
		b.setSizeTopY(ob.getSizeTopY());
		// The top footprint is half the base, e.g. sizeX 20 and sizeZ 12 give a top of 10 by 6.
		b.setSizeTopX(ob.getSizeX() * 0.5);
		b.setSizeTopZ(ob.getSizeZ() * 0.5);
		/* textures */
		b.setTextureIndexBottomX(ob.getTextureIndexBottomX());
		// The source is only read through its X index here, so the same value is applied to the Z
		// side.
		b.setTextureIndexBottomZ(ob.getTextureIndexBottomX());
		b.setTextureIndexWindowX(ob.getTextureIndexWindowX());
		b.setTextureIndexWindowZ(ob.getTextureIndexWindowX());
		b.setTextureIndexWindowY(ob.getTextureIndexWindowY());
		b.setTextureIndexTopX(ob.getTextureIndexTopX());
		b.setTextureIndexTopZ(ob.getTextureIndexTopX());
		b.setTextureIndexRoofX(ob.getTextureIndexRoofX());
		b.setTextureIndexRoofZ(ob.getTextureIndexRoofZ());		
	}
	/** COnvert a RectangularBuilding object to PyramidalBuilding
	 * @param ob RectangularBuilding source object
	 * @param b PyramidalBuilding object to fill
	 */
	private static void castRectangularToPyramidal(final RectangularBuilding ob, final PyramidalBuilding b) {
		b.setSizeX(ob.getSizeX());
		b.setSizeZ(ob.getSizeZ());
		b.setSizeBottomY(ob.getSizeBottomY());
		b.setSizeWindowY(ob.getSizeWindowY());
		b.setSizeTopY(ob.getSizeTopY());
		b.setSizeTopX(ob.getSizeX() * 0.5);
		b.setSizeTopZ(ob.getSizeZ() * 0.5);
		/* textures */
		b.setTextureIndexBottomX(ob.getTextureIndexBottomX());
		// The X index is copied to the Z side as well.
		b.setTextureIndexBottomZ(ob.getTextureIndexBottomX());
		b.setTextureIndexWindowX(ob.getTextureIndexWindowX());
		b.setTextureIndexWindowZ(ob.getTextureIndexWindowX());
		b.setTextureIndexWindowY(ob.getTextureIndexWindowY());
		b.setTextureIndexTopX(ob.getTextureIndexTopX());
		b.setTextureIndexTopZ(ob.getTextureIndexTopX());
		b.setTextureIndexRoofX(ob.getTextureIndexRoofX());
		b.setTextureIndexRoofZ(ob.getTextureIndexRoofZ());
	}
	/** Cast to rectangular building
	 * @param current the current type
	 * @param desired the desired type
	 * @return upcasted GB
	 */
	private static RectangularBuilding castToRectangular(final GenericBuilding current, final int desired) {
		RoofType rt;
		// Code 0 and any other value map to a flat roof; cast only passes 0 to 3.
		switch (desired) {
		case 1: rt = RoofType.PEAKED;
		break;
		case 2: rt = RoofType.RIDGE;
		break;
		case 3: rt = RoofType.SLANT;
		break;
		default: rt = RoofType.FLAT;
		}
		RectangularBuilding rb = null;
		if (current instanceof RectangularBuilding) {
			rb = (RectangularBuilding) current;
			final RoofType oldType = rb.getRoofType();
			// Same roof type: the instance comes back untouched, with no defaults applied.
			if (oldType == rt)
				return rb;
			// A different roof type is set on the caller's own object, not on a copy.
			rb.setRoofType(rt);
		} else { /* convert into RectangularBuilding */
			rb = new RectangularBuilding();
			rb.copyValues(current);
			// checkAllRectangularValues reads this roof type to choose which roof-specific
			// defaults to fill.
			rb.setRoofType(rt);
			if (current instanceof MultiSidedBuilding) {
				final MultiSidedBuilding msb = (MultiSidedBuilding) current;
				/* convert from multisided building to a rectangular */
				castMultisidedToRectangular(msb, rb);
			} else if (current instanceof PyramidalBuilding) {
				final PyramidalBuilding pyr = (PyramidalBuilding) current;
				/* convert from pyramidal building to a rectangular */
				castPyramidalToRectangular(pyr, rb);
			}
		}
		checkAllRectangularValues(rb);
		return rb;
	}
	/** Convert a PyramidalBuilding to RectangularBuilding
	 * @param pyr PyramidalBuilding source object
	 * @param rb RectangularBuilding object to fill
	 */
	private static void castPyramidalToRectangular(final PyramidalBuilding pyr, final RectangularBuilding rb) {
		rb.copyValues(pyr);
		/* fill properties of building */
		rb.setSizeX(pyr.getSizeX());
		rb.setSizeZ(pyr.getSizeZ());
		rb.setSizeBottomY(pyr.getSizeBottomY());
		rb.setSizeWindowY(pyr.getSizeWindowY());
		rb.setSizeTopY(pyr.getSizeTopY());
		/* fill texture information */
		rb.setTextureIndexBottomX(pyr.getTextureIndexBottomX());
		// Bottom, window and roof Z indices take the source's X values.
		rb.setTextureIndexBottomZ(pyr.getTextureIndexBottomX());
		rb.setTextureIndexWindowX(pyr.getTextureIndexWindowX());
		rb.setTextureIndexWindowY(pyr.getTextureIndexWindowY());
		rb.setTextureIndexWindowZ(pyr.getTextureIndexWindowX());
		rb.setTextureIndexRoofX(pyr.getTextureIndexRoofX());
		rb.setTextureIndexRoofZ(pyr.getTextureIndexRoofX());
	}
	/** Convert a MultiSidedBuilding in Rectangular building
	 * @param msb MultiSidedBuilding source object
	 * @param rb RectangularBuilding object to fill
	 */
	private static void castMultisidedToRectangular(final MultiSidedBuilding msb, final RectangularBuilding rb) {
		rb.copyValues(msb);
		/* fill properties of building */
		rb.setSizeX(msb.getSizeX());
		rb.setSizeZ(msb.getSizeZ());
		rb.setSizeBottomY(msb.getSizeBottomY());
		rb.setSizeWindowY(msb.getSizeWindowY());
		rb.setSizeTopY(msb.getSizeTopY());
		/* fill texture information */
		rb.setTextureIndexBottomX(msb.getTextureIndexBottomX());
		// As in castPyramidalToRectangular, the Z-side indices reuse the X values.
		rb.setTextureIndexBottomZ(msb.getTextureIndexBottomX());
		rb.setTextureIndexWindowX(msb.getTextureIndexWindowX());
		rb.setTextureIndexWindowY(msb.getTextureIndexWindowY());
		rb.setTextureIndexWindowZ(msb.getTextureIndexWindowX());
		rb.setTextureIndexRoofX(msb.getTextureIndexRoofX());
		rb.setTextureIndexRoofZ(msb.getTextureIndexRoofX());		
	}
	/** Check Rectangular GB and set some missing value with default settings
	 * @param rb RectangularBuilding to check
	 */
	private static void checkAllRectangularValues(final RectangularBuilding rb) {
		// Zero counts as unset here, so a size or texture index of zero can never survive this
		// check.
		final RoofType rt = rb.getRoofType();
		// Default heights are 3, 6 and 3, so the window band is twice the bottom and top bands.
		if (rb.getSizeBottomY() == 0)
			rb.setSizeBottomY(3);
		if (rb.getSizeWindowY() == 0)
			rb.setSizeWindowY(6);
		if (rb.getSizeTopY() == 0)
			rb.setSizeTopY(3);
		if (rb.getTextureIndexBottomX() == 0)
			rb.setTextureIndexBottomX(256);
		if (rb.getTextureIndexBottomZ() == 0)
			rb.setTextureIndexBottomZ(256);
		if (rb.getTextureIndexTopX() == 0)
			rb.setTextureIndexTopX(256);
		if (rb.getTextureIndexTopZ() == 0)
			rb.setTextureIndexTopZ(256);
		if (rb.getTextureIndexWindowX() == 0)
			rb.setTextureIndexWindowX(256);
		// The window index defaults to 512 vertically against 256 everywhere else.
		if (rb.getTextureIndexWindowY() == 0)
			rb.setTextureIndexWindowY(512);
		if (rb.getTextureIndexWindowZ() == 0)
			rb.setTextureIndexWindowZ(256);
		if (rb.getTextureIndexRoofX() == 0)
			rb.setTextureIndexRoofX(256);
		if (rb.getTextureIndexRoofZ() == 0)
			rb.setTextureIndexRoofZ(256);
		/* peaked specific */
		if (rt == RoofType.PEAKED) {
			// Only peaked, ridge and slant roofs get roof-specific defaults; a flat roof gets
			// none.
			if (rb.getSizeRoofY() == 0)
				rb.setSizeRoofY(2);
			if (rb.getTextureIndexRoofY() == 0)
				rb.setTextureIndexRoofY(256);
		/* ridge type */
		} else if (rt == RoofType.RIDGE) {
			// A ridge roof defaults to twice the peaked height, 4 against 2, and gets gable
			// settings instead of a roof Y index.
			if (rb.getSizeRoofY() == 0)
				rb.setSizeRoofY(4);
			if (rb.getGableTexture() == 0)
				rb.setGableTexture(3);
			if (rb.getTextureIndexGableY() == 0)
				rb.setTextureIndexGableY(128);
			if (rb.getTextureIndexGableZ() == 0)
				rb.setTextureIndexGableZ(256);
		/* slanted type */
		} else if (rt == RoofType.SLANT) {
			if (rb.getSizeRoofY() == 0)
				rb.setSizeRoofY(2);
			if (rb.getTextureIndexRoofY() == 0)
				rb.setTextureIndexRoofY(256);
			if (rb.getGableTexture() == 0)
				rb.setGableTexture(3);
			if (rb.getTextureIndexGableY() == 0)
				rb.setTextureIndexGableY(128);
			if (rb.getTextureIndexGableZ() == 0)
				rb.setTextureIndexGableZ(256);
			if (rb.getFaceTexture() == 0)
				rb.setFaceTexture(5);
			if (rb.getTextureIndexFaceX() == 0)
				rb.setTextureIndexFaceX(256);
			if (rb.getTextureIndexFaceY() == 0)
				rb.setTextureIndexFaceY(256);
		}
	}
	/** Check all Multisided Values
	 * @param msb MultiSidedBuilding object to check
	 */
	private static void checkAllMultisidedValues(MultiSidedBuilding msb) {
		// Zero sides is treated as unset and becomes 6, like every zero field in these checks.
		if (msb.getBuildingSides() == 0)
			msb.setBuildingSides(6);
		if (msb.getSizeBottomY() == 0)
			msb.setSizeBottomY(3);
		if (msb.getSizeWindowY() == 0)
			msb.setSizeWindowY(6);
		if (msb.getSizeTopY() == 0)
			msb.setSizeTopY(3);
		if (msb.getTextureIndexBottomX() == 0)
			msb.setTextureIndexBottomX(256);
		if (msb.getTextureIndexTopX() == 0)
			msb.setTextureIndexTopX(256);
		if (msb.getTextureIndexWindowX() == 0)
			msb.setTextureIndexWindowX(256);
		if (msb.getTextureIndexWindowY() == 0)
			msb.setTextureIndexWindowY(512);
		if (msb.getTextureIndexRoofX() == 0)
			msb.setTextureIndexRoofX(256);
		if (msb.getTextureIndexRoofZ() == 0)
			msb.setTextureIndexRoofZ(256);
	}
	/** Check all Pyramidal specific values
	 * @param pyr PyramidalBuilding to check
	 */
	private static void checkAllPyramidalValues(final PyramidalBuilding pyr) {
		if (pyr.getSizeBottomY() == 0)
			pyr.setSizeBottomY(3);
		if (pyr.getSizeWindowY() == 0)
			pyr.setSizeWindowY(6);
		if (pyr.getSizeTopY() == 0)
			pyr.setSizeTopY(3);
		if (pyr.getTextureIndexBottomX() == 0)
			pyr.setTextureIndexBottomX(256);
		if (pyr.getTextureIndexBottomZ() == 0)
			pyr.setTextureIndexBottomZ(256);
		if (pyr.getTextureIndexTopX() == 0)
			pyr.setTextureIndexTopX(256);
		if (pyr.getTextureIndexTopZ() == 0)
			pyr.setTextureIndexTopZ(256);
		if (pyr.getTextureIndexWindowX() == 0)
			pyr.setTextureIndexWindowX(256);
		if (pyr.getTextureIndexWindowY() == 0)
			pyr.setTextureIndexWindowY(512);
		if (pyr.getTextureIndexWindowZ() == 0)
			pyr.setTextureIndexWindowZ(256);
		if (pyr.getTextureIndexRoofX() == 0)
			pyr.setTextureIndexRoofX(256);
		if (pyr.getTextureIndexRoofZ() == 0)
			pyr.setTextureIndexRoofZ(256);
		// A zero top size becomes 1, e.g. when the base sizeX was 0, so half of it is 0 too.
		if (pyr.getSizeTopX() == 0)
			pyr.setSizeTopX(1);
		if (pyr.getSizeTopZ() == 0)
			pyr.setSizeTopZ(1);
	}
}
