package valrarel.whisplacer.map;

import java.util.Collection;

/**
 * Selected map objects with listener notification. add(Object) and toggle report membership after
 * the call, not whether anything changed; add(Object[]) reports change instead.
 */
public interface MapSelectionModel {

	/**
	 * Check if no objects are selected.
	 * 
	 * @return true if nothing is selected.
	 */
	public abstract boolean isEmpty();

	/**
	 * Check if object is selected.
	 * 
	 * @param object
	 *            checked object
	 * @return TRUE if object is currently in selection
	 */
	public abstract boolean contains(Object object);

	/**
	 * Get first selected object. Selection is NOT cleared.
	 * 
	 * @return first selected object or null if nothing selected
	 */
	public abstract Object getFirst();

	/**
	 * Discard all selected objects.
	 */
	public abstract void clear();

	/**
	 * Add object to selection if it's not already in it.
	 * 
	 * 
	 * @param object
	 *            object to add to selection
	 * @return true if selection holds object after the call of method (i.e.
	 *         method's behavior is the same as in java.util.Set)
	 */
	public abstract boolean add(Object object);

	/**
	 * Add multiple objects to selection.
	 * 
	 * @param objects
	 *            array of objects
	 * @return if selection is a Set then retuns TRUE only if selection was changed (any new object added)
	 * @see #add(Object)
	 */
	public abstract boolean add(Object[] objects);

	/**
	 * Drops object from the selection; counterpart of add(Object).
	 */
	public abstract boolean remove(Object object);

	/**
	 * Toggle object selection. Adds object to selection if it is
	 * not yet selected.
	 * 
	 * @param object
	 *            object to add to selection
	 * @return true if selection holds object after the
	 *         call of method
	 */
	public abstract boolean toggle(Object object);

	/**
	 * Get count of selected objects.
	 * 
	 * @return count of selected objects
	 */
	public abstract int size();

	/**
	 * Gets the selected objects. This returns a reference to the private store of
	 * this class, so any changes to the contents of the returned {@link Collection}
	 * are dangerously reflected in this object by future calls to this class.
	 * Changing the returned value might destroy consistency of this class,
	 * so <b><i>DO NOT ACCESS AND CHANGE CONTENTS OF RETURNED STRUCTURE!</i></b>
	 * 
	 * @return the selected objects
	 */
	public abstract Collection<?> getSelection();

	public abstract Object[] toArray(Object[] a);

	/**
	 * Adds a <code>MapSelectionListener</code>.
	 * 
	 * @param l
	 *            the <code>MapSelectionListener</code> to be added
	 */
	public abstract void addMapSelectionListener(MapSelectionListener l);

	/**
	 * Removes a <code>MapSelectionListener</code>.
	 * 
	 * @param l
	 *            the <code>MapSelectionListener</code> to be removed
	 */
	public abstract void removeMapSelectionListener(MapSelectionListener l);

}
