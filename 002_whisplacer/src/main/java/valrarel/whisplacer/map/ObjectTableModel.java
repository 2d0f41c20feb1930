package valrarel.whisplacer.map;

import java.util.Collection;
import java.util.Vector;

/**
 * Changes made to the objects of a map model from outside it: each call updates the model and
 * tells its listeners.
 */
public interface ObjectTableModel {

	/** The object's data has changed. */
	void objectUpdated(Object o);

	/** Only the way the object is shown has changed. */
	void objectViewUpdated(Object o);

	void objectsUpdated(Object[] o);

	void objectsUpdated(Collection<Object> o);

	void objectsUpdated(Vector<Object> o);

	void addObject(Object o);

	void removeObject(Object o);

	void addObjects(Object[] o);

	void removeObjects(Object[] o);

	void addObjects(Vector<Object> o);

	void removeObjects(Vector<Object> o);
}
