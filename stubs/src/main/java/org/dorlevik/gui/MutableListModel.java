// Stand-in for the maker's utility library (org.dorlevik): a list model whose cells may be edited in a JListMutable.
package org.dorlevik.gui;

import javax.swing.ListModel;

public interface MutableListModel extends ListModel {
    boolean isCellEditable(int index);

    /** Stores the edited value of the cell at index. */
    void setValueAt(Object value, int index);
}
