// Stand-in for the maker's utility library (org.dorlevik): a combo box model holding the constants of an enum.
package org.dorlevik.gui;

import javax.swing.DefaultComboBoxModel;

public class EnumComboBoxModel<E extends Enum<E>> extends DefaultComboBoxModel<E> {
    private static final long serialVersionUID = 1L;

    public EnumComboBoxModel(Class<E> enumClass) {
        super(enumClass.getEnumConstants());
    }
}
