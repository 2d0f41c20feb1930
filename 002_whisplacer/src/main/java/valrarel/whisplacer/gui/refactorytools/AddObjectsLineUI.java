/*
 * Builds a Swing form for placing objects along a line. A left column of five titled panels
 * chooses how positions, heading, pitch, bank and scale are picked. A right column holds an object
 * list with add, remove, preview, OK and cancel buttons. The constructor runs initComponents once.
 * That method creates every widget, puts each radio button into the button group of its panel,
 * sets defaults and spinner ranges, and lays out each panel and then the whole form with the
 * swing-layout GroupLayout. All widgets are protected fields, so subclasses and classes in this
 * package can reach them.
 */
package valrarel.whisplacer.gui.refactorytools;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

/**
 * The JButtons get only action command strings here, and the only listener added is the one on the
 * vertex option. The ADD, REMOVE, UPDATE, OK and CANCEL commands let one ActionListener, once
 * added to the buttons, tell them apart through getActionCommand().
 */
public class AddObjectsLineUI extends JPanel {
  protected JButton addItemButton;
  /**
   * Holds bnkRndRB and bnkFixRB, so selecting one clears the other; bnkFixRB starts selected.
   */
  protected ButtonGroup bankGroup;
  protected JRadioButton bnkFixRB;
  protected JRadioButton bnkRndRB;
  /**
   * No model is assigned to this spinner, so JSpinner's default applies: an Integer model starting
   * at 0 with no minimum or maximum. The same holds for hdgValueSpinner and pitValueSpinner.
   */
  protected JSpinner bnkValueSpinner;
  protected JRadioButton borderCoverRB;
  protected JButton cancelButton;
  protected JRadioButton hdgFixRB;
  protected JRadioButton hdgLineRB;
  protected JRadioButton hdgRndRB;
  protected JRadioButton hdgTanRB;
  protected JSpinner hdgValueSpinner;
  /**
   * Holds the four heading options hdgLineRB, hdgTanRB, hdgRndRB and hdgFixRB; hdgFixRB starts
   * selected.
   */
  protected ButtonGroup headingGroup;
  protected JLabel jLabel1;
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
  protected JSpinner maxScaleSpinner;
  protected JSpinner minScaleSpinner;
  /**
   * No model or renderer is set for this list in this class; it is shown inside jScrollPane1,
   * which the layout keeps at a fixed 352 pixel height.
   */
  protected JList objList;
  protected JButton okButton;
  protected JRadioButton pitFixRB;
  protected JRadioButton pitRndRB;
  protected JSpinner pitValueSpinner;
  /**
   * Holds pitRndRB and pitFixRB; pitFixRB starts selected.
   */
  protected ButtonGroup pitchGroup;
  protected JSpinner posDensitySpinner;
  protected JSpinner posDistanceSpinner;
  protected JRadioButton posEqSpcRB;
  protected JRadioButton posFixedRB;
  protected JSpinner posNumberSpinner;
  protected JRadioButton posRndRB;
  protected JRadioButton posVertexRB;
  /**
   * Holds the five position options posVertexRB, posEqSpcRB, posRndRB, posFixedRB and
   * borderCoverRB, so at most one is selected at a time; posEqSpcRB starts selected.
   */
  protected ButtonGroup positionGroup;
  protected JButton previewButton;
  protected JButton removeItemButton;

  
  public AddObjectsLineUI() {
    initComponents();
  }

  /**
   * Every widget is created before any is configured, because the layout groups built near the end
   * refer to all the fields at once and would otherwise pick up nulls. Grouping, texts and spinner
   * models follow, then one GroupLayout per titled panel. The form's own layout comes last and
   * nests the five panels.
   */
  private void initComponents() {
    this.positionGroup = new ButtonGroup();
    this.headingGroup = new ButtonGroup();
    this.pitchGroup = new ButtonGroup();
    this.bankGroup = new ButtonGroup();
    this.jPanel1 = new JPanel();
    this.posVertexRB = new JRadioButton();
    this.posEqSpcRB = new JRadioButton();
    this.jLabel1 = new JLabel();
    this.posNumberSpinner = new JSpinner();
    this.posRndRB = new JRadioButton();
    this.jLabel2 = new JLabel();
    this.posDensitySpinner = new JSpinner();
    this.posFixedRB = new JRadioButton();
    this.jLabel6 = new JLabel();
    this.posDistanceSpinner = new JSpinner();
    this.borderCoverRB = new JRadioButton();
    this.jPanel2 = new JPanel();
    this.hdgLineRB = new JRadioButton();
    this.hdgTanRB = new JRadioButton();
    this.hdgRndRB = new JRadioButton();
    this.hdgFixRB = new JRadioButton();
    this.jLabel3 = new JLabel();
    this.hdgValueSpinner = new JSpinner();
    this.jScrollPane1 = new JScrollPane();
    this.objList = new JList();
    this.jPanel3 = new JPanel();
    this.pitRndRB = new JRadioButton();
    this.pitFixRB = new JRadioButton();
    this.jLabel4 = new JLabel();
    this.pitValueSpinner = new JSpinner();
    this.jPanel4 = new JPanel();
    this.bnkRndRB = new JRadioButton();
    this.bnkFixRB = new JRadioButton();
    this.jLabel5 = new JLabel();
    this.bnkValueSpinner = new JSpinner();
    this.addItemButton = new JButton();
    this.removeItemButton = new JButton();
    this.jSeparator1 = new JSeparator();
    this.previewButton = new JButton();
    this.okButton = new JButton();
    this.cancelButton = new JButton();
    this.jPanel5 = new JPanel();
    this.jLabel7 = new JLabel();
    this.jLabel8 = new JLabel();
    this.minScaleSpinner = new JSpinner();
    this.maxScaleSpinner = new JSpinner();

    // Titled border texts, radio button texts and label texts are all looked up from Messages by
    // key rather than written here.
    this.jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsLineUI.1")));  

    this.positionGroup.add(this.posVertexRB);
    this.posVertexRB.setText(Messages.get("AddObjectsLineUI.2"));  
    // Each radio button gets an empty border and a zero margin, so its text starts flush with the
    // other options in the same leading column.
    this.posVertexRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.posVertexRB.setMargin(new Insets(0, 0, 0, 0));
    // Only this option gets a listener; it forwards each action event to
    // posVertexRBActionPerformed.
    this.posVertexRB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        posVertexRBActionPerformed(evt);
      }
    });
    
    this.positionGroup.add(this.posEqSpcRB);
    this.posEqSpcRB.setSelected(true);
    this.posEqSpcRB.setText(Messages.get("AddObjectsLineUI.3"));  
    this.posEqSpcRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.posEqSpcRB.setMargin(new Insets(0, 0, 0, 0));

    this.jLabel1.setText(Messages.get("AddObjectsLineUI.4"));  

    // Object count starts at 5 and runs from 1 to 10000 in steps of 1, so within the spinner's
    // bounds at least one object is requested.
    this.posNumberSpinner.setModel(new SpinnerNumberModel(5, 1, 10000, 1));

    this.positionGroup.add(this.posRndRB);
    this.posRndRB.setText(Messages.get("AddObjectsLineUI.5"));  
    this.posRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.posRndRB.setMargin(new Insets(0, 0, 0, 0));

    this.jLabel2.setText(Messages.get("AddObjectsLineUI.6"));  

    // Density is a fraction from 0.0 to 1.0 in 0.01 steps, starting at 0.5; stepping past either
    // end stops at the bound.
    this.posDensitySpinner.setModel(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.01));

    this.positionGroup.add(this.posFixedRB);
    this.posFixedRB.setText(Messages.get("AddObjectsLineUI.7"));  
    this.posFixedRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.posFixedRB.setMargin(new Insets(0, 0, 0, 0));

    this.jLabel6.setText(Messages.get("AddObjectsLineUI.8"));  

    // Distance starts at 10 and runs from 0 to 50000 in whole steps, so zero is an allowed value.
    this.posDistanceSpinner.setModel(new SpinnerNumberModel(10, 0, 50000, 1));

    this.positionGroup.add(this.borderCoverRB);
    this.borderCoverRB.setText(Messages.getString("AddObjectsLineUI.0")); 
    this.borderCoverRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.borderCoverRB.setMargin(new Insets(0, 0, 0, 0));

    GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
    this.jPanel1.setLayout(jPanel1Layout);
    // Horizontal layout: the options share one leading column (1 is LEADING). The labels sit in a
    // column indented 30 pixels, and 18 pixels later comes a spinner column with preferred width
    // 89 that may grow to 32767 (-1 is DEFAULT_SIZE).
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(1).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(1)
          .add(this.posVertexRB)
          .add(this.posEqSpcRB)
          .add(this.posRndRB)
          .add(this.posFixedRB).add(jPanel1Layout.createSequentialGroup().add(30, 30, 30).add(jPanel1Layout.createParallelGroup(1)
          .add(this.jLabel1)
          .add(this.jLabel2)
          .add(this.jLabel6)).add(18, 18, 18).add(jPanel1Layout.createParallelGroup(1)
          .add(this.posNumberSpinner, -1, 89, 32767)
          .add(this.posDensitySpinner, -1, 89, 32767)
          .add(this.posDistanceSpinner, -1, 89, 32767)))
          .add(this.borderCoverRB)).addContainerGap()));

    // Vertical layout: each option is followed by its label and spinner row, baseline aligned
    // (group type 3). This places count under equal spacing, density under random and distance
    // under fixed. addPreferredGap(0) inserts the RELATED spacing, and the final container gap may
    // stretch to take extra height.
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(1).add(jPanel1Layout.createSequentialGroup()
        .add(this.posVertexRB)
        .addPreferredGap(0)
        .add(this.posEqSpcRB)
        .addPreferredGap(0).add(jPanel1Layout.createParallelGroup(3)            
          .add(this.jLabel1)
          .add(this.posNumberSpinner, -2, -1, -2))
            .addPreferredGap(0)
            .add(this.posRndRB)
            .addPreferredGap(0).add(jPanel1Layout.createParallelGroup(3)            
          .add(this.jLabel2)
          .add(this.posDensitySpinner, -2, -1, -2))
            .addPreferredGap(0)
            .add(this.posFixedRB)
            .addPreferredGap(0).add(jPanel1Layout.createParallelGroup(3)            
          .add(this.jLabel6)
          .add(this.posDistanceSpinner, -2, -1, -2))
            .addPreferredGap(0)
            .add(this.borderCoverRB).addContainerGap(-1, 32767)));

    this.jPanel2.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsLineUI.9")));  

    this.headingGroup.add(this.hdgLineRB);
    this.hdgLineRB.setText(Messages.get("AddObjectsLineUI.10"));  
    this.hdgLineRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.hdgLineRB.setMargin(new Insets(0, 0, 0, 0));

    this.headingGroup.add(this.hdgTanRB);
    this.hdgTanRB.setText(Messages.get("AddObjectsLineUI.11"));  
    this.hdgTanRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.hdgTanRB.setMargin(new Insets(0, 0, 0, 0));

    this.headingGroup.add(this.hdgRndRB);
    this.hdgRndRB.setText(Messages.get("AddObjectsLineUI.12"));  
    this.hdgRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.hdgRndRB.setMargin(new Insets(0, 0, 0, 0));

    this.headingGroup.add(this.hdgFixRB);
    // The fixed heading is the default; hdgValueSpinner sits at the bottom of this panel beside
    // jLabel3.
    this.hdgFixRB.setSelected(true);
    this.hdgFixRB.setText(Messages.get("AddObjectsLineUI.13"));  
    this.hdgFixRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.hdgFixRB.setMargin(new Insets(0, 0, 0, 0));

    this.jLabel3.setText(Messages.get("AddObjectsLineUI.14"));  

    GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
    this.jPanel2.setLayout(jPanel2Layout);
    // The heading label and the random option are trailing aligned (type 2) in one column. After
    // them comes a gap of at least 45 pixels that can stretch, then the spinner held at 83 pixels
    // wide (-2 is PREFERRED_SIZE).
    jPanel2Layout.setHorizontalGroup(
      jPanel2Layout.createParallelGroup(1).add(jPanel2Layout.createSequentialGroup().add(jPanel2Layout.createParallelGroup(1)
          .add(this.hdgLineRB)
          .add(this.hdgTanRB)
          .add(this.hdgFixRB).add(jPanel2Layout.createSequentialGroup().add(jPanel2Layout.createParallelGroup(2)
          .add(this.jLabel3)
          .add(this.hdgRndRB)).addPreferredGap(0, 45, 32767).add(this.hdgValueSpinner, -2, 83, -2))).addContainerGap()));

    // The stretchable gap before the label row pushes the heading value spinner to the bottom of
    // the panel when the panel is taller than its content.
    jPanel2Layout.setVerticalGroup(
      jPanel2Layout.createParallelGroup(1).add(jPanel2Layout.createSequentialGroup()
        .add(this.hdgLineRB)
        .addPreferredGap(0)
        .add(this.hdgTanRB)
        .addPreferredGap(0)
        .add(this.hdgRndRB)
        .addPreferredGap(0)
        .add(this.hdgFixRB)
        .addPreferredGap(0, -1, 32767).add(jPanel2Layout.createParallelGroup(3)            
        .add(this.jLabel3)
        .add(this.hdgValueSpinner, -2, -1, -2)).addContainerGap()));

    // Placing objList in the scroll pane's viewport lets a long list scroll instead of enlarging
    // the form.
    this.jScrollPane1.setViewportView(this.objList);
    this.jPanel3.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsLineUI.15")));  

    this.pitchGroup.add(this.pitRndRB);
    this.pitRndRB.setText(Messages.get("AddObjectsLineUI.16"));  
    this.pitRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.pitRndRB.setMargin(new Insets(0, 0, 0, 0));

    this.pitchGroup.add(this.pitFixRB);
    this.pitFixRB.setSelected(true);
    this.pitFixRB.setText(Messages.get("AddObjectsLineUI.17"));  
    this.pitFixRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.pitFixRB.setMargin(new Insets(0, 0, 0, 0));

    this.jLabel4.setText(Messages.get("AddObjectsLineUI.18"));  

    GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
    this.jPanel3.setLayout(jPanel3Layout);
    // The pitch value row is indented 30 pixels. The gap of at least 31 pixels stretches while the
    // spinner keeps 91 pixels, and the trailing container gap can also grow.
    jPanel3Layout.setHorizontalGroup(
      jPanel3Layout.createParallelGroup(1).add(jPanel3Layout.createSequentialGroup().add(jPanel3Layout.createParallelGroup(1)
          .add(this.pitRndRB)
          .add(this.pitFixRB).add(jPanel3Layout.createSequentialGroup().add(30, 30, 30).add(this.jLabel4).addPreferredGap(0, 31, 32767).add(this.pitValueSpinner, -2, 91, -2))).addContainerGap(-1, 32767)));

    jPanel3Layout.setVerticalGroup(
      jPanel3Layout.createParallelGroup(1).add(jPanel3Layout.createSequentialGroup()
        .add(this.pitRndRB)
        .addPreferredGap(0)
        .add(this.pitFixRB)
        .addPreferredGap(0).add(jPanel3Layout.createParallelGroup(3)            
        .add(this.jLabel4)
        .add(this.pitValueSpinner, -2, -1, -2)).addContainerGap(-1, 32767)));

    this.jPanel4.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsLineUI.19")));  

    this.bankGroup.add(this.bnkRndRB);
    this.bnkRndRB.setText(Messages.get("AddObjectsLineUI.20"));  
    this.bnkRndRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.bnkRndRB.setMargin(new Insets(0, 0, 0, 0));

    this.bankGroup.add(this.bnkFixRB);
    this.bnkFixRB.setSelected(true);
    this.bnkFixRB.setText(Messages.get("AddObjectsLineUI.21"));  
    this.bnkFixRB.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.bnkFixRB.setMargin(new Insets(0, 0, 0, 0));

    this.jLabel5.setText(Messages.get("AddObjectsLineUI.22"));  

    GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
    this.jPanel4.setLayout(jPanel4Layout);
    // Same shape as the pitch panel: a 30 pixel indent, a stretchable gap of at least 32 pixels
    // and a spinner fixed at 90 pixels.
    jPanel4Layout.setHorizontalGroup(
      jPanel4Layout.createParallelGroup(1).add(jPanel4Layout.createSequentialGroup().add(jPanel4Layout.createParallelGroup(1)
          .add(this.bnkFixRB)
          .add(this.bnkRndRB).add(jPanel4Layout.createSequentialGroup().add(30, 30, 30).add(this.jLabel5).addPreferredGap(0, 32, 32767).add(this.bnkValueSpinner, -2, 90, -2))).addContainerGap(-1, 32767)));

    jPanel4Layout.setVerticalGroup(
      jPanel4Layout.createParallelGroup(1).add(jPanel4Layout.createSequentialGroup()
        .add(this.bnkRndRB)
        .addPreferredGap(0)
        .add(this.bnkFixRB)
        .addPreferredGap(0).add(jPanel4Layout.createParallelGroup(3)            
        .add(this.jLabel5)
        .add(this.bnkValueSpinner, -2, -1, -2)).addContainerGap(-1, 32767)));

    this.addItemButton.setText(Messages.get("AddObjectsLineUI.23"));  
    this.addItemButton.setActionCommand("ADD");

    this.removeItemButton.setText(Messages.get("AddObjectsLineUI.25"));  
    this.removeItemButton.setActionCommand("REMOVE");

    this.previewButton.setText(Messages.get("AddObjectsLineUI.27"));  
    // The preview button reports UPDATE as its command, so a listener has to test for that string
    // to recognise a preview request.
    this.previewButton.setActionCommand("UPDATE");

    this.okButton.setText(Messages.get("AddObjectsLineUI.29"));  
    this.okButton.setActionCommand("OK");

    this.cancelButton.setText(Messages.get("AddObjectsLineUI.31"));  
    this.cancelButton.setActionCommand("CANCEL");

    this.jPanel5.setBorder(BorderFactory.createTitledBorder(Messages.get("AddObjectsLineUI.33")));  

    this.jLabel7.setText(Messages.get("AddObjectsLineUI.34"));  

    this.jLabel8.setText(Messages.get("AddObjectsLineUI.35"));  

    // Both scale spinners run from 0.0 to 256.0 in 0.1 steps starting at 1.0. The two models are
    // independent, so this class does not relate the minimum to the maximum.
    this.minScaleSpinner.setModel(new SpinnerNumberModel(1.0, 0.0, 256.0, 0.1));

    this.maxScaleSpinner.setModel(new SpinnerNumberModel(1.0, 0.0, 256.0, 0.1));

    GroupLayout jPanel5Layout = new GroupLayout(this.jPanel5);
    this.jPanel5.setLayout(jPanel5Layout);
    // The two labels share a leading column, then comes a fixed 57 pixel gap, then the spinners,
    // trailing aligned at preferred width 74 and free to grow.
    jPanel5Layout.setHorizontalGroup(
      jPanel5Layout.createParallelGroup(1).add(jPanel5Layout.createSequentialGroup().addContainerGap().add(jPanel5Layout.createParallelGroup(1)
          .add(this.jLabel7)
          .add(this.jLabel8)).add(57, 57, 57).add(jPanel5Layout.createParallelGroup(2)
          .add(this.minScaleSpinner, -1, 74, 32767)
          .add(this.maxScaleSpinner, -1, 74, 32767)).addContainerGap()));

    // Only the minimum row is baseline aligned; the maximum row uses leading alignment (type 1).
    jPanel5Layout.setVerticalGroup(
      jPanel5Layout.createParallelGroup(1).add(jPanel5Layout.createSequentialGroup()
        .add(jPanel5Layout.createParallelGroup(3)
          .add(this.jLabel7)
          .add(this.minScaleSpinner, -2, -1, -2))
            .addPreferredGap(0).add(jPanel5Layout.createParallelGroup(1)
          .add(this.jLabel8)
          .add(this.maxScaleSpinner, -2, -1, -2)).addContainerGap(-1, 32767)));

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    // The left column is a parallel group made non-resizable by its false argument, so all five
    // panels are stretched to one common width; pitch and bank prefer 207 pixels. On the right,
    // add and remove are split by a stretchable gap of at least 52 pixels, and OK and cancel are
    // trailing aligned. The list, separator and preview button prefer 198 pixels and can grow.
    layout.setHorizontalGroup(
      layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1, false)
          .add(this.jPanel5, -1, -1, 32767)
          .add(this.jPanel4, -1, 207, 32767)
          .add(this.jPanel3, -1, 207, 32767)
          .add(this.jPanel2, -1, -1, 32767)
          .add(this.jPanel1, -1, -1, 32767)).addPreferredGap(0).add(layout.createParallelGroup(1)
          .add(layout.createSequentialGroup()
            .add(this.addItemButton)
            .addPreferredGap(0, 52, 32767)
            .add(this.removeItemButton))
              .add(2, layout.createSequentialGroup().add(this.okButton).addPreferredGap(0).add(this.cancelButton).addPreferredGap(0))
              .add(this.jSeparator1, -1, 198, 32767)
              .add(this.previewButton, -1, 198, 32767)
              .add(2, this.jScrollPane1, -1, 198, 32767)).addContainerGap()));


    // linkSize with 1 (HORIZONTAL) gives add and remove the width of the wider of the two; the
    // next call does the same for OK and cancel.
    layout.linkSize(new Component[] { this.addItemButton, this.removeItemButton }, 1);

    layout.linkSize(new Component[] { this.cancelButton, this.okButton }, 1);

    // Vertically the two columns run side by side. The panel stack is trailing aligned, with a
    // stretchable gap after the position panel. The right side stacks the button row, the list at
    // a fixed 352 pixels, preview and a 10 pixel separator. A gap of at least 190 pixels then
    // pushes OK and cancel to the bottom.
    layout.setVerticalGroup(
      layout.createParallelGroup(1).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(1)
          .add(2, layout.createSequentialGroup()
            .add(this.jPanel1, -2, -1, -2)
            .addPreferredGap(0, -1, 32767)
            .add(this.jPanel2, -2, -1, -2)
            .addPreferredGap(0)
            .add(this.jPanel3, -2, -1, -2)
            .addPreferredGap(0)
            .add(this.jPanel4, -2, -1, -2)
            .addPreferredGap(0)
            .add(this.jPanel5, -2, -1, -2))
              .add(layout.createSequentialGroup().add(layout.createParallelGroup(3)            
          .add(this.addItemButton)
          .add(this.removeItemButton))
            .addPreferredGap(0)
            .add(this.jScrollPane1, -2, 352, -2)
            .addPreferredGap(0)
            .add(this.previewButton)
            .addPreferredGap(0)
            .add(this.jSeparator1, -2, 10, -2)
            .addPreferredGap(0, 190, 32767).add(layout.createParallelGroup(2)
            .add(layout.createSequentialGroup().add(this.cancelButton).addPreferredGap(0))
            .add(this.okButton)))).addContainerGap()));
  }

  /**
   * Receives the vertex option's action events; the body takes no action, so choosing that option
   * only changes the group's selection.
   */
  private void posVertexRBActionPerformed(ActionEvent evt) {}

  
}
