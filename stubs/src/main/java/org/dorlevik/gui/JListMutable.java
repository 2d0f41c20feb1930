// Stand-in for the maker's utility library (org.dorlevik): a JList over a list model whose cells may be edited.
package org.dorlevik.gui;

import javax.swing.JList;
import javax.swing.ListModel;

public class JListMutable extends JList {
    private static final long serialVersionUID = 1L;

    public JListMutable(ListModel model) {
        super(model);
    }
}
