// Stand-in for the maker's utility library (org.dorlevik): the interface of a list model with editable cells, which
// BrowserListModel implements. Nothing here calls it: JListMutable edits no cells.
package org.dorlevik.gui;

import javax.swing.ListModel;

public interface MutableListModel extends ListModel {
    boolean isCellEditable(int index);

    /** Stores the edited value of the cell at index. */
    void setValueAt(Object value, int index);
}
