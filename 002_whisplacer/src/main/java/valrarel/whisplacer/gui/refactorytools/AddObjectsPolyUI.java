/*
 * Builds a Swing form for placing a group of objects: a position section choosing random placement
 * with a density or fixed placement with a distance, heading, pitch and bank sections that each
 * choose between random and a fixed value, a minimum and maximum scale pair, a list with add and
 * remove buttons, and preview, OK and Cancel buttons. The class has no behaviour of its own. It
 * only creates, labels and lays out the components. It keeps them in protected fields so that
 * subclasses or classes in the same package can read the spinners and radio buttons and attach
 * listeners. Each button carries an action command string, so one listener can tell the buttons
 * apart. All visible text comes from Messages keys.
 */
package valrarel.whisplacer.gui.refactorytools;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel with properties for the object adder.
 */
public class AddObjectsPolyUI extends JPanel {

    /** Creates new form AddObjectsPolyUI */
    public AddObjectsPolyUI() {
        // Building the component tree is the constructor's only work. Every component field stays
        // null until initComponents returns, so any listener wiring or model setup has to happen
        // after construction.
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // The button groups are created first so that each random/fixed pair added below is
        // mutually exclusive. Selecting one button in a group deselects the other.
        positionGroup = new ButtonGroup();
        headingGroup = new ButtonGroup();
        pitchGroup = new ButtonGroup();
        bankGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        posRndRB = new JRadioButton();
        jLabel2 = new JLabel();
        posDensitySpinner = new JSpinner();
        posFixedRB = new JRadioButton();
        jLabel6 = new JLabel();
        posDistanceSpinner = new JSpinner();
        jPanel2 = new JPanel();
        hdgRndRB = new JRadioButton();
        hdgFixRB = new JRadioButton();
        jLabel3 = new JLabel();
        // hdgValueSpinner, and likewise pitValueSpinner and bnkValueSpinner, never get a model set
        // in this class. They keep JSpinner's default unbounded integer model, which starts at 0.
        // The position and scale spinners, by contrast, get bounded decimal models.
        hdgValueSpinner = new JSpinner();
        jScrollPane1 = new JScrollPane();
        // The list starts with its default empty model. No items are placed in it here.
        objList = new JList<>();
        jPanel3 = new JPanel();
        pitRndRB = new JRadioButton();
        pitFixRB = new JRadioButton();
        jLabel4 = new JLabel();
        pitValueSpinner = new JSpinner();
        jPanel4 = new JPanel();
        bnkRndRB = new JRadioButton();
        bnkFixRB = new JRadioButton();
        jLabel5 = new JLabel();
        bnkValueSpinner = new JSpinner();
        addItemButton = new JButton();
        removeItemButton = new JButton();
        jSeparator1 = new JSeparator();
        previewButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel5 = new JPanel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        minScaleSpinner = new JSpinner();
        maxScaleSpinner = new JSpinner();

        // Each of the five inner panels gets a titled border whose text is looked up through
        // Messages. The panels therefore appear as labelled sections.
        jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsPolyUI.1")));

        positionGroup.add(posRndRB);
        posRndRB.setText(Messages.get("AddObjectsPolyUI.2"));
        // The empty border and the zero margin below strip the radio button's default padding.
        // That lets it sit flush against the panel edge, with the label rows indented by fixed
        // gaps beneath it. Every radio button in the form gets the same treatment.
        posRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        posRndRB.setMargin(new Insets(0, 0, 0, 0));
        // Random placement is the initial position mode. In the heading, pitch and bank groups the
        // fixed button is selected by default instead.
        posRndRB.setSelected(true);

        jLabel2.setText(Messages.get("AddObjectsPolyUI.3"));

        // Density model: starts at 0.5 with a range of 0.0 to 1.0 and a step of 0.01. One arrow
        // click moves it by a hundredth, so 100 clicks cross the whole range.
        posDensitySpinner.setModel(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01));

        positionGroup.add(posFixedRB);
        posFixedRB.setText(Messages.get("AddObjectsPolyUI.4"));
        posFixedRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        posFixedRB.setMargin(new Insets(0, 0, 0, 0));

        jLabel6.setText(Messages.get("AddObjectsPolyUI.5"));

        // Distance model: starts at 10.0 with a range of 0.0 to 50000.0 and a step of 1.0. The
        // model accepts 0.
        posDistanceSpinner.setModel(new SpinnerNumberModel(10.0, 0.0, 50000.0, 1.0));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The two radio buttons sit at the left edge. Each label/spinner row is indented by a
        // fixed gap, 31 pixels for density and 26 for distance. Each spinner has a preferred width
        // of 107 or 104 and a maximum of Short.MAX_VALUE, so it absorbs any extra width the panel
        // receives.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(posRndRB)
            .add(jPanel1Layout.createSequentialGroup()
            .add(31, 31, 31)
            .add(jLabel2)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(posDensitySpinner, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
            .add(posFixedRB)
            .add(jPanel1Layout.createSequentialGroup()
            .add(26, 26, 26)
            .add(jLabel6)
            .add(7, 7, 7)
            .add(posDistanceSpinner, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)))
            .addContainerGap())
        );
        // Rows stack top to bottom. The BASELINE groups align the label text with the spinner
        // text. The final container gap can stretch to Short.MAX_VALUE, so extra height collects
        // below the last row rather than spreading the rows apart.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(posRndRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel2)
            .add(posDensitySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(posFixedRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel6)
            .add(posDistanceSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsPolyUI.6")));

        headingGroup.add(hdgRndRB);
        hdgRndRB.setText(Messages.get("AddObjectsPolyUI.7"));
        hdgRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hdgRndRB.setMargin(new Insets(0, 0, 0, 0));

        headingGroup.add(hdgFixRB);
        hdgFixRB.setSelected(true);
        hdgFixRB.setText(Messages.get("AddObjectsPolyUI.8"));
        hdgFixRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        hdgFixRB.setMargin(new Insets(0, 0, 0, 0));

        jLabel3.setText(Messages.get("AddObjectsPolyUI.9"));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // jLabel3 and hdgRndRB share a TRAILING-aligned column, so their right edges line up. The
        // gap before the spinner prefers 23 pixels but can stretch, while the spinner itself is
        // fixed at 105 wide. Extra width therefore goes into the gap, not the spinner.
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(hdgFixRB)
            .add(jPanel2Layout.createSequentialGroup()
            .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
            .add(jLabel3)
            .add(hdgRndRB))
            .addPreferredGap(LayoutStyle.RELATED, 23, Short.MAX_VALUE)
            .add(hdgValueSpinner, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
        // The random button, the fixed button and the label/spinner row are stacked in that order.
        // Spare height goes to the bottom gap.
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .add(hdgRndRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(hdgFixRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel3)
            .add(hdgValueSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The list becomes the scroll pane's viewport view, so only jScrollPane1 is placed in the
        // outer layout. Adding objList to the layout directly would pull it out of the scroll
        // pane.
        jScrollPane1.setViewportView(objList);

        jPanel3.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsPolyUI.10")));

        pitchGroup.add(pitRndRB);
        pitRndRB.setText(Messages.get("AddObjectsPolyUI.11"));
        pitRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pitRndRB.setMargin(new Insets(0, 0, 0, 0));

        pitchGroup.add(pitFixRB);
        pitFixRB.setSelected(true);
        pitFixRB.setText(Messages.get("AddObjectsPolyUI.12"));
        pitFixRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pitFixRB.setMargin(new Insets(0, 0, 0, 0));

        jLabel4.setText(Messages.get("AddObjectsPolyUI.13"));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Pitch rows: both radio buttons are flush left. The label is indented by 30 pixels. A
        // stretchable gap that prefers 16 pixels pushes the 106-pixel spinner to the right.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
            .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(pitRndRB)
            .add(pitFixRB)
            .add(jPanel3Layout.createSequentialGroup()
            .add(30, 30, 30)
            .add(jLabel4)
            .addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
            .add(pitValueSpinner, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
        // The vertical order here matches the heading section: random button, fixed button, then
        // the label/spinner row.
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
            .add(pitRndRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pitFixRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel4)
            .add(pitValueSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsPolyUI.14")));

        bankGroup.add(bnkRndRB);
        bnkRndRB.setText(Messages.get("AddObjectsPolyUI.15"));
        bnkRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        bnkRndRB.setMargin(new Insets(0, 0, 0, 0));

        bankGroup.add(bnkFixRB);
        bnkFixRB.setSelected(true);
        bnkFixRB.setText(Messages.get("AddObjectsPolyUI.16"));
        bnkFixRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        bnkFixRB.setMargin(new Insets(0, 0, 0, 0));

        jLabel5.setText(Messages.get("AddObjectsPolyUI.17"));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Bank uses the same arrangement as pitch, with a gap that prefers 17 pixels and a spinner
        // fixed at 105 pixels.
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(bnkFixRB)
            .add(bnkRndRB)
            .add(jPanel4Layout.createSequentialGroup()
            .add(30, 30, 30)
            .add(jLabel5)
            .addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE)
            .add(bnkValueSpinner, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .add(bnkRndRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(bnkFixRB)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel5)
            .add(bnkValueSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        addItemButton.setText(Messages.get("AddObjectsPolyUI.18"));
        // The action command strings are what a listener sees from getActionCommand, independent
        // of the translated label text. Anything that switches on "ADD", "REMOVE", "UPDATE", "OK"
        // or "CANCEL" must change along with these values.
        addItemButton.setActionCommand("ADD");

        removeItemButton.setText(Messages.get("AddObjectsPolyUI.20"));
        removeItemButton.setActionCommand("REMOVE");

        previewButton.setText(Messages.get("AddObjectsPolyUI.22"));
        // The preview button reports "UPDATE", not a command derived from its label.
        previewButton.setActionCommand("UPDATE");

        okButton.setText(Messages.get("AddObjectsPolyUI.24"));
        okButton.setActionCommand("OK");

        cancelButton.setText(Messages.get("AddObjectsPolyUI.25"));
        cancelButton.setActionCommand("CANCEL");

        jPanel5.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsPolyUI.27")));

        jLabel7.setText(Messages.get("AddObjectsPolyUI.28"));

        jLabel8.setText(Messages.get("AddObjectsPolyUI.29"));

        // Scale model: starts at 1.0 with a range of 0.0 to 256.0 and a step of 0.1. Ten clicks
        // move the value by 1.0.
        minScaleSpinner.setModel(new SpinnerNumberModel(1.0d, 0.0d, 256.0d, 0.1d));

        // The maximum uses its own model with the same bounds. The two spinner values are not
        // linked here, so any ordering between minimum and maximum is left to whoever reads these
        // fields.
        maxScaleSpinner.setModel(new SpinnerNumberModel(1.0d, 0.0d, 256.0d, 0.1d));

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // The two labels form one column. A stretchable gap that prefers 22 pixels follows, then a
        // non-resizable TRAILING group holding both spinners. minScaleSpinner's preferred width of
        // 109 sets that column's width.
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel7)
            .add(jLabel8))
            .addPreferredGap(LayoutStyle.RELATED, 22, Short.MAX_VALUE)
            .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING, false)
            .add(maxScaleSpinner)
            .add(minScaleSpinner, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE))
            .addContainerGap())
        );
        // The first row aligns on the baseline. The second row uses LEADING alignment, so its
        // label and spinner line up at their top edges.
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
            .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel7)
            .add(minScaleSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel8)
            .add(maxScaleSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The outer layout has two columns. The left column stacks the four titled panels. The
        // right column holds the add/remove row, the scrolled list, the preview button and the
        // separator. The scale panel and the OK/Cancel buttons form a row below both columns.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Panels one to four stretch horizontally. The scale panel stays at its preferred width.
        // In the right column, a stretchable gap that prefers 52 pixels pushes remove away from
        // add. The OK/Cancel sequence is trailing-aligned, so those buttons sit against the right
        // edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel3, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
            .add(jPanel4, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
            .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
            .add(GroupLayout.LEADING, layout.createSequentialGroup()
            .add(addItemButton)
            .addPreferredGap(LayoutStyle.RELATED, 52, Short.MAX_VALUE)
            .add(removeItemButton))
            .add(layout.createSequentialGroup()
            .add(okButton)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(cancelButton)
            .addPreferredGap(LayoutStyle.RELATED))
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
            .add(GroupLayout.LEADING, previewButton, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
            .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE))
            .addContainerGap())
        );

        // Linking sizes gives add and remove the same width, the larger of their preferred widths.
        // Translated labels of different lengths therefore still produce matching buttons.
        layout.linkSize(new Component[] {addItemButton, removeItemButton}, GroupLayout.HORIZONTAL);

        // OK and Cancel are linked the same way.
        layout.linkSize(new Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);

        // The left stack of panels and the right stack run side by side. In the right stack, the
        // list has a fixed height of 352 and the separator a fixed height of 10. The last parallel
        // group puts the scale panel and the OK/Cancel buttons below whichever stack is taller,
        // with the buttons bottom-aligned against that row.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
            .add(addItemButton)
            .add(removeItemButton))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 352, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(previewButton)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)))
            .add(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(cancelButton)
            .addPreferredGap(LayoutStyle.RELATED))
            .add(GroupLayout.TRAILING, okButton)
            .add(layout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected JButton addItemButton;
    /**
     * bankGroup, headingGroup, pitchGroup and positionGroup each hold exactly one random button
     * and one fixed button. Calling isSelected on either button of a pair gives that section's
     * mode.
     */
    protected ButtonGroup bankGroup;
    protected JRadioButton bnkFixRB;
    protected JRadioButton bnkRndRB;
    protected JSpinner bnkValueSpinner;
    protected JButton cancelButton;
    protected JRadioButton hdgFixRB;
    protected JRadioButton hdgRndRB;
    protected JSpinner hdgValueSpinner;
    protected ButtonGroup headingGroup;
    protected JLabel jLabel2;
    protected JLabel jLabel3;
    protected JLabel jLabel4;
    protected JLabel jLabel5;
    protected JLabel jLabel6;
    protected JLabel jLabel7;
    protected JLabel jLabel8;
    protected JPanel jPanel1;
    protected JPanel jPanel2;
    protected JPanel jPanel3;
    protected JPanel jPanel4;
    protected JPanel jPanel5;
    protected JScrollPane jScrollPane1;
    protected JSeparator jSeparator1;
    /**
     * The scale spinners hold Double values between 0.0 and 256.0.
     */
    protected JSpinner maxScaleSpinner;
    protected JSpinner minScaleSpinner;
    /**
     * objList is declared as a raw JList, so reading its items yields plain Object values.
     */
    protected JList objList;
    protected JButton okButton;
    protected JRadioButton pitFixRB;
    protected JRadioButton pitRndRB;
    protected JSpinner pitValueSpinner;
    protected ButtonGroup pitchGroup;
    /**
     * The layout puts the density spinner under the random position option and the distance
     * spinner under the fixed one. Neither spinner is enabled or disabled here when the selection
     * changes.
     */
    protected JSpinner posDensitySpinner;
    protected JSpinner posDistanceSpinner;
    protected JRadioButton posFixedRB;
    protected JRadioButton posRndRB;
    protected ButtonGroup positionGroup;
    protected JButton previewButton;
    protected JButton removeItemButton;
    // End of variables declaration//GEN-END:variables
}
