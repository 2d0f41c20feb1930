/*
 * Builds library objects for the map's add action. The constructor keeps the library root. With no
 * source, buildObject makes a new object bound to a default element looked up in that root by
 * GUID. Otherwise it clones the source and reattaches the source's element. It then sets position
 * and heading.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;

import org.dorlevik.GUID;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.UndoManager;

class LibraryObjectAddAction extends AbstractAddAction {

	/**
	 * Library used to resolve the default element. It may be null, and then new objects get no
	 * element.
	 */
	private Library libRoot;

	/**
	 * Identifier of the library element given to objects created without a source.
	 */
	static GUID defaultElement = new GUID("{3663648F-0977-4C36-8C44-F0626A9ED9DD}");

	public LibraryObjectAddAction(WorldMap map, SceneryMapModel mapModel, UndoManager undo, Library libRoot) {
		super(Messages.get("AbstractAddAction.6"), //$NON-NLS-1$
				Messages.get("AbstractAddAction.7"), //$NON-NLS-1$
				null, LibraryObject.class, map, mapModel, undo);
		this.libRoot = libRoot;
		setIcon(loadIconLocal("libraryobject16.gif"));
		setAccelerator(155);
		setAddCursor("object"); //$NON-NLS-1$
	}

	@Override
	protected Object buildObject(Object source, Point2D newPosition, double angle) {
		LibraryObject sourceObject = (LibraryObject) source;
		
		LibraryObject lo;
		if (source == null) {
			lo = new LibraryObject();
			// If the root is null, or the lookup finds nothing, the object is returned with
			// neither name nor element set.
			if (libRoot != null) {
				LibraryElement le = libRoot.lookupObject(defaultElement);
				if (le != null) {
					lo.setName(defaultElement);
					lo.setObject(le);
				}
			}
		} else {
			lo = sourceObject.clone();
			// After cloning, the copy's element is set to what the source's getObject returns,
			// whatever clone carried.
			lo.setObject(sourceObject.getObject());
		}

		lo.setPosition(newPosition);
		lo.setHeading(angle);
		return lo;
	}
}
