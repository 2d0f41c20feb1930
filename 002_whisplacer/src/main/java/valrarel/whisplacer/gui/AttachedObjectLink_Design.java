/*
 * Lays out a titled panel with a description label on the left and an edit button on the right.
 * The button calls the editClicked hook, which does nothing here and which subclasses override to
 * do the work. The label holds placeholder text until a subclass writes the real summary into it.
 */
package valrarel.whisplacer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class AttachedObjectLink_Design extends JPanel {
    /**
     * Protected so the subclass can replace the placeholder text with the attachment summary.
     */
    protected JLabel attDescLabel;
    protected JButton editButton;

    /** Creates new form AttachedObjectLink */
    public AttachedObjectLink_Design() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        attDescLabel = new JLabel();
        editButton = new JButton();

        setBorder(BorderFactory.createTitledBorder(Messages.getString("AttachedObjectLink_Design.0"))); // NOI18N

        // Placeholder text, left unlocalised, that a subclass overwrites once it knows the target.
        attDescLabel.setText("Desc"); //$NON-NLS-1$

        editButton.setText(Messages.getString("AttachedObjectLink_Design.2")); // NOI18N
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The gap between the label and the button starts at 193 px and grows, which keeps the
        // button pushed to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(attDescLabel).addPreferredGap(LayoutStyle.RELATED, 193, Short.MAX_VALUE).add(editButton).addContainerGap()));
        // The label and button share one row at the top, and the trailing container gap takes any
        // extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(attDescLabel).add(editButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents

    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        editClicked();
    }//GEN-LAST:event_editButtonActionPerformed

    /**
     * Hook for the edit button; it does nothing here and subclasses override it.
     */
    protected void editClicked() {
    }
}
