/*
 * Builds the widget tree and layout for the attached-object editor: a type selector, an editable
 * attach point combo, pitch, bank and heading fields, randomness and probability controls, and a
 * card panel for the type-specific editor. Every widget is protected and is configured once here,
 * so the subclass can add formatters, models, listeners and cards after super() returns. The texts
 * come from Messages, and two nested GroupLayout groups place the widgets.
 */
package valrarel.whisplacer.gui;

import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class AttachedObjectEdit_Design extends JPanel {
    /**
     * Editable combo of attach point names; its model is the default one that the subclass clears
     * and refills.
     */
    protected JComboBox attachPointName;
    /**
     * Holds four entries whose indices 0 to 3 are the attach type codes used by the subclass.
     */
    protected JComboBox attachTypeComboBox;
    protected JFormattedTextField bankTextField;
    /**
     * Host for the type-specific editors; the subclass adds its cards here and switches them by
     * name.
     */
    protected JPanel editAttachedObjectPanel;
    protected JFormattedTextField headingTextField;
    /**
     * Label for the attach point combo.
     */
    protected JLabel jLabel1;
    /**
     * Caption that heads the angle column.
     */
    protected JLabel jLabel2;
    /**
     * Labels for the pitch, bank and heading fields.
     */
    protected JLabel jLabel3;
    protected JLabel jLabel4;
    protected JLabel jLabel5;
    protected JLabel jLabel6;
    protected JLabel jLabel7;
    /**
     * Horizontal rule under the type combo.
     */
    protected JSeparator jSeparator1;
    /**
     * Vertical rule between the angle column and the randomness column.
     */
    protected JSeparator jSeparator2;
    protected JFormattedTextField pitchTextField;
    protected JSpinner probabilitySpinner;
    protected JComboBox randomnessComboBox;

    /** Creates new form AttachedObjectEdit */
    public AttachedObjectEdit_Design() {
        // Builds every widget here, so subclass constructors can rely on the fields being non-null
        // right after super().
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        attachTypeComboBox = new JComboBox<>();
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        pitchTextField = new JFormattedTextField();
        bankTextField = new JFormattedTextField();
        headingTextField = new JFormattedTextField();
        jSeparator2 = new JSeparator();
        editAttachedObjectPanel = new JPanel();
        jLabel6 = new JLabel();
        randomnessComboBox = new JComboBox<>();
        jLabel7 = new JLabel();
        probabilitySpinner = new JSpinner();
        attachPointName = new JComboBox<>();

        // The titled border text, like all visible text here, is looked up through Messages.
        setBorder(BorderFactory.createTitledBorder(Messages.getString("AttachedObjectEdit_Design.1"))); // NOI18N

        // The order of these four entries fixes the type indices that the subclass uses for cards
        // and for saving.
        attachTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { Messages.getString("AttachedObjectEdit_Design.2"), Messages.getString("AttachedObjectEdit_Design.3"), Messages.getString("AttachedObjectEdit_Design.4"), Messages.getString("AttachedObjectEdit_Design.5") })); // NOI18N

        jLabel1.setText(Messages.getString("AttachedObjectEdit_Design.6")); // NOI18N

        jLabel2.setText(Messages.getString("AttachedObjectEdit_Design.7")); // NOI18N

        jLabel3.setText(Messages.getString("AttachedObjectEdit_Design.8")); // NOI18N

        jLabel4.setText(Messages.getString("AttachedObjectEdit_Design.9")); // NOI18N

        jLabel5.setText(Messages.getString("AttachedObjectEdit_Design.10")); // NOI18N

        // Vertical, so it can stand as a divider between the two control columns.
        jSeparator2.setOrientation(SwingConstants.VERTICAL);

        // CardLayout lets just one type-specific editor show at a time; the subclass casts
        // getLayout to CardLayout and depends on this line.
        editAttachedObjectPanel.setLayout(new CardLayout());

        jLabel6.setText(Messages.getString("AttachedObjectEdit_Design.11")); // NOI18N

        jLabel7.setText(Messages.getString("AttachedObjectEdit_Design.12")); // NOI18N

        // Probability starts at 1.0, is limited to the range 0 to 1 and moves in steps of 0.01;
        // Double bounds keep the spinner value a Double, which the subclass reads as a Number.
        probabilitySpinner.setModel(new SpinnerNumberModel(Double.valueOf(1.0), Double.valueOf(0), Double.valueOf(1), Double.valueOf(0.01)));

        // Editable, so a name missing from the library's list can still be typed in or shown.
        attachPointName.setEditable(true);

        // Uses the swing-layout GroupLayout from org.jdesktop.layout and not javax.swing's own
        // version.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal: one column holds the type combo, the separator and the attach point row,
        // then a row with the labelled angle fields (29 px after the labels), the 15 px vertical
        // separator and the randomness and probability column, then the card panel, which starts
        // 390 px wide and grows.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, editAttachedObjectPanel, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE).add(GroupLayout.LEADING, jSeparator1, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE).add(GroupLayout.LEADING, attachTypeComboBox, 0, 390, Short.MAX_VALUE).add(GroupLayout.LEADING, layout.createSequentialGroup().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(attachPointName, 0, 317, Short.MAX_VALUE)).add(GroupLayout.LEADING,
                        layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabel2).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabel3).add(jLabel4).add(jLabel5)).add(29, 29, 29).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(pitchTextField, 0, 0, Short.MAX_VALUE).add(bankTextField, 0, 0, Short.MAX_VALUE).add(headingTextField, GroupLayout.DEFAULT_SIZE, 86, Short.MAX_VALUE)))).add(7, 7, 7).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(randomnessComboBox, 0, 208, Short.MAX_VALUE).add(jLabel6).add(jLabel7).add(probabilitySpinner, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)))).addContainerGap()));
        // Vertical: the type combo, a 10 px separator, the attach point row, a 22 px gap, then the
        // angle block beside the 110 px separator and the randomness column, and last the card
        // panel, which starts at 293 px and takes the spare height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(attachTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(attachPointName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(22, 22, 22).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jLabel2).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(
                GroupLayout.BASELINE).add(jLabel3).add(pitchTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(bankTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel5).add(headingTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).add(layout.createSequentialGroup().add(jLabel6).addPreferredGap(
                LayoutStyle.RELATED).add(randomnessComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel7).addPreferredGap(LayoutStyle.RELATED).add(probabilitySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.RELATED).add(editAttachedObjectPanel, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE).addContainerGap()));
    }// </editor-fold>//GEN-END:initComponents

}
