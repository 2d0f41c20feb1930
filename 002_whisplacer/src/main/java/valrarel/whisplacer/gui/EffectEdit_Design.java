/*
 * Lays out a titled panel with a labelled combo box for the effect name and a labelled text field
 * for its parameters, with texts looked up by key in the message bundle. The fields are protected
 * so a subclass can reach them. The layout is the swing-layout GroupLayout from
 * org.jdesktop.layout, not the JDK's own.
 */
package valrarel.whisplacer.gui;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Generated form for the effect specific fields. EffectEdit makes the name combo editable and
 * gives it the list of effect names.
 */
public class EffectEdit_Design extends JPanel {
    protected JComboBox effectNameTextField;
    protected JTextField effectParamsTextField;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JPanel jPanel1;

    /** Creates new form EffectEdit */
    public EffectEdit_Design() {
        // Every component exists once the constructor returns, so a subclass constructor can use
        // the fields right after super().
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        effectNameTextField = new JComboBox<>();
        jLabel2 = new JLabel();
        effectParamsTextField = new JTextField();

        // A key the bundle lacks shows as the key between exclamation marks instead of failing.
        jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.get("EffectEdit_Design.1"))); // NOI18N
        // Ties each label to its field for accessibility and for any mnemonic the label is given.
        jLabel1.setLabelFor(effectNameTextField);
        jLabel1.setText(Messages.get("EffectEdit_Design.2")); // NOI18N
        jLabel2.setLabelFor(effectParamsTextField);
        jLabel2.setText(Messages.get("EffectEdit_Design.3")); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally, the labels are followed by the default related gap, then the fields. Both
        // fields prefer a width of 200 and grow with the panel, because this field group is
        // resizable. The combo can shrink to 0, the text field to its default minimum.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(effectNameTextField, 0, 200, Short.MAX_VALUE).add(effectParamsTextField, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)).addContainerGap()));
        // Vertically, each label sits on its field's baseline, the fields keep their preferred
        // height, and spare height goes to the trailing gap.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(effectNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(effectParamsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // The inner panel fills the width but keeps its preferred height at the top.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents
}
