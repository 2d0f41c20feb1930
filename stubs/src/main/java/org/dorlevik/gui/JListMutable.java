// Stand-in for the maker's utility library (org.dorlevik): a plain JList over the given list model. It adds no
// cell editing: its cells are shown and selected as in any JList, and it never calls a MutableListModel's setValueAt.
package org.dorlevik.gui;

import javax.swing.JList;
import javax.swing.ListModel;

public class JListMutable extends JList {
    private static final long serialVersionUID = 1L;

    public JListMutable(ListModel model) {
        super(model);
    }
}
