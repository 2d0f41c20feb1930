/*
 * Builds a Swing editor for one generic building. A left column holds the type chooser, position,
 * heading, scale and complexity fields, plus one card per shape family. An optional OpenGL preview
 * sits in the centre, and a scrollable stack of texture layer panels sits on the right.
 * setBuilding copies a building into every widget and picks the card and layer panels to show;
 * later edits in those panels arrive through paramChanged and textureChanged and are written
 * straight into the shared current building. getBuilding then only pulls the common fields back,
 * and the type combo box converts current to another shape and reloads everything through
 * setBuilding.
 */
package valrarel.whisplacer.gui.genericbuildings;

import com.sun.opengl.util.Animator;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.Main;
import valrarel.whisplacer.scenery.GBTransTypeHelper;
import valrarel.whisplacer.scenery.GenericBuilding;
import valrarel.whisplacer.scenery.ImageComplexity;
import valrarel.whisplacer.scenery.MultiSidedBuilding;
import valrarel.whisplacer.scenery.PyramidalBuilding;
import valrarel.whisplacer.scenery.RectangularBuilding;
import valrarel.whisplacer.utils.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;
import org.dorlevik.gui.AngleSpinnerModel;
import org.dorlevik.gui.EnumComboBoxModel;

/**
 * Acts as LayerChangedListener so the layer and shape panels can report edits back to it, and as
 * ActionListener for the preview buttons built by makeButton; the same object is handed to all of
 * them, and the handlers tell senders apart by comparing the source reference.
 */
public class GenericBuildingEdit implements ConfigConstants, LayerChangedListener, ActionListener{
	private static final Log log = Log.getLog();
	private JPanel mainPanel;
	private JComboBox genericTypeComboBox;
	private JPanel commonEditPanel;
	private JFormattedTextField latField;
	private JFormattedTextField lonField;
	private JSpinner hdgSpinner;
	private JSpinner scaleSpinner;
	private JComboBox imgComplexityComboBox;
	/**
	 * Latitude and longitude java.text formats obtained from FormatLatLon; initFormatter replaces
	 * both, and the field formatters built from them, whenever the coordinate format setting
	 * changes.
	 */
	private Format latFormat;
	private Format lonFormat;
	private JPanel typePropertiesPanel;
	/**
	 * Card keys are "1" flat, "2" peaked, "3" multisided and "4" pyramidal; these keys do not
	 * follow the type index, so type 5 shows card "3" and type 4 shows card "4".
	 */
	private CardLayout typePropertiesPanelLayout;
	private RectangularFlatPropertiesPanel rectFlatEditPanel;
	private RectangularPeakedPropertiesPanel rectPeakedEditPanel;
	private MultisidedPropertiesPanel multisidedEditPanel;
	private RectangularPyramidalPropertiesPanel rectPyramidalEditPanel;
	/**
	 * animator, previewCanvas and renderer stay null when the preview is switched off in the
	 * config or the GLCanvas cannot be created; setVisible, actionPerformed and setBuilding each
	 * check for that before using them.
	 */
	private Animator animator;
	private GLCanvas previewCanvas;
	private BuildingRenderer renderer;
	private JButton previewInButton;
	private JButton previewOutButton;
	private JButton previewUpButton;
	private JButton previewDownButton;
	private JButton previewStopButton;
	private JScrollPane rightScrollPane;
	private JPanel texturePanels;
	private GridBagLayout texturePanelsLayout;
	/**
	 * One GridBagConstraints shared by every addToComponent call; showLayerPanels passes a fresh
	 * row number on each call so the layer panels stack top to bottom.
	 */
	private GridBagConstraints texturePanelsConstraints = new GridBagConstraints();
	/**
	 * Seven layer panels, each offering one texture list; the roof and peaked roof panels both
	 * write the roof texture, while the gable and face panels both draw from gableTextures.
	 */
	private BuildingLayerPanel botLayerPanel;
	private BuildingLayerPanel wndLayerPanel;
	private BuildingLayerPanel topLayerPanel;
	private BuildingLayerPanel roofLayerPanel;
	private BuildingLayerPanel peakedRoofLayerPanel;
	private BuildingLayerPanel gableLayerPanel;
	private BuildingLayerPanel faceLayerPanel;
	/**
	 * The building being edited; null until setBuilding runs, and every handler writes into this
	 * same object through its setters instead of keeping separate values.
	 */
	private GenericBuilding current;
	
	/**
	 * Builds all widgets in a fixed order: texture lists first, since the gable list copies three
	 * of them and the layer panels are given the lists; then the left column, the optional
	 * preview, the right column and finally the coordinate formatters. The list fields are
	 * declared near the end of the class, but their initializers still run before this body, so
	 * the lists exist and are empty when initTexturesList fills them.
	 */
	public GenericBuildingEdit() {
		// Both config and globalConfig hold Config.getGlobalConfig(); config is read only for the
		// preview switch, globalConfig for the coordinate format and its listener.
		Config config = Config.getGlobalConfig();
		// initTexturesList must run before initGableTexturesList, because the gable list is built
		// by copying whatever the top, window and roof lists hold at that moment and would stay
		// empty if the order were reversed.
		initTexturesList();
		initGableTexturesList();
		// A single constraints object is reused for every cell of the common panel, so each cell
		// sets its fields again; a field a cell does not set, such as fill for the later label
		// cells, keeps the value from the cell before.
		GridBagConstraints gbc = new GridBagConstraints();
		Config globalConfig = Config.getGlobalConfig();
		
		mainPanel = new JPanel(new BorderLayout());
		
		// Left column: a vertical BoxLayout stacking the type chooser, the common fields and the
		// shape card, with 10-pixel struts between them and glue at the bottom so the blocks stay
		// at the top when the window grows.
		JPanel leftPanel = new JPanel();
		BoxLayout leftBoxLayout = new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS);
		leftPanel.setLayout(leftBoxLayout);
		mainPanel.add(leftPanel, BorderLayout.WEST);
		// The selected index goes to changeType; setBuilding and showLayerPanels use the same
		// order, where 0 is flat, 1 to 3 are the peaked roof variants, 4 is pyramidal and 5 is
		// multisided.
		genericTypeComboBox = new JComboBox(GBTransTypeHelper.GENERIC_TYPES);
		genericTypeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = genericTypeComboBox.getSelectedIndex();
				GenericBuildingEdit.this.changeType(selectedIndex);
			}
		});
		// A maximum width of 500 stops the combo box from stretching across the whole BoxLayout
		// column.
		genericTypeComboBox.setMaximumSize(new Dimension(500, 0));
		genericTypeComboBox.setBorder(BorderFactory.createTitledBorder(Messages.get("GenericBuildingEdit.0")));
		leftPanel.add(genericTypeComboBox);
		leftPanel.add(Box.createVerticalStrut(10));
		
		commonEditPanel = new JPanel(new GridBagLayout());
		commonEditPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("GenericBuildingEdit.1")));
		leftPanel.add(commonEditPanel);

		// Row 0 holds the latitude label and field. Labels use weightx 0 and fields weightx 1 in
		// every row, so any extra width goes to the field column.
		JLabel lbl= new JLabel(Messages.get("GenericBuildingEdit.2"));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		commonEditPanel.add(lbl, gbc);
		
		latField = new JFormattedTextField();
		// Placeholder text only; setBuilding later replaces the content through setValue with the
		// building's latitude.
		latField.setText("blank");
		latField.setEditable(true);

		// setLabelFor ties the label to its field so assistive tools and label mnemonics reach the
		// field.
		lbl.setLabelFor(latField);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		commonEditPanel.add(latField, gbc);

		lbl= new JLabel(Messages.get("GenericBuildingEdit.4"));
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		commonEditPanel.add(lbl, gbc);
		
		lonField = new JFormattedTextField();
		lonField.setText("blank");
		lonField.setEditable(true);
		
		lbl.setLabelFor(lonField);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		commonEditPanel.add(lonField, gbc);

		lbl= new JLabel(Messages.get("GenericBuildingEdit.6"));
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		commonEditPanel.add(lbl, gbc);
		
		// The heading is edited in degrees; setBuilding converts from radians on the way in and
		// getBuilding converts back on the way out.
		hdgSpinner = new JSpinner(new AngleSpinnerModel(0.0, 0.1));
		lbl.setLabelFor(hdgSpinner);
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		commonEditPanel.add(hdgSpinner, gbc);

		lbl= new JLabel(Messages.get("GenericBuildingEdit.7"));
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		commonEditPanel.add(lbl, gbc);
		
		// SpinnerNumberModel takes value, minimum, maximum and step: the scale starts at 1.0 and
		// stays between 0.1 and 128.0 in steps of 0.1.
		scaleSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.1, 128.0, 0.1));
		lbl.setLabelFor(scaleSpinner);
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		commonEditPanel.add(scaleSpinner, gbc);

		lbl= new JLabel(Messages.get("GenericBuildingEdit.8"));
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The last row has a 5-pixel bottom inset where the rows above use 0, leaving space below
		// the complexity box inside the titled border.
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		commonEditPanel.add(lbl, gbc);

		// The combo box lists the ImageComplexity constants, so getSelectedItem returns one of
		// them and getBuilding casts it directly to that enum.
		imgComplexityComboBox = new JComboBox(new EnumComboBoxModel(ImageComplexity.class));
		lbl.setLabelFor(imgComplexityComboBox);
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		commonEditPanel.add(imgComplexityComboBox, gbc);
		
		// Same width cap as the type chooser, so the common block lines up with it in the left
		// column.
		commonEditPanel.setMaximumSize(new Dimension(500, 0));
		
		leftPanel.add(Box.createVerticalStrut(10));
		
		// A CardLayout holds one shape panel per building family and shows one at a time;
		// showLayerPanels switches the card for each type.
		typePropertiesPanelLayout = new CardLayout();
		typePropertiesPanel = new JPanel(typePropertiesPanelLayout);
		typePropertiesPanel.setMaximumSize(new Dimension(500, 0));
		leftPanel.add(typePropertiesPanel, BorderLayout.SOUTH);
		
		// Each shape panel reports its edits to paramChanged with this editor as listener;
		// paramChanged tells the panels apart by reference, so each panel must be the exact
		// instance stored in its field.
		rectFlatEditPanel = new RectangularFlatPropertiesPanel();
		rectFlatEditPanel.setListener(this);
		typePropertiesPanel.add(rectFlatEditPanel, "1");
		
		rectPeakedEditPanel = new RectangularPeakedPropertiesPanel();
		rectPeakedEditPanel.setListener(this);
		typePropertiesPanel.add(rectPeakedEditPanel, "2");
		
		multisidedEditPanel = new MultisidedPropertiesPanel();
		multisidedEditPanel.setListener(this);
		typePropertiesPanel.add(multisidedEditPanel, "3");
		
		rectPyramidalEditPanel = new RectangularPyramidalPropertiesPanel();
		rectPyramidalEditPanel.setListener(this);
		typePropertiesPanel.add(rectPyramidalEditPanel, "4");

		// Starts on the flat card; setBuilding switches it once a building is loaded.
		typePropertiesPanelLayout.show(typePropertiesPanel, "1");
		
		leftPanel.add(Box.createVerticalGlue());
		
		
		// The preview can be turned off with the render/genericbuilding_3dpreview setting, default
		// true; when it is off, no centre panel, renderer, animator or preview buttons are
		// created.
		boolean drawCenterPanel = config.getBoolean("render", "genericbuilding_3dpreview", true);
		
        if(drawCenterPanel)
        	initOpenGLPanel();

		// The right column stacks layer panels in a GridBagLayout whose rows are rebuilt by
		// showLayerPanels for each building type.
		texturePanelsLayout = new GridBagLayout();
		texturePanels = new JPanel(texturePanelsLayout);
		 
		// The 20-pixel unit increment makes each scroll-arrow click or unit scroll move 20 pixels
		// instead of the default single pixel.
		rightScrollPane = new JScrollPane(texturePanels);
		rightScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		// 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, so the column never scrolls
		// sideways; showLayerPanels widens the pane to fit its content instead.
		rightScrollPane.setHorizontalScrollBarPolicy(31);
		mainPanel.add(rightScrollPane, BorderLayout.EAST);
		
		// Each layer panel gets a title, the texture list it offers and one label per numeric
		// parameter; setBuilding fills bottom and top parameters 0 to 2, window parameters 0 to 3
		// and roof parameters 0 and 1, matching three, four, three and two labels.
		botLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.24"), bottomTextures, new String[] {Messages.get("GenericBuildingEdit.25"), Messages.get("GenericBuildingEdit.26"), Messages.get("GenericBuildingEdit.27")});
		wndLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.28"), windowTextures, new String[] {Messages.get("GenericBuildingEdit.29"), Messages.get("GenericBuildingEdit.30"), Messages.get("GenericBuildingEdit.31"), Messages.get("GenericBuildingEdit.32")});
		topLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.33"), topTextures, new String[] {Messages.get("GenericBuildingEdit.34"), Messages.get("GenericBuildingEdit.35"), Messages.get("GenericBuildingEdit.36")});
		roofLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.37"), roofTextures, new String[] {Messages.get("GenericBuildingEdit.38"), Messages.get("GenericBuildingEdit.39")});
		// The peaked roof panel reuses the roof list but has three parameters, the third being the
		// roof Y texture index; the gable and face panels offer gableTextures, whose ids carry the
		// offsets added by initGableTexturesList.
		peakedRoofLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.40"), roofTextures, new String[] {Messages.get("GenericBuildingEdit.41"), Messages.get("GenericBuildingEdit.42"), Messages.get("GenericBuildingEdit.43")});
		gableLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.44"), gableTextures, new String[] {Messages.get("GenericBuildingEdit.45"), Messages.get("GenericBuildingEdit.46")});
		faceLayerPanel = new BuildingLayerPanel(Messages.get("GenericBuildingEdit.47"), gableTextures, new String[] {Messages.get("GenericBuildingEdit.48"), Messages.get("GenericBuildingEdit.49")});
		
		// All seven layer panels send texture and parameter changes to this editor, which writes
		// them into current.
		botLayerPanel.setChangeListener(this);
		wndLayerPanel.setChangeListener(this);
		topLayerPanel.setChangeListener(this);
		roofLayerPanel.setChangeListener(this);
		peakedRoofLayerPanel.setChangeListener(this);
		gableLayerPanel.setChangeListener(this);
		faceLayerPanel.setChangeListener(this);
		
		// Reads the coordinate display format, with DECIMAL passed as the default, and builds the
		// latitude and longitude formatters from it.
		FormatLatLon.FormatType formatType = (FormatLatLon.FormatType) globalConfig.getEnumOrSet("format", "coordinates", FormatLatLon.FormatType.DECIMAL);
		initFormatter(formatType);
		
		// Rebuilds the latitude and longitude formatters when the format/coordinates setting
		// changes; changes to any other section or key are ignored.
		globalConfig.addConfigChangeListener(new ConfigChangeListener() {
			public void configChange(ConfigChangeEvent e) {
				if(e.getSection().equals("format") && e.getKey().equals("coordinates")) {
					FormatLatLon.FormatType formatType = (FormatLatLon.FormatType) e.getSource().getEnum("format", "coordinates", FormatLatLon.FormatType.DECIMAL);
					GenericBuildingEdit.this.initFormatter(formatType);
				}
			}
		});
		
		// current is still null at this point, so changeType returns at once; the widgets keep
		// their placeholder values until setBuilding is called.
		changeType(0);
	}
	
 /**
  * Creates the GLCanvas first, because that is where a failed native OpenGL load shows up as
  * UnsatisfiedLinkError; on failure it shows an error dialog and returns false before any panel,
  * renderer or animator is built, so those fields stay null. On success the renderer gets the
  * bottom, window, top and roof lists but not the gable list, and the animator is created but not
  * started; setVisible starts it.
  */
 private boolean initOpenGLPanel() {
	 try {
		previewCanvas = new GLCanvas();
	 } catch(UnsatisfiedLinkError ule) {
		 // Native OpenGL libraries could not be loaded
         JOptionPane.showMessageDialog(null, MessageFormat.format(Messages.get("GenericBuildingEdit.534"), ule.getMessage()), Messages.get("GenericBuildingEdit.535"), JOptionPane.ERROR_MESSAGE);
         return false;
	 }
	 
	 JPanel centerPanel = new JPanel(new BorderLayout());
	 centerPanel.setBorder(BorderFactory.createRaisedBevelBorder());
	 mainPanel.add(centerPanel, BorderLayout.CENTER);
	 // The renderer is registered as the canvas's GLEventListener, so the canvas draws whatever
	 // building setBuilding last handed to the renderer.
	 renderer = new BuildingRenderer(bottomTextures, windowTextures, topTextures, roofTextures);
	 previewCanvas.addGLEventListener(renderer);
	 centerPanel.add(previewCanvas, BorderLayout.CENTER);
	 animator = new Animator(previewCanvas);
	 
	 JPanel previewControlPanel = new JPanel();
	 BoxLayout bl = new BoxLayout(previewControlPanel, BoxLayout.LINE_AXIS);
	 previewControlPanel.setLayout(bl);
     centerPanel.add(previewControlPanel, BorderLayout.SOUTH);
	 // Each path names an image under /toolbarButtonGraphics; all five buttons share
	 // actionPerformed as their listener.
	 previewInButton = makeButton("general/ZoomIn", Messages.get("GenericBuildingEdit.15"));
	 previewOutButton = makeButton("general/ZoomOut", Messages.get("GenericBuildingEdit.17"));
	 previewUpButton = makeButton("navigation/Up", Messages.get("GenericBuildingEdit.19"));
	 previewDownButton = makeButton("navigation/Down", Messages.get("GenericBuildingEdit.21"));
	 previewStopButton = makeButton("media/Pause", Messages.get("GenericBuildingEdit.23"));
	 previewControlPanel.add(previewInButton);
	 previewControlPanel.add(previewOutButton);
	 previewControlPanel.add(previewUpButton);
	 previewControlPanel.add(previewDownButton);
	 previewControlPanel.add(previewStopButton);
	 return true;
 }
 
 /**
  * Looks up image + "16.gif" on the classpath through Main.class, so "general/ZoomIn" becomes
  * /toolbarButtonGraphics/general/ZoomIn16.gif. If the resource is missing, getResource returns
  * null and the button shows the path text instead of an icon. The tooltip is set and this editor
  * is added as listener either way.
  */
 private JButton makeButton(String image, String tooltip) {
	URL u = Main.class.getResource("/toolbarButtonGraphics/" + image + "16.gif");
	Icon ic = null;
	if(u != null)
		ic = new ImageIcon(u);
	JButton jb;
	if(ic == null)
		jb = new JButton(image);
	else
		jb = new JButton(ic);
	jb.setToolTipText(tooltip);
	jb.addActionListener(this);
	return jb;
 }
	
 /**
  * Ignores the call while no building is loaded. Otherwise GBTransTypeHelper.cast builds a
  * building of the chosen type from current, and setBuilding reloads every widget from that result
  * and switches the panels.
  */
 protected void changeType(int selectedIndex) {
		if(current == null)
			return;
		
		GenericBuilding newBuilding = GBTransTypeHelper.cast(current, selectedIndex);
		setBuilding(newBuilding);
	}

 /**
  * Clears the right column and re-adds the layer panels for the type, highest layer first, each at
  * the next row y starting at 0; type 3, for instance, adds roof, gable, face, top, window and
  * bottom at rows 0 to 5. It also selects the matching combo entry and card: type 0 shows card
  * "1", types 1 to 3 share card "2", 4 shows card "4" and 5 shows card "3".
  */
 private void showLayerPanels(int selectedType) {
	 // removeAll is needed because every call re-adds the panels; without it, rows from the
	 // previous type would stay in the column.
	 texturePanels.removeAll();
	 int y = 0;
	 genericTypeComboBox.setSelectedIndex(selectedType);
	 // Select building properties panel
	 switch(selectedType) {
	 case 0:
		 typePropertiesPanelLayout.show(typePropertiesPanel, "1");
		 // flat roof 1
		 roofLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		topLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		wndLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		botLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		break;
	// Type 1 uses peakedRoofLayerPanel, which has the extra roof Y index, while types 2 and 3 use
	// the plain roof panel plus the gable panel, and type 3 adds the face panel.
	case 1:
		typePropertiesPanelLayout.show(typePropertiesPanel, "2");
		// peaked roof 1
		peakedRoofLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		topLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		wndLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		botLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		break;
	case 2:
		typePropertiesPanelLayout.show(typePropertiesPanel, "2");
		// peaked roof 2
		roofLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		gableLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		topLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		wndLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		botLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		break;
	case 3:
		typePropertiesPanelLayout.show(typePropertiesPanel, "2");
		// peaked roof 3
		roofLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		gableLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		faceLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		topLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		wndLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		botLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		break;
	case 4:
		typePropertiesPanelLayout.show(typePropertiesPanel, "4");
		// pyramidal
		roofLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		topLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		wndLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		botLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		break;
	case 5:
		typePropertiesPanelLayout.show(typePropertiesPanel, "3");
		// multisided
		roofLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		topLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		wndLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		botLayerPanel.addToComponent(texturePanels, texturePanelsConstraints, y++);
		break;
	 }
	// The children were removed and re-added after layout. Invalidating, validating and repainting
	// make the new rows appear at once.
	texturePanelsLayout.invalidateLayout(texturePanels);
	texturePanels.validate();
	texturePanels.repaint();
	// Widens the scroll pane to the panels' preferred width plus 20 pixels and keeps its current
	// height, so the layer panels fit without horizontal scrolling.
	rightScrollPane.setPreferredSize(new Dimension(texturePanels.getPreferredSize().width + 20, rightScrollPane.getSize().height));
}

	/**
	 * Wraps the latitude and longitude formats in InternationalFormatter and installs a new
	 * formatter factory on each field. The null checks let the method run before the fields exist;
	 * in the constructor it runs after they are created, and the config listener can call it at
	 * any later time.
	 */
	private void initFormatter(FormatLatLon.FormatType formatType) {
		latFormat = FormatLatLon.getLatitudeFormatter(formatType);
		lonFormat = FormatLatLon.getLongitudeFormatter(formatType);
		
		JFormattedTextField.AbstractFormatter latAf = new InternationalFormatter(latFormat);
		JFormattedTextField.AbstractFormatter lonAf = new InternationalFormatter(lonFormat);

		// A DefaultFormatterFactory built from one formatter uses it as the default, so the same
		// formatter serves display and editing.
		DefaultFormatterFactory latFf = new DefaultFormatterFactory(latAf);
		DefaultFormatterFactory lonFf = new DefaultFormatterFactory(lonAf);

		if(latField != null)
			latField.setFormatterFactory(latFf);
		if(lonField != null)
			lonField.setFormatterFactory(lonFf);
	}

	public JPanel getMainPanel() {
		return mainPanel;
	}
	
	/**
	 * Returns def for a null value, an empty string or anything that is not a Number, so a field
	 * without a valid entry leaves the building's value unchanged; an Integer 5, for example,
	 * gives 5.0.
	 */
	private double getDouble(JFormattedTextField jtf, double def) {
		Object valObject = jtf.getValue();
		if(valObject == null || "".equals(valObject))
			return def;
		if(valObject instanceof Number)
			return ((Number)valObject).doubleValue();
		else
			return def;
	}
	
	/**
	 * Same rule as the text-field version, applied to a spinner's value.
	 */
	private double getDouble(JSpinner component, double def) {
		Object valObject = component.getValue();
		if(valObject == null || "".equals(valObject))
			return def;
		if(valObject instanceof Number)
			return ((Number)valObject).doubleValue();
		else
			return def;
	}
	
	/**
	 * Like getDouble but converts degrees to radians: a spinner value of 90.0 gives about 1.5708.
	 * The default is returned unconverted, so callers must pass a value that is already in
	 * radians.
	 */
	private double getDoubleRadians(JSpinner component, double def) {
		Object valObject = component.getValue();
		if(valObject == null || "".equals(valObject))
			return def;
		if(valObject instanceof Number)
			return Math.toRadians(((Number)valObject).doubleValue());
		else
			return def;
	}
	
	/**
	 * Writes only the common fields back into current; layer and shape parameters were already
	 * written by paramChanged and textureChanged as they were edited. Returns the same object
	 * setBuilding stored, and uses current without a null check, so setBuilding has to run first.
	 */
	public GenericBuilding getBuilding() {
		current.setLatitude(getDouble(latField, current.getLatitude()));
		current.setLongitude(getDouble(lonField, current.getLongitude()));
		// The spinner holds degrees; getDoubleRadians converts them, and falls back to the stored
		// heading, already in radians, if the spinner value is unusable.
		current.setHeading(getDoubleRadians(hdgSpinner, current.getHeading()));
		current.setComplexity((ImageComplexity) imgComplexityComboBox.getSelectedItem());
		current.setScale(getDouble(scaleSpinner, current.getScale()));
		
		return current;
	}

	/**
	 * Stores gb as current and pushes its values into every widget: common fields, the four shared
	 * textures, then the type-specific parameters. The branch picks the layer set: a
	 * RectangularBuilding by roof type (FLAT 0, PEAKED 1, RIDGE 2, SLANT 3), a PyramidalBuilding 4
	 * and a MultiSidedBuilding 5. Values are set before showLayerPanels rebuilds the column, and
	 * the renderer, if any, receives the building last.
	 */
	public void setBuilding(GenericBuilding gb) {
		current = gb;
		latField.setValue(current.getLatitude());
		lonField.setValue(current.getLongitude());
		// The heading is stored in radians but shown in degrees, so a stored heading of PI appears
		// as 180.0.
		hdgSpinner.setValue(Math.toDegrees(current.getHeading()));
		scaleSpinner.setValue(current.getScale());
		imgComplexityComboBox.setSelectedItem(current.getComplexity());
		// The four textures every type has are set first; gable and face textures are set only in
		// the branches that show those panels.
		botLayerPanel.setTexture(current.getBottomTexture());
		wndLayerPanel.setTexture(current.getWindowTexture());
		topLayerPanel.setTexture(current.getTopTexture());
		roofLayerPanel.setTexture(current.getRoofTexture());
		
		if(current instanceof RectangularBuilding) {
			
			RectangularBuilding rb = (RectangularBuilding)current;
			botLayerPanel.setParamValue(0, rb.getSizeBottomY());
			botLayerPanel.setParamValue(1, rb.getTextureIndexBottomX());
			botLayerPanel.setParamValue(2, rb.getTextureIndexBottomZ());
			
			wndLayerPanel.setParamValue(0, rb.getSizeWindowY());
			wndLayerPanel.setParamValue(1, rb.getTextureIndexWindowX());
			wndLayerPanel.setParamValue(2, rb.getTextureIndexWindowZ());
			wndLayerPanel.setParamValue(3, rb.getTextureIndexWindowY());
			
			topLayerPanel.setParamValue(0, rb.getSizeTopY());
			topLayerPanel.setParamValue(1, rb.getTextureIndexTopX());
			topLayerPanel.setParamValue(2, rb.getTextureIndexTopZ());
			
			roofLayerPanel.setParamValue(0, rb.getTextureIndexRoofX());
			roofLayerPanel.setParamValue(1, rb.getTextureIndexRoofZ());

			// A roof type without a case here leaves the right column and the shape card as they
			// were.
			switch(rb.getRoofType()) {
			case FLAT:
				rectFlatEditPanel.setValues(rb.getSizeX(), rb.getSizeZ());
				showLayerPanels(0);
				break;
			case PEAKED:
				rectPeakedEditPanel.setValues(rb.getSizeX(), rb.getSizeZ(), rb.getSizeRoofY());
				// The peaked roof panel is a separate instance from roofLayerPanel, so it is
				// filled here even though it reads the same roof texture and indexes, plus the
				// roof Y index that only it shows.
				peakedRoofLayerPanel.setParamValue(0, rb.getTextureIndexRoofX());
				peakedRoofLayerPanel.setParamValue(1, rb.getTextureIndexRoofZ());
				peakedRoofLayerPanel.setParamValue(2, rb.getTextureIndexRoofY());
				peakedRoofLayerPanel.setTexture(rb.getRoofTexture());
				showLayerPanels(1);
				break;
			case RIDGE:
				rectPeakedEditPanel.setValues(rb.getSizeX(), rb.getSizeZ(), rb.getSizeRoofY());
				roofLayerPanel.setParamValue(0, rb.getTextureIndexRoofX());
				roofLayerPanel.setParamValue(1, rb.getTextureIndexRoofZ());
				// Gable values come from RectangularBuilding, so only the RIDGE and SLANT branches
				// fill the gable panel, and only SLANT fills the face panel.
				gableLayerPanel.setParamValue(0, rb.getTextureIndexGableY());
				gableLayerPanel.setParamValue(1, rb.getTextureIndexGableZ());
				gableLayerPanel.setTexture(rb.getGableTexture());
				showLayerPanels(2);
				break;
			case SLANT:
				rectPeakedEditPanel.setValues(rb.getSizeX(), rb.getSizeZ(), rb.getSizeRoofY());
				roofLayerPanel.setParamValue(0, rb.getTextureIndexRoofX());
				roofLayerPanel.setParamValue(1, rb.getTextureIndexRoofZ());
				gableLayerPanel.setParamValue(0, rb.getTextureIndexGableY());
				gableLayerPanel.setParamValue(1, rb.getTextureIndexGableZ());
				gableLayerPanel.setTexture(rb.getGableTexture());
				faceLayerPanel.setParamValue(0, rb.getTextureIndexFaceX());
				faceLayerPanel.setParamValue(1, rb.getTextureIndexFaceY());
				faceLayerPanel.setTexture(rb.getFaceTexture());
				showLayerPanels(3);
				break;
			}
		} else if(current instanceof PyramidalBuilding) {
			PyramidalBuilding b = (PyramidalBuilding)current;
			botLayerPanel.setParamValue(0, b.getSizeBottomY());
			botLayerPanel.setParamValue(1, b.getTextureIndexBottomX());
			botLayerPanel.setParamValue(2, b.getTextureIndexBottomZ());
			
			wndLayerPanel.setParamValue(0, b.getSizeWindowY());
			wndLayerPanel.setParamValue(1, b.getTextureIndexWindowX());
			wndLayerPanel.setParamValue(2, b.getTextureIndexWindowZ());
			wndLayerPanel.setParamValue(3, b.getTextureIndexWindowY());
			
			topLayerPanel.setParamValue(0, b.getSizeTopY());
			topLayerPanel.setParamValue(1, b.getTextureIndexTopX());
			topLayerPanel.setParamValue(2, b.getTextureIndexTopZ());
			
			roofLayerPanel.setParamValue(0, b.getTextureIndexRoofX());
			roofLayerPanel.setParamValue(1, b.getTextureIndexRoofZ());

			rectPyramidalEditPanel.setValues(b.getSizeX(), b.getSizeZ(), b.getSizeTopX(), b.getSizeTopZ());
			showLayerPanels(4);
		} else if(current instanceof MultiSidedBuilding) {
			MultiSidedBuilding msb = (MultiSidedBuilding)current;
			botLayerPanel.setParamValue(0, msb.getSizeBottomY());
			botLayerPanel.setParamValue(1, msb.getTextureIndexBottomX());
			// This building type has no Z texture index for these layers, so the third parameter
			// is filled with the constant 256.0; paramChanged writes no Z index back to a
			// MultiSidedBuilding.
			botLayerPanel.setParamValue(2, 256.0);
			
			wndLayerPanel.setParamValue(0, msb.getSizeWindowY());
			wndLayerPanel.setParamValue(1, msb.getTextureIndexWindowX());
			wndLayerPanel.setParamValue(2, 256.0);
			wndLayerPanel.setParamValue(3, msb.getTextureIndexWindowY());
			
			topLayerPanel.setParamValue(0, msb.getSizeTopY());
			topLayerPanel.setParamValue(1, msb.getTextureIndexTopX());
			topLayerPanel.setParamValue(2, 256.0);
			
			roofLayerPanel.setParamValue(0, msb.getTextureIndexRoofX());
			roofLayerPanel.setParamValue(1, msb.getTextureIndexRoofZ());
			// The multisided shape panel gets size X and Z, the side count and the smoothing flag.
			multisidedEditPanel.setValues(msb.getSizeX(), msb.getSizeZ(), msb.getBuildingSides(), msb.isSmoothing());
			showLayerPanels(5);
		}

		// renderer is null when the preview is off or could not be created.
		if(renderer != null) 
			renderer.setBuilding(current);
	}
	/**
	 * Starts the animator when the editor is shown and stops it when hidden, so the animation loop
	 * runs only while the editor is visible. Does nothing when there is no preview, and a
	 * GLException from either call is caught and dropped.
	 */
	public void setVisible(boolean b) {
		if(animator == null)
			return;
		try {
			if(b)
				animator.start();
			else
				animator.stop();
		} catch(GLException gle) {
			// Animator failures are ignored
		}
	}

	/**
	 * Routes a numeric change to a setter by source panel and parameter index. Each branch then
	 * tests the building's class, so a parameter the current type lacks, such as bottom index 2 on
	 * a MultiSidedBuilding, changes nothing. Texture indexes are narrowed with (int), which
	 * truncates toward zero: 3.9 becomes 3. Changes are ignored while no building is loaded, and
	 * an unrecognised source is only logged.
	 */
	public void paramChanged(Object source, int paramIndex, double val) {
		if(current == null) 
			return;
		
		// Bottom panel: index 0 calls setSizeBottomY, and 1 and 2 call the X and Z texture index
		// setters, matching the order setBuilding fills them.
		if(source == botLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding rb = (RectangularBuilding)current;
					rb.setSizeBottomY(val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding msb =(MultiSidedBuilding)current;
					msb.setSizeBottomY(val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding pyr = (PyramidalBuilding)current;
					pyr.setSizeBottomY(val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexBottomX((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexBottomX((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexBottomX((int)val);
				}
				break;
			case 2:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexBottomZ((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexBottomZ((int)val);
				}
				break;
			}
		} else if(source == wndLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setSizeWindowY(val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSizeWindowY(val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setSizeWindowY(val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexWindowX((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexWindowX((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexWindowX((int)val);
				}
				break;
			case 2:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexWindowZ((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexWindowZ((int)val);
				}
				break;
			case 3:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexWindowY((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexWindowY((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexWindowY((int)val);
				}
				break;
			}
		} else if(source == topLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding rb = (RectangularBuilding)current;
					rb.setSizeTopY(val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding msb =(MultiSidedBuilding)current;
					msb.setSizeTopY(val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding pyr = (PyramidalBuilding)current;
					pyr.setSizeTopY(val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexTopX((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexTopX((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexTopX((int)val);
				}
				break;
			case 2:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexTopZ((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexTopZ((int)val);
				}
				break;
			}
		} else if(source == roofLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexRoofX((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexRoofX((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexRoofX((int)val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexRoofZ((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexRoofZ((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexRoofZ((int)val);
				}
				break;
			}
		} else if(source == peakedRoofLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexRoofX((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexRoofX((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexRoofX((int)val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexRoofZ((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexRoofZ((int)val);
				} else if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setTextureIndexRoofZ((int)val);
				}
				break;
			case 2:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexRoofY((int)val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setTextureIndexRoofY((int)val);
				}
				break;
			}
		} else if(source == gableLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexGableY((int) val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexGableZ((int) val);
				}
				break;
			}
		} else if(source == faceLayerPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexFaceX((int) val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setTextureIndexFaceY((int) val);
				}
				break;
			}
		} else if(source == rectFlatEditPanel || source == rectPeakedEditPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setSizeX(val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSizeX(val);
				}
				break;
			case 1:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setSizeZ(val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSizeZ(val);
				}
				break;
			case 2:
				if(current instanceof RectangularBuilding) {
					RectangularBuilding b = (RectangularBuilding)current;
					b.setSizeRoofY(val);
				} else if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSizeZ((int)val);
				}
				break;
			}
		} else if(source == rectPyramidalEditPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setSizeX(val);
				}
				break;
			case 1:
				if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setSizeZ(val);
				}
				break;
			case 2:
				if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setSizeTopX(val);
				}
				break;
			case 3:
				if(current instanceof PyramidalBuilding) {
					PyramidalBuilding b = (PyramidalBuilding)current;
					b.setSizeTopZ(val);
				}
				break;
			}
		} else if(source == multisidedEditPanel) {
			switch(paramIndex) {
			case 0:
				if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSizeX(val);
				}
				break;
			case 1:
				if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSizeZ(val);
				}
				break;
			case 2:
				if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setBuildingSides((int)val);
				}
				break;
			case 3:
				if(current instanceof MultiSidedBuilding) {
					MultiSidedBuilding b = (MultiSidedBuilding)current;
					b.setSmoothing(val != 0);
				}
				break;
			}
		} else {
			log.log(Log.DEBUG, "*** UNKNOWN PARAM CHANGED from " + source);
		}
	}

	/**
	 * Ignores the event when no building is loaded or no entry is selected; otherwise only the
	 * entry's id is passed on. For the gable and face panels that id carries the offset added by
	 * initGableTexturesList, so window texture 5 arrives as 1005.
	 */
	public void textureChanged(Object source, TextureEntry newTexture) {
		if(current == null)
			return;
		if(newTexture == null)
			return;
		int id = newTexture.getId();
		textureChangedSimple(source, id);
	}
	
	/**
	 * Re-enables the bottom, window and top panels on every texture change, then writes the id to
	 * the slot that matches the source panel. The roof and peaked roof panels both set the roof
	 * texture; gable and face textures are set only on a RectangularBuilding.
	 */
	private void textureChangedSimple(Object source, int id) {
		botLayerPanel.setEnabled(true);
		wndLayerPanel.setEnabled(true);
		topLayerPanel.setEnabled(true);
		if(source == botLayerPanel) {
			current.setBottomTexture(id);
		} else if(source == wndLayerPanel) {
			current.setWindowTexture(id);
		} else if(source == topLayerPanel) {
			current.setTopTexture(id);
		} else if(source == roofLayerPanel) {
			current.setRoofTexture(id);
		} else if(source == peakedRoofLayerPanel) {
			current.setRoofTexture(id);
		} else if(source == gableLayerPanel) {
			if(current instanceof RectangularBuilding) {
				RectangularBuilding b = (RectangularBuilding)current;
				b.setGableTexture(id);
			}
		} else if(source == faceLayerPanel) {
			if(current instanceof RectangularBuilding) {
				RectangularBuilding b = (RectangularBuilding)current;
				b.setFaceTexture(id);
			}
		}
	}

	/**
	 * Each click moves the preview by a fixed step: down and up change the tilt by +5 and -5, in
	 * and out change the zoom by +5 and -5, and the pause button toggles the renderer's pause
	 * state. Returns early when there is no renderer.
	 */
	public void actionPerformed(ActionEvent e) {
		// Handle OpenGL preview panel control buttons
		Object src = e.getSource();
		if(renderer == null)
			return;
		
		if(src == previewDownButton)
			renderer.increaseTilt(5);
		else if(src == previewUpButton)
			renderer.increaseTilt(-5);
		else if(src == previewOutButton)
			renderer.increaseZoom(-5);
		else if(src == previewInButton)
			renderer.increaseZoom(5);
		else if(src == previewStopButton)
			renderer.switchPause();
	}
	
	
	/**
	 * Texture catalogues shared with the layer panels and the renderer. initTexturesList fills
	 * them once, with ids starting at 0 and rising by one in insertion order, so in these four
	 * lists an entry's id equals its index.
	 */
	private List<TextureEntry> bottomTextures = new ArrayList<TextureEntry>();
	private List<TextureEntry> windowTextures = new ArrayList<TextureEntry>();
	private List<TextureEntry> topTextures = new ArrayList<TextureEntry>();
	private List<TextureEntry> roofTextures = new ArrayList<TextureEntry>();
	/**
	 * gableTextures is not filled from a table but copied from the top, window and roof entries
	 * with id offsets 0, 1000 and 2000, so its index no longer equals the id: index 152 holds id
	 * 1000.
	 */
	private List<TextureEntry> gableTextures = new ArrayList<TextureEntry>();
		
	/**
	 * Copies every top, window and roof entry into the gable list in that order, giving 152 + 120
	 * + 38 = 310 entries. The offsets keep the ids apart: top ids stay 0 to 151, window ids become
	 * 1000 to 1119 and roof ids 2000 to 2037, so no two sources share an id.
	 */
	private void initGableTexturesList() {
		for(TextureEntry txt: topTextures) {
			gableTextures.add(cloneTexture(txt, 0));
		}
		for(TextureEntry txt: windowTextures) {
			gableTextures.add(cloneTexture(txt, 1000));
		}
		for(TextureEntry txt: roofTextures) {
			gableTextures.add(cloneTexture(txt, 2000));
		}
	}

	/**
	 * Builds a new entry with the id shifted by offset and the same file name, layer, subdivisions
	 * and fallback colour, so the gable list holds its own entry objects; roof entry 4 with offset
	 * 2000, for example, becomes id 2004.
	 */
	private TextureEntry cloneTexture(TextureEntry txt, int offset) {
		TextureEntry nTxt = new TextureEntry(txt.getId() + offset, txt.getTextureFileName(), txt.getLayer(), txt.getSubdivisions());
		nTxt.setFallbackColor(txt.getFallBackColorRed(), txt.getFallBackColorGreen(), txt.getFallBackColorBlue());
		return nTxt;
	}
	
	/**
	 * The four add helpers name their colour arguments blue, green, red but pass them to
	 * addTexture as red, green, blue, whose own parameters are again named blue, green, red; the
	 * two swaps cancel, so setFallbackColor receives the three colour values in the order the
	 * table rows write them.
	 */
	private void addTopTexture(int no, String fileName, int layer, int divisions, int blue, int green, int red) {
		addTexture(topTextures, no, fileName, layer, divisions, red, green, blue);
	}
	
	/**
	 * Appends to bottomTextures with the same argument handling as addTopTexture.
	 */
	private void addBottomTexture(int no, String fileName, int layer, int divisions, int blue, int green, int red) {
		addTexture(bottomTextures, no, fileName, layer, divisions, red, green, blue);
	}

	/**
	 * Appends to windowTextures with the same argument handling as addTopTexture.
	 */
	private void addWindowTexture(int no, String fileName, int layer, int divisions, int blue, int green, int red) {
		addTexture(windowTextures, no, fileName, layer, divisions, red, green, blue);
	}
	
	/**
	 * Appends to roofTextures with the same argument handling as addTopTexture.
	 */
	private void addRoofTexture(int no, String fileName, int layer, int divisions, int blue, int green, int red) {
		addTexture(roofTextures, no, fileName, layer, divisions, red, green, blue);
	}
	
	/**
	 * An empty file name is turned into null, which is how the placeholder rows at the start of
	 * each table are stored: they carry a fallback colour but no file. A null list is skipped
	 * after the entry has been built.
	 */
	private void addTexture(List<TextureEntry> list, int no, String fileName, int layer, int divisions, int blue, int green, int red) {
		if(fileName.equals(""))
			fileName = null;
		TextureEntry txt = new TextureEntry(no, fileName, layer, divisions);
		txt.setFallbackColor(red, green, blue);
		if(list != null)
			list.add(txt);
	}
	
	/**
	 * Fills the four catalogues from fixed tables whose columns are id, file name, layer,
	 * subdivisions and three colour values. Ids rise by one from 0 in every table. The top and
	 * bottom tables list the same files with the same colours, each file twice in a row with two
	 * different layer values, and all file rows there use 4 subdivisions.
	 */
	private void initTexturesList() {
		/************************************************************************
		 * Top textures 
		 ***************************************************************************/

		//  Nr.   Texture File Name                                  Layer Sub.
		addTopTexture(   0, "",                                           0,  0, 255, 255, 255 ); // no & default texture
		// Ids 0 to 7 have no file and come in pairs that share the same colour values.
		addTopTexture(   1, "",                                           0,  0, 255, 255, 255 ); // no & default texture
		addTopTexture(   2, "",                                           0,  0, 0,   0,   255 ); // no & default texture
		addTopTexture(   3, "",                                           0,  0, 0,   0,   255 ); // no & default texture
		addTopTexture(   4, "",                                           0,  0, 0,   255, 0   ); // no & default texture
		addTopTexture(   5, "",                                           0,  0, 0,   255, 0   ); // no & default texture
		addTopTexture(   6, "",                                           0,  0, 255, 0,   0   ); // no & default texture
		addTopTexture(   7, "",                                           0,  0, 255, 0,   0   ); // no & default texture

		// From id 8 on, each file appears twice in a row, with layer 1 on the even id and layer 3
		// on the odd id.
		addTopTexture(   8, "br_apt1_2.dds",                              1,  4, 198, 214, 222 );
		addTopTexture(   9, "br_apt1_2.dds",                              3,  4, 198, 214, 222 );
		addTopTexture(  10, "br_apt3_4.dds",                              1,  4, 90 , 99 , 107 );
		addTopTexture(  11, "br_apt3_4.dds",                              3,  4, 90 , 99 , 107 );
		addTopTexture(  12, "br_apt5_6.dds",                              1,  4, 82 , 107, 120 );
		addTopTexture(  13, "br_apt5_6.dds",                              3,  4, 82 , 107, 120 );
		addTopTexture(  14, "fr_apt1_2.dds",                              1,  4, 84 , 92 , 81  );
		addTopTexture(  15, "fr_apt1_2.dds",                              3,  4, 84 , 92 , 81  );
		addTopTexture(  16, "fr_apt3_4.dds",                              1,  4, 99 , 116, 123 );
		addTopTexture(  17, "fr_apt3_4.dds",                              3,  4, 99 , 116, 123 ); 
		addTopTexture(  18, "gr_apt1_2.dds",                              1,  4, 51 , 90 , 131 );
		addTopTexture(  19, "gr_apt1_2.dds",                              3,  4, 51 , 90 , 131 );
		addTopTexture(  20, "gr_apt3_4.dds",                              1,  4, 123, 137, 140 );
		addTopTexture(  21, "gr_apt3_4.dds",                              3,  4, 123, 137, 140 );
		addTopTexture(  22, "gr_apt5_6.dds",                              1,  4, 123, 139, 150 );
		addTopTexture(  23, "gr_apt5_6.dds",                              3,  4, 123, 139, 150 );
		addTopTexture(  24, "ap_tb1_2.dds",                               1,  4, 65 , 82 , 99  );
		addTopTexture(  25, "ap_tb1_2.dds",                               3,  4, 65 , 82 , 99  );
		addTopTexture(  26, "ap_tb3_4.dds",                               1,  4, 139, 151, 171 );
		addTopTexture(  27, "ap_tb3_4.dds",                               3,  4, 139, 151, 171 );
		addTopTexture(  28, "ap_tb5_6.dds",                               1,  4, 212, 206, 204 );
		addTopTexture(  29, "ap_tb5_6.dds",                               3,  4, 212, 206, 204 );
		addTopTexture(  30, "gv_tb1_2.dds",                               1,  4, 123, 173, 181 );
		addTopTexture(  31, "gv_tb1_2.dds",                               3,  4, 123, 173, 181 );
		addTopTexture(  32, "gv_tb3_4.dds",                               1,  4, 110, 115, 131 );
		addTopTexture(  33, "gv_tb3_4.dds",                               3,  4, 110, 115, 131 );
		addTopTexture(  34, "wh_tb1_2.dds",                               1,  4, 54 , 53 , 99  );
		addTopTexture(  35, "wh_tb1_2.dds",                               3,  4, 54 , 53 , 99  );
		addTopTexture(  36, "wh_tb3_4.dds",                               1,  4, 73 , 76 , 78  );
		addTopTexture(  37, "wh_tb3_4.dds",                               3,  4, 73 , 76 , 78  );
		addTopTexture(  38, "sky_tb_black1_2.dds",                        1,  4, 76 , 80 , 80  );
		addTopTexture(  39, "sky_tb_black1_2.dds",                        3,  4, 76 , 80 , 80  );
		addTopTexture(  40, "sky_tb_black3_4.dds",                        1,  4, 66 , 65 , 65  );
		addTopTexture(  41, "sky_tb_black3_4.dds",                        3,  4, 66 , 65 , 65  );
		addTopTexture(  42, "sky_tb_blue1_2.dds",                         1,  4, 82 , 82 , 99  );
		addTopTexture(  43, "sky_tb_blue1_2.dds",                         3,  4, 82 , 82 , 99  );
		addTopTexture(  44, "sky_tb_blue3_4.dds",                         1,  4, 83 , 73 , 69  );
		addTopTexture(  45, "sky_tb_blue3_4.dds",                         3,  4, 83 , 73 , 69  );
		addTopTexture(  46, "sky_tb_dkgray1_2.dds",                       1,  4, 56 , 54 , 54  );
		addTopTexture(  47, "sky_tb_dkgray1_2.dds",                       3,  4, 56 , 54 , 54  );
		addTopTexture(  48, "sky_tb_dkgray3_4.dds",                       1,  4, 99 , 99 , 100 );
		addTopTexture(  49, "sky_tb_dkgray3_4.dds",                       3,  4, 99 , 99 , 100 );
		addTopTexture(  50, "sky_tb_ltgray1_2.dds",                       1,  4, 145, 146, 147 );
		addTopTexture(  51, "sky_tb_ltgray1_2.dds",                       3,  4, 145, 146, 147 );
		addTopTexture(  52, "sky_tb_ltgray3_4.dds",                       1,  4, 124, 123, 125 );
		addTopTexture(  53, "sky_tb_ltgray3_4.dds",                       3,  4, 124, 123, 125 );
		addTopTexture(  54, "sky_tb_midgray1_2.dds",                      1,  4, 98 , 104, 105 );
		addTopTexture(  55, "sky_tb_midgray1_2.dds",                      3,  4, 98 , 104, 105 );
		addTopTexture(  56, "sky_tb_midgray3_4.dds",                      1,  4, 131, 133, 133 );
		addTopTexture(  57, "sky_tb_midgray3_4.dds",                      3,  4, 131, 133, 133 );
		addTopTexture(  58, "sky_tb_red1_2.dds",                          1,  4, 87 , 93 , 110 );
		addTopTexture(  59, "sky_tb_red1_2.dds",                          3,  4, 87 , 93 , 110 );
		addTopTexture(  60, "sky_tb_red3_4.dds",                          1,  4, 70 , 77 , 85  );
		addTopTexture(  61, "sky_tb_red3_4.dds",                          3,  4, 70 , 77 , 85  );
		addTopTexture(  62, "sky_tb_tan1_2.dds",                          1,  4, 176, 184, 193 );
		addTopTexture(  63, "sky_tb_tan1_2.dds",                          3,  4, 176, 184, 193 );
		addTopTexture(  64, "sky_tb_tan3_4.dds",                          1,  4, 100, 108, 110 );
		addTopTexture(  65, "sky_tb_tan3_4.dds",                          3,  4, 100, 108, 110 );
		addTopTexture(  66, "sky_tb_white1_2.dds",                        1,  4, 207, 207, 211 );
		addTopTexture(  67, "sky_tb_white1_2.dds",                        3,  4, 207, 207, 211 );
		addTopTexture(  68, "sky_tb_white3_4.dds",                        1,  4, 130, 131, 132 );
		addTopTexture(  69, "sky_tb_white3_4.dds",                        3,  4, 130, 131, 132 );
		addTopTexture(  70, "air_tb1_2.dds",                              1,  4, 109, 119, 125 );
		addTopTexture(  71, "air_tb1_2.dds",                              3,  4, 109, 119, 125 );
		addTopTexture(  72, "air_tb3_4.dds",                              1,  4, 91 , 93 , 108 );
		addTopTexture(  73, "air_tb3_4.dds",                              3,  4, 91 , 93 , 108 );
		addTopTexture(  74, "air_tb5_6.dds",                              1,  4, 108, 117, 120 );
		addTopTexture(  75, "air_tb5_6.dds",                              3,  4, 108, 117, 120 );
		addTopTexture(  76, "air_tb7_8.dds",                              1,  4, 209, 205, 206 );
		addTopTexture(  77, "air_tb7_8.dds",                              3,  4, 209, 205, 206 );
		addTopTexture(  78, "air_tb9_10.dds",                             1,  4, 149, 156, 156 );
		addTopTexture(  79, "air_tb9_10.dds",                             3,  4, 149, 156, 156 );
		addTopTexture(  80, "ba_tb1_2.dds",                               1,  4, 92 , 121, 155 );
		addTopTexture(  81, "ba_tb1_2.dds",                               3,  4, 92 , 121, 155 );
		addTopTexture(  82, "ba_tb3_4.dds",                               1,  4, 64 , 82 , 121 );
		addTopTexture(  83, "ba_tb3_4.dds",                               3,  4, 64 , 82 , 121 );
		addTopTexture(  84, "sky_tb_tan5_6.dds",                          1,  4, 100, 108, 110 );
		addTopTexture(  85, "sky_tb_tan5_6.dds",                          3,  4, 100, 108, 110 );

		// Ids 86 to 121 cycle through the small, medium and large airport files, each pair with
		// its own colour, so each of these files appears with six different colour triples.
		addTopTexture(  86, "smallairport.dds",                           1,  4, 210, 209, 206 );
		addTopTexture(  87, "smallairport.dds",                           3,  4, 210, 209, 206 ); 
		addTopTexture(  88, "mediumairport.dds",                          1,  4, 175, 170, 163 );
		addTopTexture(  89, "mediumairport.dds",                          3,  4, 175, 170, 163 ); 
		addTopTexture(  90, "largeairport.dds",                           1,  4, 190, 174, 149 );
		addTopTexture(  91, "largeairport.dds",                           3,  4, 190, 174, 149 ); 
		addTopTexture(  92, "smallairport.dds",                           1,  4, 217, 215, 200 );
		addTopTexture(  93, "smallairport.dds",                           3,  4, 217, 215, 200 ); 
		addTopTexture(  94, "mediumairport.dds",                          1,  4, 179, 176, 154 );
		addTopTexture(  95, "mediumairport.dds",                          3,  4, 179, 176, 154 ); 
		addTopTexture(  96, "largeairport.dds",                           1,  4, 184, 198, 206 );
		addTopTexture(  97, "largeairport.dds",                           3,  4, 184, 198, 206 ); 
		addTopTexture(  98, "smallairport.dds",                           1,  4, 234, 229, 215 );
		addTopTexture(  99, "smallairport.dds",                           3,  4, 234, 229, 215 ); 
		addTopTexture( 100, "mediumairport.dds",                          1,  4, 195, 198, 202 );
		addTopTexture( 101, "mediumairport.dds",                          3,  4, 195, 198, 202 ); 
		addTopTexture( 102, "largeairport.dds",                           1,  4, 232, 228, 211 );
		addTopTexture( 103, "largeairport.dds",                           3,  4, 232, 228, 211 ); 
		addTopTexture( 104, "smallairport.dds",                           1,  4, 156, 115, 102 );
		addTopTexture( 105, "smallairport.dds",                           3,  4, 156, 115, 102 ); 
		addTopTexture( 106, "mediumairport.dds",                          1,  4, 120, 125, 126 );
		addTopTexture( 107, "mediumairport.dds",                          3,  4, 120, 125, 126 ); 
		addTopTexture( 108, "largeairport.dds",                           1,  4, 91 , 92 , 86  );
		addTopTexture( 109, "largeairport.dds",                           3,  4, 91 , 92 , 86  ); 
		addTopTexture( 110, "smallairport.dds",                           1,  4, 212, 211, 199 );
		addTopTexture( 111, "smallairport.dds",                           3,  4, 212, 211, 199 ); 
		addTopTexture( 112, "mediumairport.dds",                          1,  4, 183, 159, 141 );
		addTopTexture( 113, "mediumairport.dds",                          3,  4, 183, 159, 141 ); 
		addTopTexture( 114, "largeairport.dds",                           1,  4, 171, 176, 167 );
		addTopTexture( 115, "largeairport.dds",                           3,  4, 171, 176, 167 ); 
		addTopTexture( 116, "smallairport.dds",                           1,  4, 202, 199, 187 );
		addTopTexture( 117, "smallairport.dds",                           3,  4, 202, 199, 187 ); 
		addTopTexture( 118, "mediumairport.dds",                          1,  4, 145, 160, 163 );
		addTopTexture( 119, "mediumairport.dds",                          3,  4, 145, 160, 163 ); 
		addTopTexture( 120, "largeairport.dds",                           1,  4, 89 , 118, 134 );
		addTopTexture( 121, "largeairport.dds",                           3,  4, 89 , 118, 134 ); 

		// Ids 122 to 151 repeat the colour sequence of ids 86 to 121 on the hangar files: 122 uses
		// the colours of 86, 124 those of 88, and so on up to 150 and 120.
		addTopTexture( 122, "airporthangars_small.dds",                   1,  4, 210, 209, 206 );
		addTopTexture( 123, "airporthangars_small.dds",                   3,  4, 210, 209, 206 ); 
		addTopTexture( 124, "airporthangars_medium.dds",                  1,  4, 175, 170, 163 );
		addTopTexture( 125, "airporthangars_medium.dds",                  3,  4, 175, 170, 163 ); 
		addTopTexture( 126, "airporthangars_large.dds",                   1,  4, 190, 174, 149 );
		addTopTexture( 127, "airporthangars_large.dds",                   3,  4, 190, 174, 149 ); 
		addTopTexture( 128, "airporthangars_small.dds",                   1,  4, 217, 215, 200 );
		addTopTexture( 129, "airporthangars_small.dds",                   3,  4, 217, 215, 200 ); 
		addTopTexture( 130, "airporthangars_medium.dds",                  1,  4, 179, 176, 154 );
		addTopTexture( 131, "airporthangars_medium.dds",                  3,  4, 179, 176, 154 ); 
		addTopTexture( 132, "airporthangars_large.dds",                   1,  4, 184, 198, 206 );
		addTopTexture( 133, "airporthangars_large.dds",                   3,  4, 184, 198, 206 ); 
		addTopTexture( 134, "airporthangars_small.dds",                   1,  4, 234, 229, 215 );
		addTopTexture( 135, "airporthangars_small.dds",                   3,  4, 234, 229, 215 ); 
		addTopTexture( 136, "airporthangars_medium.dds",                  1,  4, 195, 198, 202 );
		addTopTexture( 137, "airporthangars_medium.dds",                  3,  4, 195, 198, 202 ); 
		addTopTexture( 138, "airporthangars_large.dds",                   1,  4, 232, 228, 211 );
		addTopTexture( 139, "airporthangars_large.dds",                   3,  4, 232, 228, 211 ); 
		addTopTexture( 140, "airporthangars_small.dds",                   1,  4, 212, 211, 199 );
		addTopTexture( 141, "airporthangars_small.dds",                   3,  4, 212, 211, 199 ); 
		addTopTexture( 142, "airporthangars_medium.dds",                  1,  4, 183, 159, 141 );
		addTopTexture( 143, "airporthangars_medium.dds",                  3,  4, 183, 159, 141 ); 
		addTopTexture( 144, "airporthangars_large.dds",                   1,  4, 171, 176, 167 );
		addTopTexture( 145, "airporthangars_large.dds",                   3,  4, 171, 176, 167 ); 
		addTopTexture( 146, "airporthangars_small.dds",                   1,  4, 202, 199, 187 );
		addTopTexture( 147, "airporthangars_small.dds",                   3,  4, 202, 199, 187 ); 
		addTopTexture( 148, "airporthangars_medium.dds",                  1,  4, 145, 160, 163 );
		addTopTexture( 149, "airporthangars_medium.dds",                  3,  4, 145, 160, 163 ); 
		addTopTexture( 150, "airporthangars_large.dds",                   1,  4, 89 , 118, 134 );
		addTopTexture( 151, "airporthangars_large.dds",                   3,  4, 89 , 118, 134 ); 
		
		/****************************************************************************
		 * Bottom textures 
		 ***************************************************************************/

		//  Nr.   Texture File Name                                  Layer Sub.
		addBottomTexture(   0, "",                                           0,  0, 255, 255, 255 ); // no & default texture
		// Bottom ids match the top ids one for one; the layer column is the only thing that
		// differs between the two tables.
		addBottomTexture(   1, "",                                           0,  0, 255, 255, 255 ); // no & default texture
		addBottomTexture(   2, "",                                           0,  0, 0,   0,   255 ); // no & default texture
		addBottomTexture(   3, "",                                           0,  0, 0,   0,   255 ); // no & default texture
		addBottomTexture(   4, "",                                           0,  0, 0,   255, 0   ); // no & default texture
		addBottomTexture(   5, "",                                           0,  0, 0,   255, 0   ); // no & default texture
		addBottomTexture(   6, "",                                           0,  0, 255, 0,   0   ); // no & default texture
		addBottomTexture(   7, "",                                           0,  0, 255, 0,   0   ); // no & default texture

		// Even ids use layer 0 and odd ids layer 2; file, subdivisions and colour equal those of
		// the top entry with the same id.
		addBottomTexture(   8, "br_apt1_2.dds",                              0,  4, 198, 214, 222 );
		addBottomTexture(   9, "br_apt1_2.dds",                              2,  4, 198, 214, 222 );
		addBottomTexture(  10, "br_apt3_4.dds",                              0,  4, 90 , 99 , 107 );
		addBottomTexture(  11, "br_apt3_4.dds",                              2,  4, 90 , 99 , 107 );
		addBottomTexture(  12, "br_apt5_6.dds",                              0,  4, 82 , 107, 120 );
		addBottomTexture(  13, "br_apt5_6.dds",                              2,  4, 82 , 107, 120 );
		addBottomTexture(  14, "fr_apt1_2.dds",                              0,  4, 84 , 92 , 81  );
		addBottomTexture(  15, "fr_apt1_2.dds",                              2,  4, 84 , 92 , 81  );
		addBottomTexture(  16, "fr_apt3_4.dds",                              0,  4, 99 , 116, 123 );
		addBottomTexture(  17, "fr_apt3_4.dds",                              2,  4, 99 , 116, 123 );
		addBottomTexture(  18, "gr_apt1_2.dds",                              0,  4, 51 , 90 , 131 );
		addBottomTexture(  19, "gr_apt1_2.dds",                              2,  4, 51 , 90 , 131 );
		addBottomTexture(  20, "gr_apt3_4.dds",                              0,  4, 123, 137, 140 );
		addBottomTexture(  21, "gr_apt3_4.dds",                              2,  4, 123, 137, 140 );
		addBottomTexture(  22, "gr_apt5_6.dds",                              0,  4, 123, 139, 150 );
		addBottomTexture(  23, "gr_apt5_6.dds",                              2,  4, 123, 139, 150 );
		addBottomTexture(  24, "ap_tb1_2.dds",                               0,  4, 65 , 82 , 99  );
		addBottomTexture(  25, "ap_tb1_2.dds",                               2,  4, 65 , 82 , 99  );
		addBottomTexture(  26, "ap_tb3_4.dds",                               0,  4, 139, 151, 171 );
		addBottomTexture(  27, "ap_tb3_4.dds",                               2,  4, 139, 151, 171 );
		addBottomTexture(  28, "ap_tb5_6.dds",                               0,  4, 212, 206, 204 );
		addBottomTexture(  29, "ap_tb5_6.dds",                               2,  4, 212, 206, 204 );
		addBottomTexture(  30, "gv_tb1_2.dds",                               0,  4, 123, 173, 181 );
		addBottomTexture(  31, "gv_tb1_2.dds",                               2,  4, 123, 173, 181 );
		addBottomTexture(  32, "gv_tb3_4.dds",                               0,  4, 110, 115, 131 );
		addBottomTexture(  33, "gv_tb3_4.dds",                               2,  4, 110, 115, 131 );
		addBottomTexture(  34, "wh_tb1_2.dds",                               0,  4, 54 , 53 , 99  );
		addBottomTexture(  35, "wh_tb1_2.dds",                               2,  4, 54 , 53 , 99  );
		addBottomTexture(  36, "wh_tb3_4.dds",                               0,  4, 73 , 76 , 78  );
		addBottomTexture(  37, "wh_tb3_4.dds",                               2,  4, 73 , 76 , 78  );
		addBottomTexture(  38, "sky_tb_black1_2.dds",                        0,  4, 76 , 80 , 80  );
		addBottomTexture(  39, "sky_tb_black1_2.dds",                        2,  4, 76 , 80 , 80  );
		addBottomTexture(  40, "sky_tb_black3_4.dds",                        0,  4, 66 , 65 , 65  );
		addBottomTexture(  41, "sky_tb_black3_4.dds",                        2,  4, 66 , 65 , 65  );
		addBottomTexture(  42, "sky_tb_blue1_2.dds",                         0,  4, 82 , 82 , 99  );
		addBottomTexture(  43, "sky_tb_blue1_2.dds",                         2,  4, 82 , 82 , 99  );
		addBottomTexture(  44, "sky_tb_blue3_4.dds",                         0,  4, 83 , 73 , 69  );
		addBottomTexture(  45, "sky_tb_blue3_4.dds",                         2,  4, 83 , 73 , 69  );
		addBottomTexture(  46, "sky_tb_dkgray1_2.dds",                       0,  4, 56 , 54 , 54  );
		addBottomTexture(  47, "sky_tb_dkgray1_2.dds",                       2,  4, 56 , 54 , 54  );
		addBottomTexture(  48, "sky_tb_dkgray3_4.dds",                       0,  4, 99 , 99 , 100 );
		addBottomTexture(  49, "sky_tb_dkgray3_4.dds",                       2,  4, 99 , 99 , 100 );
		addBottomTexture(  50, "sky_tb_ltgray1_2.dds",                       0,  4, 145, 146, 147 );
		addBottomTexture(  51, "sky_tb_ltgray1_2.dds",                       2,  4, 145, 146, 147 );
		addBottomTexture(  52, "sky_tb_ltgray3_4.dds",                       0,  4, 124, 123, 125 );
		addBottomTexture(  53, "sky_tb_ltgray3_4.dds",                       2,  4, 124, 123, 125 );
		addBottomTexture(  54, "sky_tb_midgray1_2.dds",                      0,  4, 98 , 104, 105 );
		addBottomTexture(  55, "sky_tb_midgray1_2.dds",                      2,  4, 98 , 104, 105 );
		addBottomTexture(  56, "sky_tb_midgray3_4.dds",                      0,  4, 131, 133, 133 );
		addBottomTexture(  57, "sky_tb_midgray3_4.dds",                      2,  4, 131, 133, 133 );
		addBottomTexture(  58, "sky_tb_red1_2.dds",                          0,  4, 87 , 93 , 110 );
		addBottomTexture(  59, "sky_tb_red1_2.dds",                          2,  4, 87 , 93 , 110 );
		addBottomTexture(  60, "sky_tb_red3_4.dds",                          0,  4, 70 , 77 , 85  );
		addBottomTexture(  61, "sky_tb_red3_4.dds",                          2,  4, 70 , 77 , 85  );
		addBottomTexture(  62, "sky_tb_tan1_2.dds",                          0,  4, 176, 184, 193 );
		addBottomTexture(  63, "sky_tb_tan1_2.dds",                          2,  4, 176, 184, 193 );
		addBottomTexture(  64, "sky_tb_tan3_4.dds",                          0,  4, 100, 108, 110 );
		addBottomTexture(  65, "sky_tb_tan3_4.dds",                          2,  4, 100, 108, 110 );
		addBottomTexture(  66, "sky_tb_white1_2.dds",                        0,  4, 207, 207, 211 );
		addBottomTexture(  67, "sky_tb_white1_2.dds",                        2,  4, 207, 207, 211 );
		addBottomTexture(  68, "sky_tb_white3_4.dds",                        0,  4, 130, 131, 132 );
		addBottomTexture(  69, "sky_tb_white3_4.dds",                        2,  4, 130, 131, 132 );
		addBottomTexture(  70, "air_tb1_2.dds",                              0,  4, 109, 119, 125 );
		addBottomTexture(  71, "air_tb1_2.dds",                              2,  4, 109, 119, 125 );
		addBottomTexture(  72, "air_tb3_4.dds",                              0,  4, 91 , 93 , 108 );
		addBottomTexture(  73, "air_tb3_4.dds",                              2,  4, 91 , 93 , 108 );
		addBottomTexture(  74, "air_tb5_6.dds",                              0,  4, 108, 117, 120 );
		addBottomTexture(  75, "air_tb5_6.dds",                              2,  4, 108, 117, 120 );
		addBottomTexture(  76, "air_tb7_8.dds",                              0,  4, 209, 205, 206 );
		addBottomTexture(  77, "air_tb7_8.dds",                              2,  4, 209, 205, 206 );
		addBottomTexture(  78, "air_tb9_10.dds",                             0,  4, 149, 156, 156 );
		addBottomTexture(  79, "air_tb9_10.dds",                             2,  4, 149, 156, 156 );
		addBottomTexture(  80, "ba_tb1_2.dds",                               0,  4, 92 , 121, 155 );
		addBottomTexture(  81, "ba_tb1_2.dds",                               2,  4, 92 , 121, 155 );
		addBottomTexture(  82, "ba_tb3_4.dds",                               0,  4, 64 , 82 , 121 );
		addBottomTexture(  83, "ba_tb3_4.dds",                               2,  4, 64 , 82 , 121 );
		addBottomTexture(  84, "sky_tb_tan5_6.dds",                          0,  4, 100, 108, 110 );
		addBottomTexture(  85, "sky_tb_tan5_6.dds",                          2,  4, 100, 108, 110 );

		// The airport rows here keep the top table's file and colour cycle with the bottom layer
		// values.
		addBottomTexture(  86, "smallairport.dds",                           0,  4, 210, 209, 206 );
		addBottomTexture(  87, "smallairport.dds",                           2,  4, 210, 209, 206 );
		addBottomTexture(  88, "mediumairport.dds",                          0,  4, 175, 170, 163 );
		addBottomTexture(  89, "mediumairport.dds",                          2,  4, 175, 170, 163 );
		addBottomTexture(  90, "largeairport.dds",                           0,  4, 190, 174, 149 );
		addBottomTexture(  91, "largeairport.dds",                           2,  4, 190, 174, 149 );
		addBottomTexture(  92, "smallairport.dds",                           0,  4, 217, 215, 200 );
		addBottomTexture(  93, "smallairport.dds",                           2,  4, 217, 215, 200 );
		addBottomTexture(  94, "mediumairport.dds",                          0,  4, 179, 176, 154 );
		addBottomTexture(  95, "mediumairport.dds",                          2,  4, 179, 176, 154 );
		addBottomTexture(  96, "largeairport.dds",                           0,  4, 184, 198, 206 );
		addBottomTexture(  97, "largeairport.dds",                           2,  4, 184, 198, 206 );
		addBottomTexture(  98, "smallairport.dds",                           0,  4, 234, 229, 215 );
		addBottomTexture(  99, "smallairport.dds",                           2,  4, 234, 229, 215 );
		addBottomTexture( 100, "mediumairport.dds",                          0,  4, 195, 198, 202 );
		addBottomTexture( 101, "mediumairport.dds",                          2,  4, 195, 198, 202 );
		addBottomTexture( 102, "largeairport.dds",                           0,  4, 232, 228, 211 );
		addBottomTexture( 103, "largeairport.dds",                           2,  4, 232, 228, 211 );
		addBottomTexture( 104, "smallairport.dds",                           0,  4, 156, 115, 102 );
		addBottomTexture( 105, "smallairport.dds",                           2,  4, 156, 115, 102 );
		addBottomTexture( 106, "mediumairport.dds",                          0,  4, 120, 125, 126 );
		addBottomTexture( 107, "mediumairport.dds",                          2,  4, 120, 125, 126 );
		addBottomTexture( 108, "largeairport.dds",                           0,  4, 91 , 92 , 86  );
		addBottomTexture( 109, "largeairport.dds",                           2,  4, 91 , 92 , 86  );
		addBottomTexture( 110, "smallairport.dds",                           0,  4, 212, 211, 199 );
		addBottomTexture( 111, "smallairport.dds",                           2,  4, 212, 211, 199 );
		addBottomTexture( 112, "mediumairport.dds",                          0,  4, 183, 159, 141 );
		addBottomTexture( 113, "mediumairport.dds",                          2,  4, 183, 159, 141 );
		addBottomTexture( 114, "largeairport.dds",                           0,  4, 171, 176, 167 );
		addBottomTexture( 115, "largeairport.dds",                           2,  4, 171, 176, 167 );
		addBottomTexture( 116, "smallairport.dds",                           0,  4, 202, 199, 187 );
		addBottomTexture( 117, "smallairport.dds",                           2,  4, 202, 199, 187 );
		addBottomTexture( 118, "mediumairport.dds",                          0,  4, 145, 160, 163 );
		addBottomTexture( 119, "mediumairport.dds",                          2,  4, 145, 160, 163 );
		addBottomTexture( 120, "largeairport.dds",                           0,  4, 89 , 118, 134 );
		addBottomTexture( 121, "largeairport.dds",                           2,  4, 89 , 118, 134 );

		// The hangar rows reuse the same colour cycle as the airport rows, as in the top table.
		addBottomTexture( 122, "airporthangars_small.dds",                   0,  4, 210, 209, 206 );
		addBottomTexture( 123, "airporthangars_small.dds",                   2,  4, 210, 209, 206 );
		addBottomTexture( 124, "airporthangars_medium.dds",                  0,  4, 175, 170, 163 );
		addBottomTexture( 125, "airporthangars_medium.dds",                  2,  4, 175, 170, 163 );
		addBottomTexture( 126, "airporthangars_large.dds",                   0,  4, 190, 174, 149 );
		addBottomTexture( 127, "airporthangars_large.dds",                   2,  4, 190, 174, 149 );
		addBottomTexture( 128, "airporthangars_small.dds",                   0,  4, 217, 215, 200 );
		addBottomTexture( 129, "airporthangars_small.dds",                   2,  4, 217, 215, 200 );
		addBottomTexture( 130, "airporthangars_medium.dds",                  0,  4, 179, 176, 154 );
		addBottomTexture( 131, "airporthangars_medium.dds",                  2,  4, 179, 176, 154 );
		addBottomTexture( 132, "airporthangars_large.dds",                   0,  4, 184, 198, 206 );
		addBottomTexture( 133, "airporthangars_large.dds",                   2,  4, 184, 198, 206 );
		addBottomTexture( 134, "airporthangars_small.dds",                   0,  4, 234, 229, 215 );
		addBottomTexture( 135, "airporthangars_small.dds",                   2,  4, 234, 229, 215 );
		addBottomTexture( 136, "airporthangars_medium.dds",                  0,  4, 195, 198, 202 );
		addBottomTexture( 137, "airporthangars_medium.dds",                  2,  4, 195, 198, 202 );
		addBottomTexture( 138, "airporthangars_large.dds",                   0,  4, 232, 228, 211 );
		addBottomTexture( 139, "airporthangars_large.dds",                   2,  4, 232, 228, 211 );
		addBottomTexture( 140, "airporthangars_small.dds",                   0,  4, 212, 211, 199 );
		addBottomTexture( 141, "airporthangars_small.dds",                   2,  4, 212, 211, 199 );
		addBottomTexture( 142, "airporthangars_medium.dds",                  0,  4, 183, 159, 141 );
		addBottomTexture( 143, "airporthangars_medium.dds",                  2,  4, 183, 159, 141 );
		addBottomTexture( 144, "airporthangars_large.dds",                   0,  4, 171, 176, 167 );
		addBottomTexture( 145, "airporthangars_large.dds",                   2,  4, 171, 176, 167 );
		addBottomTexture( 146, "airporthangars_small.dds",                   0,  4, 202, 199, 187 );
		addBottomTexture( 147, "airporthangars_small.dds",                   2,  4, 202, 199, 187 );
		addBottomTexture( 148, "airporthangars_medium.dds",                  0,  4, 145, 160, 163 );
		addBottomTexture( 149, "airporthangars_medium.dds",                  2,  4, 145, 160, 163 );
		addBottomTexture( 150, "airporthangars_large.dds",                   0,  4, 89 , 118, 134 );
		addBottomTexture( 151, "airporthangars_large.dds",                   2,  4, 89 , 118, 134 );
		
		/****************************************************************************
		 * Windows 
		 ***************************************************************************/

		//  Nr.   Texture File Name                                  Layer Sub.
		addWindowTexture(   0, "",                                           0,  0,   255, 255, 255 ); // no & default texture
		// The window table has four file-less entries with one colour each, unlike the paired
		// placeholders of the top and bottom tables.
		addWindowTexture(   1, "",                                           0,  0,   0,   0,   255 ); // no & default texture
		addWindowTexture(   2, "",                                           0,  0,   0,   255, 0   ); // no & default texture
		addWindowTexture(   3, "",                                           0,  0,   255, 0,   0   ); // no & default texture

		// Ids 4 to 84 use one file each, all at layer 0 with 1 subdivision.
		addWindowTexture(   4, "br_apt1w.dds",                               0,  1,   148, 173, 181 );
		addWindowTexture(   5, "br_apt2w.dds",                               0,  1,   198, 214, 214 );
		addWindowTexture(   6, "br_apt3w.dds",                               0,  1,   66 , 74 , 82  );
		addWindowTexture(   7, "br_apt4w.dds",                               0,  1,   156, 173, 173 );
		addWindowTexture(   8, "br_apt5w.dds",                               0,  1,   129, 150, 148 );
		addWindowTexture(   9, "br_apt6w.dds",                               0,  1,   48 , 101, 148 );
		addWindowTexture(  10, "fr_apt1w.dds",                               0,  1,   49 , 74 , 82  );
		addWindowTexture(  11, "fr_apt2w.dds",                               0,  1,   129, 149, 137 );
		addWindowTexture(  12, "fr_apt3w.dds",                               0,  1,   123, 140, 148 );
		addWindowTexture(  13, "fr_apt4w.dds",                               0,  1,   115, 140, 148 );
		addWindowTexture(  14, "gr_apt1w.dds",                               0,  1,   82 , 123, 148 );
		addWindowTexture(  15, "gr_apt2w.dds",                               0,  1,   57 , 90 , 148 );
		addWindowTexture(  16, "gr_apt3w.dds",                               0,  1,   57 , 57 , 66  );
		addWindowTexture(  17, "gr_apt4w.dds",                               0,  1,   115, 132, 140 );
		addWindowTexture(  18, "gr_apt5w.dds",                               0,  1,   49 , 57 , 57  );
		addWindowTexture(  19, "gr_apt6w.dds",                               0,  1,   82 , 123, 140 );
		addWindowTexture(  20, "ap_w1.dds",                                  0,  1,   96 , 124, 160 );
		addWindowTexture(  21, "ap_w2.dds",                                  0,  1,   60 , 59 , 64  );
		addWindowTexture(  22, "ap_w3.dds",                                  0,  1,   92 , 104, 96  );
		addWindowTexture(  23, "ap_w4.dds",                                  0,  1,   44 , 66 , 89  );
		addWindowTexture(  24, "ap_w5.dds",                                  0,  1,   72 , 93 , 126 );
		addWindowTexture(  25, "ap_w6.dds",                                  0,  1,   71 , 83 , 120 );
		addWindowTexture(  26, "gv_w1.dds",                                  0,  1,   151, 183, 197 );
		addWindowTexture(  27, "gv_w2.dds",                                  0,  1,   141, 196, 213 );
		addWindowTexture(  28, "gv_w3.dds",                                  0,  1,   45 , 86 , 164 );
		addWindowTexture(  29, "wh_w1.dds",                                  0,  1,   57 , 74 , 115 );
		addWindowTexture(  30, "wh_w2.dds",                                  0,  1,   85 , 103, 151 );
		addWindowTexture(  31, "wh_w3.dds",                                  0,  1,   152, 196, 224 );
		addWindowTexture(  32, "wh_w4.dds",                                  0,  1,   175, 170, 181 );
		addWindowTexture(  33, "wh_w5.dds",                                  0,  1,   92 , 121, 155 );
		addWindowTexture(  34, "wh_w6.dds",                                  0,  1,   199, 201, 203 );
		addWindowTexture(  35, "sky_w_black1.dds",                           0,  1,   52 , 54 , 49  );
		addWindowTexture(  36, "sky_w_black2.dds",                           0,  1,   46 , 48 , 47  );
		addWindowTexture(  37, "sky_w_black3.dds",                           0,  1,   50 , 48 , 50  );
		addWindowTexture(  38, "sky_w_blue1.dds",                            0,  1,   109, 94 , 85  );
		addWindowTexture(  39, "sky_w_blue2.dds",                            0,  1,   152, 139, 131 );
		addWindowTexture(  40, "sky_w_blue3.dds",                            0,  1,   131, 114, 106 );
		addWindowTexture(  41, "sky_w_dkgray1.dds",                          0,  1,   54 , 56 , 58  );
		addWindowTexture(  42, "sky_w_dkgray2.dds",                          0,  1,   90 , 83 , 84  );
		addWindowTexture(  43, "sky_w_dkgray3.dds",                          0,  1,   70 , 71 , 72  );
		addWindowTexture(  44, "sky_w_ltgray1.dds",                          0,  1,   168, 167, 167 );
		addWindowTexture(  45, "sky_w_ltgray2.dds",                          0,  1,   103, 106, 105 );
		addWindowTexture(  46, "sky_w_ltgray3.dds",                          0,  1,   180, 180, 179 );
		addWindowTexture(  47, "sky_w_ltgray4.dds",                          0,  1,   191, 190, 190 );
		addWindowTexture(  48, "sky_w_midgray1.dds",                         0,  1,   138, 141, 141 );
		addWindowTexture(  49, "sky_w_midgray2.dds",                         0,  1,   112, 112, 112 );
		addWindowTexture(  50, "sky_w_midgray3.dds",                         0,  1,   109, 113, 113 );
		addWindowTexture(  51, "sky_w_red1.dds",                             0,  1,   88 , 89 , 97  );
		addWindowTexture(  52, "sky_w_red2.dds",                             0,  1,   93 , 103, 125 );
		addWindowTexture(  53, "sky_w_red3.dds",                             0,  1,   48 , 56 , 62  );
		addWindowTexture(  54, "sky_w_tan1.dds",                             0,  1,   135, 149, 151 );
		addWindowTexture(  55, "sky_w_tan2.dds",                             0,  1,   163, 167, 167 );
		addWindowTexture(  56, "sky_w_tan3.dds",                             0,  1,   111, 125, 132 );
		addWindowTexture(  57, "sky_w_white1.dds",                           0,  1,   201, 207, 207 );
		addWindowTexture(  58, "sky_w_white2.dds",                           0,  1,   132, 133, 130 );
		addWindowTexture(  59, "sky_w_white3.dds",                           0,  1,   142, 141, 137 );
		addWindowTexture(  60, "air_w1.dds",                                 0,  1,   150, 166, 164 );
		addWindowTexture(  61, "air_w2.dds",                                 0,  1,   178, 191, 209 );
		addWindowTexture(  62, "air_w3.dds",                                 0,  1,   155, 147, 164 );
		addWindowTexture(  63, "air_w4.dds",                                 0,  1,   100, 111, 156 );
		addWindowTexture(  64, "air_w5.dds",                                 0,  1,   79 , 90 , 106 );
		addWindowTexture(  65, "air_w6.dds",                                 0,  1,   117, 125, 133 );
		addWindowTexture(  66, "air_w7.dds",                                 0,  1,   61 , 57 , 113 );
		addWindowTexture(  67, "air_w8.dds",                                 0,  1,   166, 167, 169 );
		addWindowTexture(  68, "air_w9.dds",                                 0,  1,   106, 118, 136 );
		addWindowTexture(  69, "air_w10.dds",                                0,  1,   131, 131, 106 );
		addWindowTexture(  70, "ba_w1.dds",                                  0,  1,   126, 129, 134 );
		addWindowTexture(  71, "ba_w2.dds",                                  0,  1,   189, 205, 214 );
		addWindowTexture(  72, "ba_w3.dds",                                  0,  1,   99 , 114, 127 );
		addWindowTexture(  73, "ba_w4.dds",                                  0,  1,   26 , 20 , 28  );
		addWindowTexture(  74, "ba_w5.dds",                                  0,  1,   161, 173, 181 );
		addWindowTexture(  75, "ap_w7.dds",                                  0,  1,   102, 89 , 83  );
		addWindowTexture(  76, "sky_w_black4.dds",                           0,  1,   35 , 35 , 35  );
		addWindowTexture(  77, "sky_w_black5.dds",                           0,  1,   50 , 48 , 49  );
		addWindowTexture(  78, "sky_w_blue4.dds",                            0,  1,   89 , 81 , 80  );
		addWindowTexture(  79, "sky_w_dkgray4.dds",                          0,  1,   45 , 45 , 45  );
		addWindowTexture(  80, "sky_w_midgray4.dds",                         0,  1,   42 , 42 , 42  );
		addWindowTexture(  81, "sky_w_midgray5.dds",                         0,  1,   70 , 76 , 78  );
		addWindowTexture(  82, "sky_w_midgray6.dds",                         0,  1,   100, 100, 101 );
		addWindowTexture(  83, "sky_w_tan4.dds",                             0,  1,   201, 206, 209 );
		addWindowTexture(  84, "sky_w_white4.dds",                           0,  1,   129, 134, 132 );

		// Ids 85 to 102 reuse the airport files with 16 subdivisions at layers 2, 6, 8, 4, 11 and
		// 14, three files per layer; their colours follow the order of the top airport pairs, one
		// triple per pair.
		addWindowTexture(  85, "smallairport.dds",                           2, 16,   210, 209, 206 );
		addWindowTexture(  86, "mediumairport.dds",                          2, 16,   175, 170, 163 );
		addWindowTexture(  87, "largeairport.dds",                           2, 16,   190, 174, 149 );
		addWindowTexture(  88, "smallairport.dds",                           6, 16,   217, 215, 200 );
		addWindowTexture(  89, "mediumairport.dds",                          6, 16,   179, 176, 154 );
		addWindowTexture(  90, "largeairport.dds",                           6, 16,   184, 198, 206 );
		addWindowTexture(  91, "smallairport.dds",                           8, 16,   234, 229, 215 );
		addWindowTexture(  92, "mediumairport.dds",                          8, 16,   195, 198, 202 );
		addWindowTexture(  93, "largeairport.dds",                           8, 16,   232, 228, 211 );
		addWindowTexture(  94, "smallairport.dds",                           4, 16,   156, 115, 102 );
		addWindowTexture(  95, "mediumairport.dds",                          4, 16,   120, 125, 126 );
		addWindowTexture(  96, "largeairport.dds",                           4, 16,   91 , 92 , 86  );
		addWindowTexture(  97, "smallairport.dds",                          11, 16,   212, 211, 199 );
		addWindowTexture(  98, "mediumairport.dds",                         11, 16,   183, 159, 141 );
		addWindowTexture(  99, "largeairport.dds",                          11, 16,   171, 176, 167 );
		addWindowTexture( 100, "smallairport.dds",                          14, 16,   202, 199, 187 );
		addWindowTexture( 101, "mediumairport.dds",                         14, 16,   145, 160, 163 );
		addWindowTexture( 102, "largeairport.dds",                          14, 16,   89 , 118, 134 );
		// Ids 103 and 104 are the only rows using parkinggarage.dds, at layers 4 and 0 with 8
		// subdivisions.
		addWindowTexture( 103, "parkinggarage.dds",                          4,  8,   141, 134, 119 );
		addWindowTexture( 104, "parkinggarage.dds",                          0,  8,   155, 155, 155 );

		// Hangar windows: ids 105 to 107 use layer 7 with 8 subdivisions, the rest 16 subdivisions
		// at layers 1, 3, 6 and 9; their colours repeat those of ids 85 to 102 without the 94 to
		// 96 group.
		addWindowTexture( 105, "airporthangars_small.dds",                   7,  8,   210, 209, 206 );
		addWindowTexture( 106, "airporthangars_medium.dds",                  7,  8,   175, 170, 163 );
		addWindowTexture( 107, "airporthangars_large.dds",                   7,  8,   190, 174, 149 );
		addWindowTexture( 108, "airporthangars_small.dds",                   1, 16,   217, 215, 200 );
		addWindowTexture( 109, "airporthangars_medium.dds",                  1, 16,   179, 176, 154 );
		addWindowTexture( 110, "airporthangars_large.dds",                   1, 16,   184, 198, 206 );
		addWindowTexture( 111, "airporthangars_small.dds",                   3, 16,   234, 229, 215 );
		addWindowTexture( 112, "airporthangars_medium.dds",                  3, 16,   195, 198, 202 );
		addWindowTexture( 113, "airporthangars_large.dds",                   3, 16,   232, 228, 211 );
		addWindowTexture( 114, "airporthangars_small.dds",                   6, 16,   212, 211, 199 );
		addWindowTexture( 115, "airporthangars_medium.dds",                  6, 16,   183, 159, 141 );
		addWindowTexture( 116, "airporthangars_large.dds",                   6, 16,   171, 176, 167 );
		addWindowTexture( 117, "airporthangars_small.dds",                   9, 16,   202, 199, 187 );
		addWindowTexture( 118, "airporthangars_medium.dds",                  9, 16,   145, 160, 163 );
		addWindowTexture( 119, "airporthangars_large.dds",                   9, 16,   89 , 118, 134 );


		/****************************************************************************
		 * Roofs 
		 ***************************************************************************/

		//  Nr.   Texture File Name                                  Layer Sub.
		addRoofTexture(   0, "",                                           0,  0, 255, 255, 255 ); // no & default texture
		// Roof ids 0 to 3 are the same four colour placeholders as the window table.
		addRoofTexture(   1, "",                                           0,  0, 0,   0,   255 ); // no & default texture
		addRoofTexture(   2, "",                                           0,  0, 0,   255, 0   ); // no & default texture
		addRoofTexture(   3, "",                                           0,  0, 255, 0,   0   ); // no & default texture

		// Every roof entry uses layer 0 and 0 subdivisions, with one file per id.
		addRoofTexture(   4, "roof1.dds",                                  0,  0, 96 , 88 , 81  );
		addRoofTexture(   5, "roof2.dds",                                  0,  0, 114, 118, 120 );
		addRoofTexture(   6, "roof3.dds",                                  0,  0, 152, 194, 156 );
		addRoofTexture(   7, "roof4.dds",                                  0,  0, 158, 162, 161 );
		addRoofTexture(   8, "roof5.dds",                                  0,  0, 57 , 61 , 60  );
		addRoofTexture(   9, "flatroof_1.dds",                             0,  0, 74 , 82 , 99  );
		addRoofTexture(  10, "flatroof_2.dds",                             0,  0, 106, 124, 119 );
		addRoofTexture(  11, "flatroof_3.dds",                             0,  0, 125, 132, 130 );
		addRoofTexture(  12, "flatroof_4.dds",                             0,  0, 104, 111, 117 );
		addRoofTexture(  13, "flatroof_5.dds",                             0,  0, 149, 146, 147 );
		addRoofTexture(  14, "flatroof_6.dds",                             0,  0, 90 , 98 , 98  );
		addRoofTexture(  15, "flatroof_7.dds",                             0,  0, 116, 118, 122 );
		addRoofTexture(  16, "flatroof_8.dds",                             0,  0, 158, 166, 162 );
		addRoofTexture(  17, "tileroof_1.dds",                             0,  0, 130, 133, 125 );
		addRoofTexture(  18, "tileroof_2.dds",                             0,  0, 140, 95 , 72  );
		addRoofTexture(  19, "tileroof_3.dds",                             0,  0, 58 , 58 , 50  );
		addRoofTexture(  20, "tileroof_4.dds",                             0,  0, 118, 100, 97  );
		addRoofTexture(  21, "tileroof_5.dds",                             0,  0, 108, 88 , 78  );
		addRoofTexture(  22, "blueroof.dds",                               0,  0, 141, 138, 137 );
		addRoofTexture(  23, "blueroof2.dds",                              0,  0, 154, 151, 149 );
		addRoofTexture(  24, "blueroof3.dds",                              0,  0, 112, 110, 109 );
		addRoofTexture(  25, "dkgray.dds",                                 0,  0, 100, 100, 101 );
		addRoofTexture(  26, "dkgrayroof.dds",                             0,  0, 89 , 91 , 92  );
		addRoofTexture(  27, "dkgrayroof3.dds",                            0,  0, 91 , 91 , 90  );
		addRoofTexture(  28, "ltgrayroof.dds",                             0,  0, 129, 132, 132 );
		addRoofTexture(  29, "ltgrayroof2.dds",                            0,  0, 147, 149, 149 );
		addRoofTexture(  30, "mdgrayroof.dds",                             0,  0, 113, 116, 116 );
		addRoofTexture(  31, "tanroof.dds",                                0,  0, 74 , 78 , 78  );
		addRoofTexture(  32, "tanroof2.dds",                               0,  0, 72 , 76 , 78  );
		addRoofTexture(  33, "tanroof3.dds",                               0,  0, 128, 139, 139 );
		addRoofTexture(  34, "lightgravelroof.dds",                        0,  0, 149, 148, 144 );
		addRoofTexture(  35, "darkgravelroof.dds",                         0,  0, 82 , 81 , 77  );
		addRoofTexture(  36, "shingleroof.dds",                            0,  0, 43 , 42 , 41  );

		// The last roof id is 37, so the roof list holds 38 entries and the gable copy of this
		// entry gets id 2037.
		addRoofTexture(  37, "corrugatedroof.dds",                         0,  0, 215, 215, 215 );

	}
}
