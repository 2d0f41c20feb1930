/*
 * Builds a modal, tabbed preferences dialog and acts as the action that opens it. Each editing
 * widget is registered as a ConfigLink that ties it to a config section and key, a value type and
 * a default; the tab builders create these links while initGUI runs in the constructor.
 * fillComponentValues copies stored values into every linked widget, at construction and each time
 * actionPerformed opens the dialog, and the OK button of the JOptionPane runs commitComponents to
 * write them back. Changes reported by the config through configChange refresh only the widgets
 * linked to the changed section and key. Type handling lives in updateComponent and
 * commitComponent, which pick a branch by link type and widget class and then call the link's own
 * hooks.
 */
package valrarel.whisplacer.utils;

import valrarel.whisplacer.ConfigConstants;
import valrarel.whisplacer.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geography.FormatLatLon;

/**
 * Preferences editor.
 *
 */
public class ConfigEditor extends DefaultAction implements ConfigChangeListener, ConfigConstants  {

	/**
	 * Shared logger, used here only to report links whose type and widget class have no handler.
	 */
	private static Log log = Log.getLog();

	/**
	 * Parent frame, the dialog is placed relative to it.
	 */
	private JFrame parentFrame;

	/**
	 * Main options panel, it's content pane of the {@link #dialog}.
	 */
	private JOptionPane mainPane;

	/**
	 * The dialog that pops up. Result (close) processing must be done
	 * on JOptionPane.
	 */
	private JDialog dialog;

	/**
	 * Config to edit.
	 */
	private final Config config;

	/**
	 * Tabbed panel.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * Setup editor.
	 *
	 * @param parent parent frame
	 * @param conf configuration to edit
	 */
	public ConfigEditor(final JFrame parent, final Config conf) {
		super(Messages.get("ConfigEditor.1"),
				Messages.get("ConfigEditor.2"),
				"general/Preferences");
		this.parentFrame = parent;
		this.config = conf;

		conf.addConfigChangeListener(this);

		// Must run before fillComponentValues and before tabbedPane is used below, because the tab
		// builders both create tabbedPane and fill configLinks; that list already exists here
		// because field initializers run before the constructor body.
		initGUI();

		fillComponentValues(conf);

		JPanel cPane = new JPanel(new BorderLayout());
		cPane.add(tabbedPane, BorderLayout.CENTER);
		// The option pane supplies the OK and Cancel buttons; its value, not the dialog, reports
		// which one was pressed, so the result is handled in the listener below.
		mainPane = new JOptionPane(cPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		mainPane.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Only changes of the pane's value matter; a new value equal to the boxed
				// OK_OPTION writes every link back, and any other value, such as Cancel or the
				// reset in actionPerformed, just hides the dialog and leaves the config untouched.
				if(evt.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
					if(evt.getNewValue().equals(JOptionPane.OK_OPTION)) {
						commitComponents(conf);
					}
					// Hiding the modal dialog is what lets the blocking setVisible(true) call in
					// actionPerformed return.
					dialog.setVisible(false);
				}
			}

        });
		// Modal, so setVisible(true) in actionPerformed does not return until the listener above
		// hides it.
		dialog = new JDialog(parent, true);
		dialog.setContentPane(mainPane);
		dialog.setTitle(Messages.get("ConfigEditor.4"));
		dialog.setSize(600,600);
		dialog.pack();

	}

	public void actionPerformed(final ActionEvent e) {
		// JOptionPane fires a value change only when the value differs, so without this reset a
		// second OK in a row would reach no listener and the dialog would not close.
		mainPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		// Shows the stored values, not the edits of a cancelled session.
		fillComponentValues(config);
		// Placed again on every opening, so it follows the parent frame's current position.
		dialog.setLocationRelativeTo(this.parentFrame);
		dialog.setVisible(true);
	}

	/**
	 * Make GUI.
	 */
	private void initGUI() {
		tabbedPane = new JTabbedPane();

		// Tabs appear in the order of these calls.
		JPanel interfacePanel = makeInterfaceTab();
		tabbedPane.add(Messages.get("ConfigEditor.5"), interfacePanel);

		JPanel connectPanel = makeConnectionTab();
		tabbedPane.add(Messages.get("ConfigEditor.6"), connectPanel);

		JPanel renderPanel = makeRenderTab();
		tabbedPane.add(Messages.get("ConfigEditor.7"), renderPanel);

		JPanel pathsPanel = makePathsTab();
		tabbedPane.add(Messages.get("ConfigEditor.47"), pathsPanel);

	}

	/**
	 * Make "Interface" tab.
	 * @return interface panel
	 */
	private JPanel makeInterfaceTab() {
		JPanel interfacePanel = new JPanel(new GridBagLayout());

		// One row counter serves both the titled format panel and the outer panel; after the three
		// format rows it is 3, so the checkboxes go to rows 3 to 5 of interfacePanel, and the
		// empty rows 1 and 2 there take no height in GridBagLayout.
		int y = 0;

		// Sits at row 0 of the outer panel with full weight, while the counter numbers the rows
		// inside this panel.
		JPanel formatPanel = makeTitledPanel(Messages.get("ConfigEditor.8"), new GridBagLayout());
		addComponent(interfacePanel, formatPanel,
				0, 0, 1, 1, GridBagConstraints.NORTH,
                                GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 1.0, 5, 5, 0, 0);


		JCheckBox altFormat = new JCheckBox(Messages.get("ConfigEditor.9"));
		addConfigLink("format", "altitude_feet", altFormat,
				ConfigVariableType.BOOLEAN, false);
		addComponent(formatPanel, altFormat,
				0, y ++, 2, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0.5, 0, 2, 2, 2, 2);

		JLabel lbl = new JLabel(Messages.get("ConfigEditor.12"));
		// This is the 14-argument overload, which keeps both weights at zero; its last four
		// numbers give insets top 10, bottom 2, left 2, right 10.
		addComponent(formatPanel, lbl,
				0, y, 1, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 10, 2, 2, 10);

		// The items are the enum constants themselves, so the ENUM link can store and select them
		// directly.
		JComboBox coordBox = new JComboBox(FormatLatLon.FormatType.values());
		addConfigLink("format", "coordinates", coordBox,
				ConfigVariableType.ENUM, FormatLatLon.FormatType.DECIMAL);
		addComponent(formatPanel, coordBox,
				1, y ++, 1, 1, GridBagConstraints.LINE_END,
				GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 0, 10, 2, 5, 2);

		// Placeholder text; fillComponentValues selects the stored format with setSelectedItem,
		// which fires the listener below and shows a real sample.
		final JLabel coordExampleLabel = new JLabel("bla bla");
		coordExampleLabel.setHorizontalAlignment(JLabel.CENTER);
		addComponent(formatPanel, coordExampleLabel,
				0, y ++, 2, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 8, 2, 2, 2);
		coordBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FormatLatLon.FormatType type = (FormatLatLon.FormatType)coordBox.getSelectedItem();
				Format latFmt = FormatLatLon.getLatitudeFormatter(type);
				Format lonFmt = FormatLatLon.getLongitudeFormatter(type);
				// A fixed sample point given in degrees and converted to radians before
				// formatting; the label shows latitude and longitude separated by two spaces.
				double lat = Math.toRadians(47.313094);
				double lon = Math.toRadians(-121.875103);
				coordExampleLabel.setText(latFmt.format(lat) + "  " + lonFmt.format(lon));
			}
		});
		// Added to the outer panel, below the titled format box, not inside it.
		JCheckBox oneShotAddButtonsBox = new JCheckBox(Messages.get("ConfigEditor.17"));
		addConfigLink("interface", "oneshot_add", oneShotAddButtonsBox,
				ConfigVariableType.BOOLEAN, false);
		addComponent(interfacePanel, oneShotAddButtonsBox,
				0, y ++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 10, 2, 10, 2);


		JCheckBox niceFsCheckBox = new JCheckBox(Messages.get("ConfigEditor.49"));
		addConfigLink("interface", "nice_fs", niceFsCheckBox,
				ConfigVariableType.BOOLEAN, true);
		addComponent(interfacePanel, niceFsCheckBox,
				0, y ++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 5, 2, 10, 2);

		JCheckBox tipsOnStartupCheckBox = new JCheckBox(Messages.get("ConfigEditor.57"));
		addConfigLink("interface", "tips_on_startup", tipsOnStartupCheckBox,
				ConfigVariableType.BOOLEAN, true);
		addComponent(interfacePanel, tipsOnStartupCheckBox,
				0, y ++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 5, 2, 10, 2);

		// Glue on the row after the last checkbox takes the spare height so the rows stay at the
		// top.
		addGlue(interfacePanel, y ++);

		return interfacePanel;
	}

	/**
	 * Make "Connection" tab.
	 * @return connection panel
	 */
	private JPanel makeConnectionTab() {
		JPanel connectPanel = new JPanel(new GridBagLayout());

		int y=0;

		JLabel lbl = new JLabel(Messages.get("ConfigEditor.20"));
		addComponent(connectPanel, lbl,
				0, y ++, 2, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL,
				0, 0, 0, 0, 10, 0, 6, 2);

		lbl = new JLabel(Messages.get("ConfigEditor.21"));
		addComponent(connectPanel, lbl,
				0, y ++, 2, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL,
				0, 0, 0, 0, 4, 10, 6, 2);

		// No plain link is made for this box; the custom link below ties it to simconnect/local.
		JCheckBox autoDiscover = new JCheckBox(Messages.get("ConfigEditor.50"));
		addComponent(connectPanel, autoDiscover, 0, y ++, 2, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 15, 0, 10, 20);

		lbl = new JLabel(Messages.get("ConfigEditor.22"));
		// The label does not advance y, so the host field added next shares its row in column 1.
		addComponent(connectPanel, lbl, 0, y, 1, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 15, 0, 10, 20);
		// The initial text is replaced by the stored host, empty by default, when values are
		// filled.
		final JTextField hostField = new JTextField("host");
		addComponent(connectPanel, hostField, 1, y ++, 1, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 15, 0, 0, 10);
		addConfigLink("simconnect", "host", hostField,
				ConfigVariableType.STRING, "");

		lbl = new JLabel(Messages.get("ConfigEditor.27"));
		addComponent(connectPanel, lbl, 0, y, 1, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				0, 0, 0, 0, 5, 0, 10, 20);

		// Integer-only parsing without grouping, so a port such as 5000 is shown and read as
		// "5000", not "5,000".
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setParseIntegerOnly(true);
		nf.setGroupingUsed(false);
		final JFormattedTextField portField = new JFormattedTextField(nf);
		addComponent(connectPanel, portField, 1, y ++, 1, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				0, 0, 0, 0, 5, 0, 0, 10);
		addConfigLink("simconnect", "port", portField,
				ConfigVariableType.INTEGER, 0);

		// A BOOLEAN link on the checkbox: the standard branch reads and writes simconnect/local,
		// default true, as its selected state, and this fillComponent then greys out host and port
		// while auto-discovery is stored as on. The empty commitComponent adds nothing after the
		// standard write.
		ConfigLink cl = new ConfigLink(ConfigVariableType.BOOLEAN, "simconnect",
				"local", autoDiscover, true, null) {

			@Override
			protected void commitComponent(Config conf) {
			}

			@Override
			protected void fillComponent(Config conf) {
				// Reads the editor's own config field, not the conf argument.
				boolean ac = config.getBoolean(section, key, true);
				if(ac) {
					hostField.setEnabled(false);
					portField.setEnabled(false);
				} else {
					hostField.setEnabled(true);
					portField.setEnabled(true);
				}
			}
		};
		addConfigLink(cl);

		// Keeps host and port enabled or disabled in step with the box while the user clicks,
		// before anything is committed.
		autoDiscover.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	boolean sel = autoDiscover.isSelected();
		    	hostField.setEnabled(!sel);
		    	portField.setEnabled(!sel);
		    	// On unticking, both fields are reloaded from the stored config, so text typed
		    	// into them earlier in the session is replaced; updateComponent finds their links
		    	// by widget identity.
		    	if(!sel) {
		    		updateComponent(config, hostField);
		    		updateComponent(config, portField);
		    	}
		    }
		});


		addSeparator(connectPanel, y ++);

		lbl = new JLabel(Messages.get("ConfigEditor.30"));
		addComponent(connectPanel, lbl, 0, y, 1, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 5, 0, 10, 20);
		JTextField jtf = new JTextField("");
		addComponent(connectPanel, jtf, 1, y ++, 1, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 5, 0, 0, 10);
		addConfigLink("simconnect", "insert_key", jtf,
				ConfigVariableType.STRING, "");

		JCheckBox jcb = new JCheckBox(Messages.get("ConfigEditor.0"));
		addComponent(connectPanel, jcb, 0, y ++, 2, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 5, 10, 0, 10);
		// The default here is an empty String, not a Boolean, so updateComponent's Boolean check
		// fails and an absent key shows as unticked.
		addConfigLink("simconnect", "autoinsert", jcb,
				ConfigVariableType.BOOLEAN, "");

		addGlue(connectPanel, y ++);


		return connectPanel;
	}

	/**
	 * Make "Render" tab.
	 * @return render panel
	 */
	private JPanel makeRenderTab() {
		JPanel renderPanel = new JPanel(new GridBagLayout());

		int y=0;

		JCheckBox renderLabelCB = new JCheckBox(Messages.get("ConfigEditor.35"));
		addConfigLink("render", "draw_labels", renderLabelCB,
				ConfigVariableType.BOOLEAN, true);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so each of these checkboxes spans the
		// rest of its row.
		addComponent(renderPanel, renderLabelCB, 0, y ++, 0, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 0, 10, 2, 4, 2);

		JCheckBox renderThumbnailsCB = new JCheckBox(Messages.get("ConfigEditor.45"));
		addConfigLink("render", "draw_thumbnails", renderThumbnailsCB,
				ConfigVariableType.BOOLEAN, true);
		addComponent(renderPanel, renderThumbnailsCB, 0, y ++, 0, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 0, 5, 2, 4, 2);

		JCheckBox gb3Dpreview = new JCheckBox(Messages.get("ConfigEditor.55"));
		addConfigLink("render", "genericbuilding_3dpreview", gb3Dpreview,
				ConfigVariableType.BOOLEAN, true);
		addComponent(renderPanel, gb3Dpreview, 0, y ++, 0, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 1.0, 0, 5, 2, 4, 2);

		// One chooser is shared by every colour button on this tab; makeColorEditButton moves it
		// between dialogs as needed.
		final JColorChooser colorChooser = new JColorChooser();

		JPanel colorsPanel = makeTitledPanel(Messages.get("ConfigEditor.36"), new GridBagLayout());
		// Fills both ways with full weight so the colour box takes the tab's free space.
		addComponent(renderPanel, colorsPanel, 0, y ++, 0, 1, GridBagConstraints.PAGE_START,
				GridBagConstraints.BOTH, 0, 0, 1.0, 1.0, 10, 10, 10, 2);

		// Column headers sit in row 0 above button columns 1 and 2; colour rows start at row 1.
		JLabel lbl = new JLabel(Messages.get("ConfigEditor.37"));
		addComponent(colorsPanel, lbl, 1, 0, 1, 1, GridBagConstraints.PAGE_START,
				GridBagConstraints.NONE, 0, 0, 0, 0, 10, 0, 10, 0);

		lbl = new JLabel(Messages.get("ConfigEditor.38"));
		addComponent(colorsPanel, lbl, 2, 0, 1, 1, GridBagConstraints.PAGE_START,
				GridBagConstraints.NONE, 0, 0, 0, 0, 10, 0, 10, 30);

		// Rows 1 to 5 each get a normal-colour button and, except for grid_color, a
		// selected-colour button.
		makeColorSelectionLine(1, Messages.get("ConfigEditor.39"), "render",
				"library_objects_color", "library_objects_color_selected", colorsPanel, colorChooser);
		makeColorSelectionLine(2, Messages.get("ConfigEditor.40"), "render",
				"exclusion_color", "exclusion_color_selected", colorsPanel, colorChooser);
		makeColorSelectionLine(3, Messages.get("ConfigEditor.41"), "render",
				"generic_buildings_color", "generic_buildings_color_selected", colorsPanel, colorChooser);
		makeColorSelectionLine(4, Messages.get("ConfigEditor.46"), "render",
				"triggers_color", "triggers_color_selected", colorsPanel, colorChooser);
		makeColorSelectionLine(5, Messages.get("ConfigEditor.52"), "render",
				"grid_color", null, colorsPanel, colorChooser);

		addGlue(renderPanel, y ++);

		return renderPanel;
	}

	/**
	 * Lays out one colour row: a label in column 0 and, per key, a button whose background holds
	 * the colour, linked as a COLOR value with black as default. Passing null as keySel leaves
	 * column 2 empty for that row.
	 */
	private void makeColorSelectionLine(int y, String name, String section,
			String keyNormal, String keySel, JPanel panelToAdd, JColorChooser colorChooser) {

		JLabel lbl = new JLabel(name);
		addComponent(panelToAdd, lbl, 0, y, 1, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, 0, 0, 1, 0, 4, 0, 5, 20);

		JButton colBut = makeColorEditButton(colorChooser);
		addComponent(panelToAdd, colBut, 1, y, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, 0, 0, 0, 0, 4, 0, 10, 0);
		addConfigLink(section, keyNormal,
				colBut, ConfigVariableType.COLOR, Color.black);

		if(keySel != null) {
			colBut = makeColorEditButton(colorChooser);
			addComponent(panelToAdd, colBut, 2, y, 1, 1, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, 0, 0, 0, 0, 4, 0, 10, 30);
			addConfigLink(section, keySel,
					colBut, ConfigVariableType.COLOR, Color.black);
		}
	}

	/**
	 * Make paths page.
	 * @return page to display
	 */
	private JPanel makePathsTab() {
		JPanel pathsPanel = new JPanel(new GridBagLayout());

		int y=0;

		JLabel lbl = new JLabel(Messages.get("ConfigEditor.48"));
		addComponent(pathsPanel, lbl, 0, y, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				0, 0, 0, 0, 10, 2, 10, 2);

		// The field holds the path while editing; the open button only changes this text, and the
		// path reaches files/bglcomp when OK commits.
		final JTextField pathField = new JTextField(30);
		pathField.setEditable(true);
		addComponent(pathsPanel, pathField, 1, y, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				0, 0, 0.5, 0, 10, 2, 5, 2);
		addConfigLink("files", "bglcomp", pathField,
				ConfigVariableType.FILE, "");

		JButton openButton = new JButton(getToolbarIcon("general/Open", 16));
		addComponent(pathsPanel, openButton, 2, y ++, 1, 1,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				0, 0, 0, 0, 5, 2, 3, 2);

		// Files and folders are both selectable; the filter lists every folder so the user can
		// navigate, and hides every file except one named bglcomp.exe in any letter case.
		addFileOpenListener(openButton, pathField, JFileChooser.FILES_AND_DIRECTORIES, new FileFilter() {

			@Override
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				return f.getName().equalsIgnoreCase("bglcomp.exe");
			}

			@Override
			public String getDescription() {
				return "BGLComp.exe";
			}
        });


		lbl = new JLabel(Messages.get("ConfigEditor.56"));
		addComponent(pathsPanel, lbl, 0, y, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				0, 0, 0, 0, 10, 2, 10, 2);

		final JTextField fsxPathField = new JTextField(30);
		pathField.setEditable(true);
		addComponent(pathsPanel, fsxPathField, 1, y, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				0, 0, 0.5, 0, 10, 2, 5, 2);
		addConfigLink("files", "fsx_dir", fsxPathField,
				ConfigVariableType.FILE, "");

		openButton = new JButton(getToolbarIcon("general/Open", 16));
		addComponent(pathsPanel, openButton, 2, y ++, 1, 1,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				0, 0, 0, 0, 5, 2, 3, 2);

		// Folder-only chooser with no filter; addFileOpenListener then also leaves out the
		// accept-all filter.
		addFileOpenListener(openButton, fsxPathField, JFileChooser.DIRECTORIES_ONLY, null);

		addSeparator(pathsPanel, y ++);

		JCheckBox makeBackupCB = new JCheckBox(Messages.get("ConfigEditor.53"));
		// Placed in column 1, under the path fields, with nothing in column 0.
		addComponent(pathsPanel, makeBackupCB, 1, y ++, 1, 1, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, 0, 0, 0, 0, 5, 2, 3, 2);
		addConfigLink("files", "backup", makeBackupCB,
				ConfigVariableType.BOOLEAN, true);

		lbl = new JLabel(Messages.get("ConfigEditor.54"));
		addComponent(pathsPanel, lbl, 0, y, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				0, 0, 0, 0, 10, 2, 10, 2);

		final JTextField backupExt = new JTextField(30);
		backupExt.setEditable(true);
		addComponent(pathsPanel, backupExt, 1, y ++, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				0, 0, 0.5, 0, 10, 2, 5, 2);
		addConfigLink("files", "backup_ext", backupExt,
				ConfigVariableType.STRING, "bak");

		// y already points past the last row, so the glue takes the next free row.
		addGlue(pathsPanel, y);

		return pathsPanel;
	}

	/**
	 * A 3-pixel empty margin lies outside the titled border; a null manager keeps JPanel's default
	 * layout.
	 */
	private JPanel makeTitledPanel(String title, LayoutManager mgr) {
		JPanel jp = new JPanel();
		if(mgr != null) {
			jp.setLayout(mgr);
		}
		jp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(3, 3, 3, 3),
				BorderFactory.createTitledBorder(title)));
		return jp;
	}

	/**
	 * Width 0 is REMAINDER, so the line spans the rest of its row.
	 */
	private void addSeparator(JPanel jp, int y) {
		JSeparator jsp = new JSeparator(JSeparator.HORIZONTAL);
		addComponent(jp, jsp, 0, y, 0, 1,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				0, 0, 1.0, 0, 10, 10, 5, 5);
	}

	/**
	 * Overload without weight arguments, so both weights stay 0; calls are matched by argument
	 * count, 14 here and 16 in the overload below.
	 */
	private void addComponent(JPanel main, JComponent c,
			int x, int y, int w, int h, int anchor, int fill,
			int ipadx, int ipady,
			int insettop, int insetbottom, int insetleft, int insetright) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		// Insets takes top, left, bottom, right, while the parameters come as top, bottom, left,
		// right; for example, arguments 10, 2, 2, 10 give top 10, left 2, bottom 2, right 10.
		gbc.insets = new Insets(insettop, insetleft, insetbottom, insetright);
		main.add(c, gbc);
	}

	/**
	 * Overload that also sets weights; it accepts any Component, which addGlue needs for the glue
	 * from Box.createVerticalGlue.
	 */
	private void addComponent(JPanel main, Component c,
			int x, int y, int w, int h, int anchor, int fill,
			int ipadx, int ipady, double weightx, double weighty,
			int insettop, int insetbottom, int insetleft, int insetright) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		gbc.insets = new Insets(insettop, insetleft, insetbottom, insetright);
		main.add(c, gbc);
	}

	/**
	 * JButton that holds color and action listener.
	 * @return JButton with attached listener.
	 */
	private JButton makeColorEditButton(final JColorChooser colorChooser) {
		// Four spaces give the button some width; its background colour is the value the COLOR
		// link reads and writes.
		JButton jb = new JButton("    ");
		ActionListener al = new ActionListener() {

			// One chooser dialog per button, kept across clicks.
			JDialog colorChooserDialog = null;

			public void actionPerformed(ActionEvent e) {
				// The same listener serves two sources: the button itself, whose action command is
				// set to EDIT below, and the chooser's OK button, whose event carries another
				// command and so takes the else branch.
				if(e.getActionCommand().equals("EDIT")) {
					if (colorChooserDialog == null
							|| SwingUtilities.getWindowAncestor(colorChooser) != colorChooserDialog) {
						if (colorChooserDialog != null) {
							colorChooserDialog.dispose();
						}
						// Created on the first click, not in makeColorEditButton, because the
						// field dialog is still null while initGUI runs, and created again when
						// another button's dialog has taken the shared chooser. Passing this as the OK
						// listener routes the chooser's OK back into this same method.
						colorChooserDialog = JColorChooser.createDialog(dialog,
								Messages.get("ConfigEditor.44"), true,
								colorChooser, this, null);
					}
					// Starts the chooser at the button's current colour; the chooser dialog is
					// modal, so setVisible blocks until OK or Cancel.
					colorChooser.setColor(jb.getBackground());
					colorChooserDialog.setVisible(true);
				} else {
					// Chooser OK only recolours the button; the config gets the colour when the
					// main dialog's OK commits. Cancel has no listener and leaves the button
					// unchanged.
					Color c = colorChooser.getColor();
					jb.setBackground(c);
				}
			}

		};
		jb.addActionListener(al);
		jb.setActionCommand("EDIT");
		return jb;
	}

	/**
	 * Place component which grows in available space as glue.
	 * @param panel panel to add to
	 * @param y last position on panel
	 */
	private void addGlue(JPanel panel, int y) {
		Component c = Box.createVerticalGlue();
		// Width and height 0 are REMAINDER, and full weights let the glue absorb the spare space
		// below the other rows.
		addComponent(panel, c, 0, y, 0, 0, GridBagConstraints.SOUTH,
				GridBagConstraints.BOTH, 0, 0, 1.0, 1.0, 0, 0, 0, 0);
	}

	/**
	 * Get Icon from designated graphics file.
	 */
	private Icon getToolbarIcon(String name, int size) {
		// For name general/Open and size 16 the resource is
		// /toolbarButtonGraphics/general/Open16.gif; a missing resource yields null, and the
		// button is then built without an icon.
		URL u = Main.class.getResource("/toolbarButtonGraphics/" + name + size + ".gif");
		if(u != null) {
			return new ImageIcon(u);
		}
		return null;
	}

	private void addFileOpenListener(JButton jb, final JTextField textField,
			final int fileSelectionMode, final FileFilter ff) {
		jb.addActionListener(new ActionListener() {

			// One chooser per button, created with the listener and reused, so it keeps its state
			// between clicks; its filters and mode are set again at every click.
			JFileChooser fileChooser = new JFileChooser();

			@Override
			public void actionPerformed(ActionEvent e) {
				fileChooser.resetChoosableFileFilters();
				// The accept-all filter is offered only when no filter is given and files may be
				// chosen; the bglcomp button, which has a filter, and the folder button, which is
				// DIRECTORIES_ONLY, both leave it out.
				fileChooser.setAcceptAllFileFilterUsed((ff == null) && (fileSelectionMode != JFileChooser.DIRECTORIES_ONLY));
				if(ff != null) {
					fileChooser.setFileFilter(ff);
				}
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileSelectionMode(fileSelectionMode);
				String current = textField.getText();
				// An empty field opens the chooser in its default directory; otherwise it starts
				// at the typed path, and JFileChooser uses the parent folder when that path is a
				// file.
				if("".equals(current)) {
					fileChooser.setCurrentDirectory(null);
				} else {
					fileChooser.setCurrentDirectory(new File(current));
				}
				// With a null parent the chooser is not placed relative to the preferences dialog.
				int ret = fileChooser.showOpenDialog(null);
				if(ret == JFileChooser.APPROVE_OPTION) {
					File f = fileChooser.getSelectedFile();
					// Only the text field changes; a cancelled chooser leaves it as it was.
					textField.setText(f.getAbsolutePath());
				}
			}
		});
	}

	/**
	 * FILE is handled exactly like STRING; CUSTOM skips the standard handling and runs only the
	 * link's hooks.
	 */
	private enum ConfigVariableType {
		STRING, INTEGER, DOUBLE, COLOR, FILE, BOOLEAN, ENUM, CUSTOM
	}

	/**
	 * Binds one widget to one config value. For radio buttons of ENUM type, miscData is the value
	 * the button stands for; anonymous subclasses override the hooks to add work after the
	 * standard fill or commit.
	 */
	private class ConfigLink {
		String section;
		String key;
		JComponent component;
		ConfigVariableType type;
		Object defValue;
		Object miscData;

		/**
		 * Fill my component with value, called automatically after
		 * standard filling takes place.
		 * @param conf source configuration
		 */
		protected void fillComponent(Config conf) {
			// do nothing
		}

		/**
		 * Commit my component to configuration, called automatically
		 * after standard committing takes place.
		 * @param conf target configuration
		 */
		protected void commitComponent(Config conf) {
			// do nothing
		}

		ConfigLink(ConfigVariableType type) {
			this.type = type;
		}

		ConfigLink(ConfigVariableType type, String section, String key) {
			this.type = type;
			this.section = section;
			this.key = key;
		}


		/**
		 * The argument order differs from the assignment order: defValue comes before miscData.
		 */
		ConfigLink(ConfigVariableType type, String section, String key,
				JComponent component, Object defValue, Object miscData) {
			this.type = type;
			this.section = section;
			this.key = key;
			this.component = component;
			this.miscData = miscData;
			this.defValue = defValue;
		}
	}

	/**
	 * List of configuration links.
	 */
	private List<ConfigLink> configLinks = new ArrayList<ConfigLink>();

	/**
	 * Shortcut for links that need no miscData.
	 */
	private void addConfigLink(String section, String key,
			JComponent comp, ConfigVariableType type, Object defValue) {
		addConfigLink(section, key, comp, type, defValue, null);
	}

	private void addConfigLink(String section, String key,
			JComponent comp, ConfigVariableType type, Object defValue, Object miscData) {
		// Links are kept in registration order, and fill, commit and change handling walk them in
		// that order.
		ConfigLink cl = new ConfigLink(type, section, key, comp, defValue, miscData);
		this.configLinks.add(cl);
	}

	/**
	 * Takes a prebuilt link, such as a subclass whose hooks do extra work.
	 */
	private void addConfigLink(ConfigLink cl) {
		this.configLinks.add(cl);
	}

	/**
	 * Save values from components back to configuration.
	 * @param conf configuration to save to
	 */
	private void commitComponents(Config conf) {
		// Writes every link, changed or not; no value is checked before it is written.
		for(ConfigLink cl: configLinks) {
			commitComponent(conf, cl);
		}
	}

	/**
	 * Save value from component back to configuration.
	 * @param conf configuration to save to
	 */
	private void commitComponent(Config conf, Component c) {
		// Commits every link bound to this widget, compared by identity; a widget with no link
		// writes nothing.
		for(ConfigLink cl: configLinks) {
			if(cl.component == c) {
				commitComponent(conf, cl);
			}
		}
	}

	private void commitComponent(Config conf, ConfigLink cl) {
		// Branches on the declared type, then on the widget class; each handled case writes the
		// value, runs the link's hook and returns.
		switch(cl.type) {
		case FILE:
		case STRING:
			if(cl.component instanceof JTextField) {
				JTextField jtf = (JTextField)cl.component;
				conf.set(cl.section, cl.key, jtf.getText());
				cl.commitComponent(conf);
				return;
			}
			break;
		case INTEGER:
			if(cl.component instanceof JFormattedTextField) {
				JFormattedTextField jfft = (JFormattedTextField)cl.component;
				// The field's value is read as a Number, so a port parsed as the Long 5000 is
				// stored as the int 5000.
				conf.setInteger(cl.section, cl.key, ((Number)jfft.getValue()).intValue());
				cl.commitComponent(conf);
				return;
			} else if(cl.component instanceof JSpinner) {
				JSpinner jsp = (JSpinner)cl.component;
				conf.setInteger(cl.section, cl.key, ((Number)jsp.getValue()).intValue());
				cl.commitComponent(conf);
				return;
			}
			break;
		case DOUBLE:
			if(cl.component instanceof JFormattedTextField) {
				JFormattedTextField jfft = (JFormattedTextField)cl.component;
				conf.setDouble(cl.section, cl.key, ((Number)jfft.getValue()).doubleValue());
				cl.commitComponent(conf);
				return;
			} else if(cl.component instanceof JSpinner) {
				JSpinner jsp = (JSpinner)cl.component;
				conf.setDouble(cl.section, cl.key, ((Number)jsp.getValue()).doubleValue());
				cl.commitComponent(conf);
				return;
			}
			break;
		case BOOLEAN:
			if(cl.component instanceof JCheckBox) {
				JCheckBox jcb = (JCheckBox)cl.component;
				conf.setBoolean(cl.section, cl.key, jcb.isSelected());
				cl.commitComponent(conf);
				return;
			} else if(cl.component instanceof JRadioButton) {
				JRadioButton jrb = (JRadioButton)cl.component;
				conf.setBoolean(cl.section, cl.key, jrb.isSelected());
				cl.commitComponent(conf);
				return;
			}
			break;
		case COLOR:
			if(cl.component instanceof JButton) {
				JButton jb = (JButton)cl.component;
				conf.setColor(cl.section, cl.key, jb.getBackground());
				cl.commitComponent(conf);
				return;
			}
			break;
		case ENUM:
			if(cl.component instanceof JComboBox) {
				JComboBox jcb = (JComboBox)cl.component;
				Enum e = (Enum)jcb.getSelectedItem();
				conf.setEnum(cl.section, cl.key, e);
				cl.commitComponent(conf);
				return;
			} else if(cl.component instanceof JRadioButton) {
				JRadioButton jrb = (JRadioButton)cl.component;
				// Only the selected button of a group writes, storing the toString of the value it
				// stands for, so unselected buttons linked to the same key leave it alone.
				if(jrb.isSelected()) {
					conf.set(cl.section, cl.key, cl.miscData.toString());
				}
				cl.commitComponent(conf);
				return;
			}
			break;
		case CUSTOM:
			// CUSTOM links do all their writing in the hook.
			cl.commitComponent(conf);
			return;
		}
		// no handler matched the type and component, so report it
		String compClass = cl.component != null ? cl.component.getClass().getName() : "(NA)";
		log.log(Log.CONFIG_DEBUG, "Don't know how to handle " + cl.type + " for component class " + compClass);
	}

	/**
	 * React on configuration change events. Refresh valid components.
	 */
	@Override
	public void configChange(ConfigChangeEvent e) {
		for(ConfigLink cl: configLinks) {
			// Several links may share a section and key; each match is refreshed from the config
			// that sent the event.
			if(cl.section.equals(e.getSection()) && cl.key.equals(e.getKey())) {
				updateComponent(e.getSource(), cl);
			}
		}
	}

	/**
	 * Fill component values from configuration, at construction and each time the dialog opens.
	 */
	private void fillComponentValues(Config conf) {
		for(ConfigLink cl: configLinks) {
			// Covers every link, including the custom simconnect/local one, so the enabled state
			// of host and port is reapplied too.
			updateComponent(conf, cl);
		}
	}

	private void updateComponent(Config conf, ConfigLink cl) {
		// Mirrors commitComponent: each branch reads the value, using the link's default when the
		// key is absent, then runs the link's fill hook.
		switch(cl.type) {
		case FILE:
		case STRING:
			if(cl.component instanceof JTextField) {
				JTextField jtf = (JTextField)cl.component;
				// Only a String default is used; any other default, or none, gives an empty
				// string.
				String def = "";
				if((cl.defValue != null) && (cl.defValue instanceof String)) {
					def = (String)cl.defValue;
				}
				jtf.setText(conf.get(cl.section, cl.key, def));
				cl.fillComponent(conf);
				return;
			}
			break;
		case INTEGER: {
			// A default that is not a Number falls back to 0.
			int defInt = 0;
			if(cl.defValue instanceof Number) {
				Number n = (Number)cl.defValue;
				defInt = n.intValue();
			}
			if(cl.component instanceof JFormattedTextField) {
				JFormattedTextField jfft = (JFormattedTextField)cl.component;
				jfft.setValue(conf.getInteger(cl.section, cl.key, defInt));
				cl.fillComponent(conf);
				return;
			} else if(cl.component instanceof JSpinner) {
				JSpinner jsp = (JSpinner)cl.component;
				jsp.setValue(conf.getInteger(cl.section, cl.key, defInt));
				cl.fillComponent(conf);
				return;
			}
			break;
		}
		case DOUBLE: {
			double defDbl = 0;
			if(cl.defValue instanceof Number) {
				Number n = (Number)cl.defValue;
				defDbl = n.doubleValue();
			}
			if(cl.component instanceof JFormattedTextField) {
				JFormattedTextField jfft = (JFormattedTextField)cl.component;
				jfft.setValue(conf.getDouble(cl.section, cl.key, defDbl));
				cl.fillComponent(conf);
				return;
			} else if(cl.component instanceof JSpinner) {
				JSpinner jsp = (JSpinner)cl.component;
				jsp.setValue(conf.getDouble(cl.section, cl.key, defDbl));
				cl.fillComponent(conf);
				return;
			}
			break;
		}
		case BOOLEAN: {
			boolean defBool = false;
			if(cl.defValue instanceof Boolean) {
				Boolean b = (Boolean)cl.defValue;
				defBool = b.booleanValue();
			}
			if(cl.component instanceof JCheckBox) {
				JCheckBox jcb = (JCheckBox)cl.component;
				jcb.setSelected(conf.getBoolean(cl.section, cl.key, defBool));
				cl.fillComponent(conf);
				return;
			} else if(cl.component instanceof JRadioButton) {
				JRadioButton jrb = (JRadioButton)cl.component;
				jrb.setSelected(conf.getBoolean(cl.section, cl.key, defBool));
				cl.fillComponent(conf);
				return;
			}
			break;
		}
		case COLOR: {
			// A missing or non-Color default falls back to black.
			Color defColor = Color.black;
			if(cl.defValue instanceof Color) {
				Color c = (Color)cl.defValue;
				defColor = c;
			}
			if(cl.component instanceof JButton) {
				JButton jb = (JButton)cl.component;
				jb.setBackground(conf.getColor(cl.section, cl.key, defColor));
				cl.fillComponent(conf);
				return;
			}
			break;
		}
		case ENUM: {
			// A default that is not an Enum leaves null as the fallback passed to getEnum.
			Enum defEnum = null;
			if(cl.defValue instanceof Enum) {
				Enum c = (Enum)cl.defValue;
				defEnum = c;
			}
			if(cl.component instanceof JComboBox) {
				JComboBox jcb = (JComboBox)cl.component;
				jcb.setSelectedItem(conf.getEnum(cl.section, cl.key, defEnum));
				cl.fillComponent(conf);
				return;
			} else if(cl.component instanceof JRadioButton) {
				JRadioButton jrb = (JRadioButton)cl.component;
				Object v = conf.getEnum(cl.section, cl.key, defEnum);
				// Compared by identity with the value this button stands for, so the button whose
				// constant matches the stored one is selected and the others are cleared.
				jrb.setSelected(v == cl.miscData);
				cl.fillComponent(conf);
				return;
			}
			break;
		}
		case CUSTOM:
			cl.fillComponent(conf);
			return;
		}
		// no handler matched the type and component, so report it
		String compClass = cl.component != null ? cl.component.getClass().getName() : "(NA)";
		log.log(Log.CONFIG_DEBUG, "Don't know how to handle " + cl.type + " for component class " + compClass);
	}

	/**
	 * Refreshes every link bound to this widget; the auto-discovery listener uses it to reload
	 * host and port.
	 */
	private void updateComponent(Config conf, Component c) {
		for(ConfigLink cl: configLinks) {
			if(cl.component == c) {
				updateComponent(conf, cl);
			}
		}
	}

}
