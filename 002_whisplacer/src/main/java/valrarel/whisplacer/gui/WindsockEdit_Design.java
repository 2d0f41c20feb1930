/*
 * Builds a Swing form for editing a windsock: text fields for pole height and sock length with "m"
 * unit labels, a "lighted" check box, and two "color" buttons, all inside one titled inner panel.
 * Both panels are arranged with org.jdesktop.layout's GroupLayout. A click on either button passes
 * through a private handler to a protected hook, and the hooks are empty here, so a subclass
 * overrides them to react. The controls are protected fields and stay null until the constructor
 * has run initComponents.
 */
package valrarel.whisplacer.gui;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class WindsockEdit_Design extends JPanel
{
    public WindsockEdit_Design()
    {
        // Every field is created inside initComponents, so nothing may touch a control before this
        // call returns.
        initComponents();
    }

    /**
     * Empty hook that runs on each click of the pole color button. A subclass overrides it to
     * respond.
     */
    protected void poleColorButtonClick(ActionEvent evt)
    { }

    /**
     * Empty hook that runs on each click of the sock color button, just like the pole hook above.
     */
    protected void sockColorButtonClick(ActionEvent evt)
    { }

    protected JColorChooser colorChooser;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JLabel jLabel3;
    protected JLabel jLabel4;
    protected JPanel jPanel1;
    protected JCheckBox lightedCheckBox;
    protected JButton poleColorButton;
    /**
     * Built with the no-argument constructor, so no value format is given to this field here.
     */
    protected JFormattedTextField poleHeightTextField;
    protected JLabel poleHeightUnits;
    protected JButton sockColorButton;
    protected JFormattedTextField sockLengthTextField;
    protected JLabel sockLengthUnits;

    private void initComponents()
    {
        colorChooser = new JColorChooser();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        poleHeightUnits = new JLabel();
        sockLengthUnits = new JLabel();
        poleHeightTextField = new JFormattedTextField();
        sockLengthTextField = new JFormattedTextField();
        lightedCheckBox = new JCheckBox();
        poleColorButton = new JButton();
        sockColorButton = new JButton();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();

        // Captions that users read are looked up in Messages by key, while the unit labels and
        // button captions are literal text.
        jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.get("WindsockEdit_Design.1")));
        jLabel1.setText(Messages.get("WindsockEdit_Design.2"));
        jLabel2.setText(Messages.get("WindsockEdit_Design.3"));
        poleHeightUnits.setText("m");
        sockLengthUnits.setText("m");
        lightedCheckBox.setText(Messages.get("WindsockEdit_Design.6"));
        // With a zero border and zero margin the check box has no padding, so its box sits flush
        // with the labels in the leading column.
        lightedCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        lightedCheckBox.setMargin(new Insets(0, 0, 0, 0));
        poleColorButton.setText("color");
        // The anonymous listener only forwards the event. The chain listener, private handler,
        // protected hook is what lets a subclass change click behavior without touching the layout
        // code.
        poleColorButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                poleColorButtonActionPerformed(evt);
            }
        });

        sockColorButton.setText("color");
        sockColorButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sockColorButtonActionPerformed(evt);
            }
        });

        jLabel3.setText(Messages.get("WindsockEdit_Design.9"));
        jLabel4.setText(Messages.get("WindsockEdit_Design.10"));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The rows are built horizontally as a label column, then a stretchable gap (preferred 43
        // or 107, maximum 32767), then a field column. The field groups are created non-resizable
        // (false), so sockLengthTextField takes the width of poleHeightTextField, which is pinned
        // to 151 by the -2 size arguments. In the same way, sockColorButton takes the width of
        // poleColorButton, whose preferred width is 104.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(lightedCheckBox).add(2, jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED, 43, 32767).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(jPanel1Layout.createSequentialGroup().add(sockLengthTextField).addPreferredGap(LayoutStyle.RELATED).add(sockLengthUnits)).add(2, jPanel1Layout.createSequentialGroup().add(poleHeightTextField, -2, 151, -2).addPreferredGap(LayoutStyle.RELATED).add(poleHeightUnits)))).add(2, jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel3).add(jLabel4)).addPreferredGap(LayoutStyle.RELATED, 107, 32767).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(sockColorButton, GroupLayout.DEFAULT_SIZE, -1, 32767).add(poleColorButton, GroupLayout.DEFAULT_SIZE, 104, 32767))))
                .addContainerGap()));
        // The vertical order is pole height, sock length, check box, pole color, sock color. Each
        // row is baseline-aligned, and the final container gap can grow to 32767 so that spare
        // height collects at the bottom.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(poleHeightUnits).add(poleHeightTextField, -2, -1, -2)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(sockLengthUnits).add(sockLengthTextField, -2, -1, -2)).addPreferredGap(LayoutStyle.RELATED).add(lightedCheckBox).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(poleColorButton)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(sockColorButton)).addContainerGap(-1, 32767)));
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The outer layout stretches jPanel1 across the full width. Vertically it keeps jPanel1 at
        // its preferred height and lets the gap below it absorb the extra space.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jPanel1, -1, -1, 32767).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(jPanel1, -2, -1, -2).addContainerGap(-1, 32767)));
    }

    /**
     * Private so the generated listener always has a fixed target, while the overridable behavior
     * lives in sockColorButtonClick.
     */
    private void sockColorButtonActionPerformed(ActionEvent evt)
    {
        sockColorButtonClick(evt);
    }

    private void poleColorButtonActionPerformed(ActionEvent evt)
    {
        poleColorButtonClick(evt);
    }
}
