/*
 * Lays out a titled panel holding two labelled combo boxes, one for the beacon type and one for
 * its base type, with all texts looked up by key in the message bundle. The components are
 * protected fields so a subclass can reach them and read the selections. The layout is the
 * swing-layout GroupLayout from org.jdesktop.layout, not the JDK's own.
 */
package valrarel.whisplacer.gui;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Generated form for the beacon specific fields. BeaconEdit installs the combo models.
 */
public class BeaconEdit_Design extends JPanel {
    protected JComboBox baseTypeComboBox;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JPanel jPanel1;
    protected JComboBox typeComboBox;

    /** Creates new form BeaconEdit */
    public BeaconEdit_Design() {
        // Every component exists once the constructor returns, so a subclass constructor can use
        // the fields right after super().
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        typeComboBox = new JComboBox<>();
        jLabel2 = new JLabel();
        baseTypeComboBox = new JComboBox<>();

        // A key the bundle lacks shows as the key between exclamation marks instead of failing.
        jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.get("BeaconEdit_Design.1"))); // NOI18N
        // Ties each label to its combo for accessibility and for any mnemonic the label is given.
        jLabel1.setLabelFor(typeComboBox);
        jLabel1.setText(Messages.get("BeaconEdit_Design.2")); // NOI18N
        jLabel2.setLabelFor(baseTypeComboBox);
        jLabel2.setText(Messages.get("BeaconEdit_Design.3")); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally, a column of labels and a column of combos sit on either side of a gap that
        // prefers 30 and may grow. The non-resizable combo group keeps both combos at one width,
        // preferring 150, so extra width goes to the gap.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED, 30, Short.MAX_VALUE).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(typeComboBox, 0, 150, Short.MAX_VALUE).add(baseTypeComboBox, 0, 150, Short.MAX_VALUE)).addContainerGap()));
        // Vertically, each label sits on its combo's baseline, the combos keep their preferred
        // height, and spare height goes to the trailing gap.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(typeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(baseTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        // The inner panel fills the width but keeps its preferred height at the top.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents
}
