/*
 * Lays out, with the swing-layout GroupLayout, a form for one scenery object. The first titled
 * panel holds latitude, longitude, altitude with its units and an AGL check box, plus pitch, bank
 * and heading sliders running from 0 to 360. The second titled panel holds an image complexity
 * combo box and six flag check boxes in two columns, with an instance id label pair below both
 * panels. Only widgets and placeholder text are built here, with no listeners. The widgets a
 * subclass must read or fill are protected fields, and SceneryObjectEdit supplies the combo box
 * model, formatters and listeners.
 */
package valrarel.whisplacer.gui;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Component for editing SceneryObject.
 *
 */
public class SceneryObjectEdit_Design extends JPanel
{

	/**
	 * The widgets exist once this returns, so the subclass constructor body, which runs
	 * afterwards, can configure the protected fields.
	 */
	public SceneryObjectEdit_Design()
	{
		initComponents();
	}

	/**
	 * Creates every widget first, then sets text and properties, then builds the two inner panel
	 * layouts, and finally builds the outer layout that stacks them.
	 */
	private void initComponents()
	{
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		latTextField = new JFormattedTextField();
		jLabel2 = new JLabel();
		lonTextField = new JFormattedTextField();
		jLabel3 = new JLabel();
		altAglCheckBox = new JCheckBox();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		altUnitsLabel = new JLabel();
		altSpinner = new JSpinner();
		pitchSlider = new JSlider();
		bankSlider = new JSlider();
		headingSlider = new JSlider();
		jPanel2 = new JPanel();
		jLabel7 = new JLabel();
		imgComplexityComboBox = new JComboBox<>();
		autogenSuppressionCheckBox = new JCheckBox();
		crashCheckBox = new JCheckBox();
		fogCheckBox = new JCheckBox();
		shadowCheckBox = new JCheckBox();
		zTestCheckBox = new JCheckBox();
		zWriteCheckBox = new JCheckBox();
		instLabel = new JLabel();
		instanceIdLabel = new JLabel();
		jPanel1.setBorder(BorderFactory.createTitledBorder(Messages.get("SceneryObjectEdit_Design.1"))); //$NON-NLS-1$
		// setLabelFor ties each label to its component for accessibility and for moving focus
		// through the label's mnemonic.
		jLabel1.setLabelFor(latTextField);
		jLabel1.setText(Messages.get("SceneryObjectEdit_Design.2")); //$NON-NLS-1$
		latTextField.setEditable(true);
		// Placeholder text from the message bundle; SceneryObjectEdit replaces it through setValue
		// when an object is loaded.
		latTextField.setText(Messages.get("SceneryObjectEdit_Design.3")); //$NON-NLS-1$
		jLabel2.setLabelFor(lonTextField);
		jLabel2.setText(Messages.get("SceneryObjectEdit_Design.4")); //$NON-NLS-1$
		lonTextField.setEditable(true);
		lonTextField.setText(Messages.get("SceneryObjectEdit_Design.5")); //$NON-NLS-1$
		jLabel3.setLabelFor(altSpinner);
		jLabel3.setText(Messages.get("SceneryObjectEdit_Design.6")); //$NON-NLS-1$
		altAglCheckBox.setText(Messages.get("SceneryObjectEdit_Design.7")); //$NON-NLS-1$
		// An empty border and zero margin remove the padding around the check box, so it lines up
		// with the plain labels above it.
		altAglCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		altAglCheckBox.setMargin(new Insets(0, 0, 0, 0));
		jLabel4.setText(Messages.get("SceneryObjectEdit_Design.8")); //$NON-NLS-1$
		jLabel5.setLabelFor(bankSlider);
		jLabel5.setText(Messages.get("SceneryObjectEdit_Design.9")); //$NON-NLS-1$
		jLabel6.setLabelFor(headingSlider);
		jLabel6.setText(Messages.get("SceneryObjectEdit_Design.10")); //$NON-NLS-1$
		// Initial units text; SceneryObjectEdit hands this label to its AltitudeFormatter's config
		// listener.
		altUnitsLabel.setText(Messages.get("SceneryObjectEdit_Design.11")); //$NON-NLS-1$
		// The sliders work in whole degrees from 0 to 360, with minor ticks every 45 and labelled
		// major ticks every 90, at 0, 90, 180, 270 and 360. SceneryObjectEdit converts these
		// degrees to and from the object's radians.
		pitchSlider.setMaximum(360);
		pitchSlider.setMinimum(0);
		pitchSlider.setMinorTickSpacing(45);
		pitchSlider.setMajorTickSpacing(90);
		pitchSlider.setPaintLabels(true);
		pitchSlider.setPaintTicks(true);
		bankSlider.setMaximum(360);
		bankSlider.setMinimum(0);
		bankSlider.setMinorTickSpacing(45);
		bankSlider.setMajorTickSpacing(90);
		bankSlider.setPaintLabels(true);
		bankSlider.setPaintTicks(true);
		headingSlider.setMaximum(360);
		headingSlider.setMinimum(0);
		headingSlider.setMinorTickSpacing(45);
		headingSlider.setMajorTickSpacing(90);
		headingSlider.setPaintLabels(true);
		headingSlider.setPaintTicks(true);
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally the AGL check box is indented by a fixed 10 px. Labels 1 to 3 form a
		// column, followed by a fixed 45 px gap and then the field column, where latitude,
		// longitude and the sliders start at 149 px and stretch. The altitude row keeps the
		// spinner at 125 px, followed by a growable 16 px gap before the units label. jLabel4 to
		// jLabel6 sit at the panel's left edge, outside the label column, and pair with their
		// sliders only through the vertical rows.
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel1Layout.createSequentialGroup().add(10, 10, 10).add(altAglCheckBox))
							.add(
								jPanel1Layout.createSequentialGroup().add(
									jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jLabel2).add(jLabel3)
								).add(45, 45, 45).add(
									jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(lonTextField, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
										.add(latTextField, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE).add(
											2, jPanel1Layout.createSequentialGroup().add(altSpinner, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE).addPreferredGap(
												LayoutStyle.RELATED, 16, Short.MAX_VALUE
											).add(altUnitsLabel)
										).add(
											jPanel1Layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED).add(
												jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
													bankSlider, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE
												).add(pitchSlider, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE).add(
													headingSlider, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE
												)
											)
										)
								)
							)
							.add(jLabel4)
							.add(jLabel5)
							.add(jLabel6)
					).addContainerGap()
				)
		);
		// Vertically each label shares a baseline row with its field, spinner or slider, in the
		// order latitude, longitude, altitude with units, AGL check box, pitch, bank, heading. The
		// closing container gap grows, so any extra height stays below the rows.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(
							latTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
						)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(
							lonTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
						)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(altUnitsLabel).add(
							altSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
						)
					).addPreferredGap(LayoutStyle.RELATED).add(altAglCheckBox).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(pitchSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel5).add(bankSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel6).add(headingSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
		);
		jPanel2.setBorder(BorderFactory.createTitledBorder(Messages.get("SceneryObjectEdit_Design.12"))); //$NON-NLS-1$
		jLabel7.setText(Messages.get("SceneryObjectEdit_Design.13")); //$NON-NLS-1$
		// Empty placeholder model; SceneryObjectEdit replaces it with an enum model of
		// ImageComplexity.
		imgComplexityComboBox.setModel(new DefaultComboBoxModel<Object>());
		// Same zero border and margin as the AGL box, which keeps the two check box columns tight.
		autogenSuppressionCheckBox.setText(Messages.get("SceneryObjectEdit_Design.14")); //$NON-NLS-1$
		autogenSuppressionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		autogenSuppressionCheckBox.setMargin(new Insets(0, 0, 0, 0));
		crashCheckBox.setText(Messages.get("SceneryObjectEdit_Design.15")); //$NON-NLS-1$
		crashCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		crashCheckBox.setMargin(new Insets(0, 0, 0, 0));
		fogCheckBox.setText(Messages.get("SceneryObjectEdit_Design.16")); //$NON-NLS-1$
		fogCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fogCheckBox.setMargin(new Insets(0, 0, 0, 0));
		shadowCheckBox.setText(Messages.get("SceneryObjectEdit_Design.17")); //$NON-NLS-1$
		shadowCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		shadowCheckBox.setMargin(new Insets(0, 0, 0, 0));
		zTestCheckBox.setText(Messages.get("SceneryObjectEdit_Design.18")); //$NON-NLS-1$
		zTestCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		zTestCheckBox.setMargin(new Insets(0, 0, 0, 0));
		zWriteCheckBox.setText(Messages.get("SceneryObjectEdit_Design.19")); //$NON-NLS-1$
		zWriteCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		zWriteCheckBox.setMargin(new Insets(0, 0, 0, 0));
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// The complexity row keeps the combo box at 122 px and lets the 33 px gap after jLabel7
		// grow. Below it the check boxes form two columns 27 px apart. The order inside each
		// parallel group does not decide rows.
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel2Layout.createSequentialGroup().addContainerGap().add(
						jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
							.add(
								jPanel2Layout.createSequentialGroup().add(jLabel7).addPreferredGap(LayoutStyle.RELATED, 33, Short.MAX_VALUE).add(
									imgComplexityComboBox, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE
								)
							)
							.add(
								jPanel2Layout.createSequentialGroup().add(
									jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(autogenSuppressionCheckBox).add(crashCheckBox).add(fogCheckBox)
								).add(27, 27, 27).add(
									jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(zWriteCheckBox).add(zTestCheckBox).add(shadowCheckBox)
								)
							)
					).addContainerGap()
				)
		);
		// The rows come from these baseline groups: autogen suppression with shadow, crash with
		// z-test, and fog with z-write.
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					jPanel2Layout.createSequentialGroup().addContainerGap().add(
						jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel7).add(
							imgComplexityComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
						)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(autogenSuppressionCheckBox).add(shadowCheckBox)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(crashCheckBox).add(zTestCheckBox)
					).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(fogCheckBox).add(zWriteCheckBox)
					).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
		);
		// Placeholders; SceneryObjectEdit sets instanceIdLabel to the object's instance id.
		instLabel.setText(Messages.get("SceneryObjectEdit_Design.20")); //$NON-NLS-1$
		instanceIdLabel.setText(Messages.get("SceneryObjectEdit_Design.21")); //$NON-NLS-1$
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Both panels stretch to the full width, and instanceIdLabel starts at 273 px and can
		// stretch too.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(instLabel)
							.add(instanceIdLabel, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
					).addContainerGap()
				)
		);
		// Vertically the panels keep their preferred heights and sit above instLabel and
		// instanceIdLabel; only the bottom container gap grows.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(
					layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.RELATED
					).add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(instLabel).addPreferredGap(
						LayoutStyle.RELATED
					).add(instanceIdLabel).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
		);
	}

	/**
	 * Protected widgets are read and written by SceneryObjectEdit.
	 */
	protected JCheckBox altAglCheckBox;
	protected JSpinner altSpinner;
	protected JLabel altUnitsLabel;
	protected JCheckBox autogenSuppressionCheckBox;
	protected JCheckBox crashCheckBox;
	protected JCheckBox fogCheckBox;
	protected JComboBox imgComplexityComboBox;
	/**
	 * Private labels carry fixed text only, and the subclass has no access to them.
	 */
	private JLabel instLabel;
	protected JLabel instanceIdLabel;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JPanel jPanel1;
	private JPanel jPanel2;
	/**
	 * SceneryObjectEdit.initFormatter sets the formatter factories of these two fields.
	 */
	protected JFormattedTextField latTextField;
	protected JFormattedTextField lonTextField;
	protected JSlider headingSlider;
	protected JSlider pitchSlider;
	protected JSlider bankSlider;
	protected JCheckBox shadowCheckBox;
	protected JCheckBox zTestCheckBox;
	protected JCheckBox zWriteCheckBox;
}
