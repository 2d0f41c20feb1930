package valrarel.whisplacer.library;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

import org.dorlevik.gui.MutableListModel;

/**
 * A ListModel for the LibraryElements of a Library.
 * 
 */
class BrowserListModel extends AbstractListModel implements PropertyChangeListener,
    MutableListModel
{

  /** Current Library. */
  private Library currentLibrary;

  /** List of elements in the library. */
  private List<LibraryElement> elements;

  /**
   * Creates a model from the given Library.
   * 
   * @param initial
   *          current Library to work on.
   */
  public BrowserListModel(Library initial)
  {
    // A null Library is accepted and yields an empty model; otherwise the model starts listening
    // to the Library and loads its sorted contents.
    setCurrentLibrary(initial);
  }

  /**
   * Creates an empty model.
   */
  public BrowserListModel()
  {
    this(null);
  }

  /** Comparator for sorting elements. */
  private Comparator<LibraryElement> comparator = new LibraryElementAlphaSort();

  /**
   * Reads the contents of the current Library ; if any.
   */
  private void refreshElements()
  {
    // The old size is read before the list is replaced so the change event covers both lengths:
    // shrinking from 10 to 4 elements reports indexes 0 to 10.
    int oldSize = getSize();
    if (currentLibrary == null) {
      // Without a Library there are no elements, so getSize() returns 0 and getElementAt() returns
      // null.
      elements = null;
      fireContentsChanged(this, 0, oldSize);
      return;
    }

    // Prepare new elements
    List<LibraryElement> curElts = currentLibrary.getContents();
    // The sort applies only to this copy, never to the list returned by the Library.
    elements = new ArrayList<LibraryElement>(curElts);

    Collections.sort(elements, comparator);

    fireContentsChanged(this, 0, Math.max(oldSize, getSize()));
  }

  /**
   * Set a new current Library, and publishes its elements.
   * 
   * @param newLibrary
   *          Library for which to show elements.
   */
  public void setCurrentLibrary(Library newLibrary)
  {
    // Detach from the previous Library first so its change events no longer reach this model.
    if (currentLibrary != null) {
      currentLibrary.removePropertyChangeListener(this);
    }
    currentLibrary = newLibrary;
    if (currentLibrary != null) {
      currentLibrary.addPropertyChangeListener(this);
    }
    refreshElements();
  }

  /** @see javax.swing.ListModel#getElementAt(int) */
  public Object getElementAt(int index)
  {
    if (elements == null) {
      return null;
    }
    return elements.get(index);
  }

  /** @see javax.swing.ListModel#getSize() */
  public int getSize()
  {
    if (elements == null) {
      return 0;
    }
    return elements.size();
  }

  /**
   * On refresh request (library changes) we reload the library contents.
   * 
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName() == "Elements") {
      refreshElements();
      fireContentsChanged(this, 0, getSize());
    }
    if (evt.getPropertyName() == "ELEMENT") {
      // LibraryElement element that changed
      // - fires a "elementsChanged" event for only one element to
      // change
      int indexOfElement = elements.indexOf(evt.getNewValue());
      // An element not in the current list gives -1, and no event is fired for it.
      if (indexOfElement != -1) {
        fireContentsChanged(0, indexOfElement, indexOfElement);
      }
    }
  }

  /** Are lines editable ? */
  private boolean edit = false;

  /** @see org.dorlevik.gui.MutableListModel#isCellEditable(int) */
  public boolean isCellEditable(int index)
  {
    return edit;
  }

  /**
   * Set the list editable ; user will be allowed to change Element
   * names.
   * 
   * @param edit
   *          is the list editable ?
   */
  public void setEdit(boolean edit)
  {
    this.edit = edit;
  }

  /**
   * After user has changed the element, update it in the Library.
   * 
   * @see org.dorlevik.gui.MutableListModel#setValueAt(java.lang.Object, int)
   */
  public void setValueAt(Object value, int index)
  {
    fireContentsChanged(this, index, index);
    // The element is saved through its own Library, which need not be the current one. Values that
    // are not LibraryElements only refresh the row.
    if (value instanceof LibraryElement) {
      LibraryElement le = (LibraryElement) value;
      Library l = le.getLibrary();
      if (l != null) {
        l.updateObject(le);
      }
    }
  }

  /**
   * Sort elements by case-insensitive alphabetical order of their names.
   * 
   */
  private class LibraryElementAlphaSort implements Comparator<LibraryElement>
  {
    public int compare(LibraryElement o1, LibraryElement o2)
    {
      // Names that differ only in case compare equal; Collections.sort is stable, so such names
      // keep their order from the Library.
      return o1.getName().compareToIgnoreCase(o2.getName());
    }
  }
}
