/*
 * Runs a modal Swing dialog for browsing and editing a tree of Library objects rooted at libRoot.
 * The left tree selects a library; the right side shows its name, description, significant flag,
 * BGL file name and a table of its LibraryElement contents. Tree selection flows through
 * onTreeClick into setCurrentLibrary, which commits the previous library's edited fields, moves
 * the table model's property listener to the new library, and enables or disables fields and menu
 * items from the can predicates. Menu and popup items send their action commands to
 * actionPerformed, and any other command builds the GUI once and shows the dialog. Elements can be
 * copied into collection libraries by dragging GUIDs from the table onto the tree, and names and
 * descriptions can be bulk-imported from XML or text files.
 */
package valrarel.whisplacer.library;

import valrarel.whisplacer.fspreview.ImportBGLWorker;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdesktop.swingx.JXTable;
import org.dorlevik.GUID;
import org.dorlevik.conf.Config;
import org.dorlevik.gui.ExtensionFileFilter;
import org.dorlevik.gui.PopupListener;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Library Manager.
 */
public class LibraryManager extends DefaultAction implements ChangeListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;
    /**
     * Shared logger that the drop handler and the info import use to report exceptions instead of
     * propagating them.
     */
    public static Log log = Log.getLog();

	/**
	 * Action command strings set on the menu items and on their popup copies. actionPerformed
	 * compares them with equals, and any command not listed here opens the dialog instead.
	 */
	private static final String ACTION_ADD_FOLDER = "AddFolder";
	private static final String ACTION_ADD_COLLECTION = "AddCollection";
	private static final String ACTION_ADD_BGL = "AddBGL";
	private static final String ACTION_REMOVE_LIB = "RemoveLib";
	
	private static final String ACTION_ADD_OBJECT = "AddObject";
	private static final String ACTION_REMOVE_OBJECT = "RemoveObject";
	
	private static final String ACTION_IMPORT_INFOS = "ImportInfos";
	
	private static final String ACTION_CLOSE_WINDOW = "Close";

	// General
	private Config config;
	/**
	 * Root of the whole library tree. Drops and info imports look GUIDs up from here, so they find
	 * elements in any library, not just the current one.
	 */
	private Library libRoot;
	/**
	 * Created lazily by getLibaryTreeModel. commitLibraryPropertiesChange reads the field
	 * directly, which works because initGUI builds the tree through the getter first.
	 */
	private LibraryTreeModel libTreeModel;

	// UI Elements
	protected Library currentLibrary;
	/**
	 * Tree node of the last library chosen in the tree. onTreeClick sets it only after
	 * setCurrentLibrary returns, so during that call it still names the previous library's node,
	 * which the commit's fireNodeChanged refreshes.
	 */
	protected LibraryTreeModel.LibraryTreeNode currentLibraryTreeNode;	
	private JFrame parentFrame;
	private JDialog dialog;
 	private JTree libTree;
  	private LibraryContentsTableModel libContentsTableModel;
	private JXTable libContentsTable;
	private JLabel libNameLabel;
	private JTextField libNameTextField;
	private JLabel libBglFileLabel;
	/**
	 * Read-only display of the BGL file behind the library; it is enabled only when that file name
	 * is non-null.
	 */
	private JTextField libBglFiledTextField;  
	private JLabel libDescriptionLabel;
	private JTextField libDescriptionTextField;
	private JLabel libSignificantLabel;
	private JCheckBox libSignificantCheckBox;
	/**
	 * Shows the thumbnail search path computed by getLibraryPath and is refreshed as the
	 * significant checkbox toggles.
	 */
	private JLabel libPathSearchLabel;
	private JButton dialogCloserButton;	
  	private JMenuItem windowCloseItem;
	private JMenuItem libImportInfos;
	private JMenuItem libAddFolderItem;
	private JMenuItem libAddCollectionItem;;
	private JMenuItem libAddBGLItem;
	private JMenuItem libRemoveItem;
	private JMenuItem objAddItem;
	private JMenuItem objRemoveItem;

	/**
	 * Get the tree model from library
	 * @return the tree model
	 */  
	public LibraryTreeModel getLibaryTreeModel() {
		// Built on the first call and reused afterwards, so the tree and later callers share one
		// model over libRoot.
		if(libTreeModel == null) { 
			libTreeModel = new LibraryTreeModel(libRoot);
		}
		return libTreeModel;
	}
	
	private void initGUI() {
    	// Builds every component once, and the order matters. The final setCurrentLibrary(null)
    	// reads and sets nearly all fields and menu items created here. The popup copies must also
    	// exist before their source items are disabled, so that the disabled state reaches them.
    	JPanel mainPanel = new JPanel(new BorderLayout());

    	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    	mainPanel.add(splitPane, BorderLayout.CENTER);
    	
    	/*
    	 * left frame
    	 */
    	libTree = new DNDLibraryTree(getLibaryTreeModel());
    	libTree.setDragEnabled(true);
        libTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);   
        splitPane.setLeftComponent(new JScrollPane(libTree));
        // Selection changes go through onTreeClick, which switches the right-hand panel to the
        // selected node's library.
        libTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				onTreeClick(e);				
			}
        });
        // renderer
        libTree.setCellRenderer(new LibraryTreeCellRenderer());
        
        /*
         * right frame
         */
        JPanel rightPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // y is the GridBag row counter. Each label is placed at row y and its field uses y++, so
        // the pair shares one row and the next pair starts below it.
        int y = 0;
        
         libNameLabel = new JLabel(Messages.get("LibraryManager.10"));  //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10,2,2,5);
    	rightPanel.add(libNameLabel, gbc);
        libNameTextField = new JTextField(30);
        // Pressing Enter in the name or description field commits all three editable properties at
        // once, not only this field.
        libNameTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitLibraryPropertiesChange();				
			}});
         gbc.gridx = 1;
        gbc.gridy = y++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(10,2,2,5);
    	rightPanel.add(libNameTextField, gbc);

        libDescriptionLabel = new JLabel(Messages.get("LibraryManager.11"));  //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libDescriptionLabel, gbc);
        libDescriptionTextField = new JTextField(30);
        libDescriptionTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitLibraryPropertiesChange();				
			}});
         gbc.gridx = 1;
        gbc.gridy = y++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libDescriptionTextField, gbc);

    	libSignificantLabel = new JLabel(Messages.get("LibraryManager.12"));  //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libSignificantLabel, gbc);
        // The path label takes column 1 of the significant-label row, and the checkbox itself goes
        // on the following row beneath it.
        libPathSearchLabel = new JLabel(""); //$NON-NLS-1$
        Font f = libPathSearchLabel.getFont();
        f = f.deriveFont(Font.ITALIC);
        libPathSearchLabel.setFont(f);
        gbc.gridx = 1;
        gbc.gridy = y++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libPathSearchLabel, gbc);
    	
         libSignificantCheckBox = new JCheckBox(Messages.get("LibraryManager.14"));
        // Handled by stateChanged, which only previews the search path; the flag itself is written
        // by commitLibraryPropertiesChange.
        libSignificantCheckBox.addChangeListener(this);
         gbc.gridx = 1;
        gbc.gridy = y++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libSignificantCheckBox, gbc);
    	
        libBglFileLabel = new JLabel(Messages.get("LibraryManager.15"));  //$NON-NLS-1$
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libBglFileLabel, gbc);
        libBglFiledTextField = new JTextField(30);
        libBglFiledTextField.setEditable(false);
         gbc.gridx = 1;
        gbc.gridy = y++;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5,2,2,5);
    	rightPanel.add(libBglFiledTextField, gbc);

    	libContentsTableModel = new LibraryContentsTableModel();
    	libContentsTable = new JXTable(libContentsTableModel);    	
        libContentsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);   
        // Only column 4 holds String[] values (the attach point names), so these class-keyed
        // defaults apply to that column alone.
        libContentsTable.setDefaultEditor(String[].class, new AttachPointsCellEditor());
        libContentsTable.setDefaultRenderer(String[].class, new AttachPointsCellRenderer());
 		// Preferred widths follow the model's five column indices, in the order getValueAt returns
 		// them: name, GUID, FS version, bounding box string, attach point names.
 		libContentsTable.getColumn(0).setPreferredWidth(100); 
	   	libContentsTable.getColumn(1).setPreferredWidth(200); 
 		libContentsTable.getColumn(2).setPreferredWidth(20); 
 		libContentsTable.getColumn(3).setPreferredWidth(80); 
 		libContentsTable.getColumn(4).setPreferredWidth(100); 
 		// Selection changes call valueChanged, which enables object removal only while rows are
 		// selected.
 		libContentsTable.getSelectionModel().addListSelectionListener(this);
 		libContentsTable.setDragEnabled(true);
 		// Dragging rows exports their GUIDs through TableTransferHandler; the table itself accepts
 		// no drops.
 		libContentsTable.setTransferHandler(new TableTransferHandler());
 		libContentsTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The Delete key goes through removeObjects, which still checks canRemoveObjects
				// first.
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					removeObjects();
				}
			}});
 		
        // The table spans all remaining columns and, with weight 1.0 in both directions, takes all
        // extra space when the dialog is resized.
        gbc.gridx = 0;
        gbc.gridy = y++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2,2,2,2);
        rightPanel.add(new JScrollPane(libContentsTable), gbc);     
  
        splitPane.setRightComponent(rightPanel);
  
		/*
		 * Buttons
		 */
		dialogCloserButton = new JButton(Messages.get("LibraryManager.16"));
		// Closing only hides the dialog, so the GUI and its state are kept for the next open.
		dialogCloserButton.addActionListener(this);
		dialogCloserButton.setActionCommand(ACTION_CLOSE_WINDOW);
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(dialogCloserButton);
		mainPanel.add(buttonPane, BorderLayout.SOUTH);

		/*
		 * Menus
		 */
        JMenuBar menuBar  = new JMenuBar();
		JMenu windowMenu = new JMenu(Messages.get("LibraryManager.17"));
		menuBar.add(windowMenu);
		windowCloseItem = createMenuItem(Messages.get("LibraryManager.18"), windowMenu, ACTION_CLOSE_WINDOW);
		
        JMenu libraryMenu = new JMenu(Messages.get("LibraryManager.19"));
        menuBar.add(libraryMenu);
        // Each createMenuItem result is kept in a field because setCurrentLibrary toggles its
        // enabled state.
        libAddFolderItem = createMenuItem(Messages.get("LibraryManager.20"), libraryMenu, ACTION_ADD_FOLDER);
        libAddCollectionItem = createMenuItem(Messages.get("LibraryManager.21"), libraryMenu, ACTION_ADD_COLLECTION);
        libAddBGLItem = createMenuItem(Messages.get("LibraryManager.22"), libraryMenu, ACTION_ADD_BGL);
        libraryMenu.addSeparator();
         libRemoveItem = createMenuItem(Messages.get("LibraryManager.23"), libraryMenu, ACTION_REMOVE_LIB);
        libraryMenu.addSeparator();
        libImportInfos = createMenuItem(Messages.get("LibraryManager.24"), libraryMenu, ACTION_IMPORT_INFOS);
		
		JMenu objectMenu = new JMenu(Messages.get("LibraryManager.25"));
		menuBar.add(objectMenu);
		objAddItem = createMenuItem(Messages.get("LibraryManager.26"), objectMenu, ACTION_ADD_OBJECT);
		objRemoveItem = createMenuItem(Messages.get("LibraryManager.27"), objectMenu, ACTION_REMOVE_OBJECT);

		/*
		 * Popup menu
		 */
		JPopupMenu treePopupMenu = new JPopupMenu();
		// Popup entries are copies tied to the menu bar items, so enabling or disabling a menu
		// item does the same to its popup copy.
		cloneItem(libAddBGLItem, treePopupMenu);
		cloneItem(libAddCollectionItem, treePopupMenu);
		cloneItem(libAddFolderItem, treePopupMenu);
		cloneItem(libRemoveItem, treePopupMenu);
		treePopupMenu.addSeparator();
		cloneItem(objAddItem, treePopupMenu);
		libTree.addMouseListener(new PopupListener(treePopupMenu));
		JPopupMenu tablePopupMenu = new JPopupMenu();
		cloneItem(objAddItem, tablePopupMenu);
		cloneItem(objRemoveItem, tablePopupMenu);
		libContentsTable.addMouseListener(new PopupListener(tablePopupMenu));
		
		// Disable first
		objAddItem.setEnabled(false);
		objRemoveItem.setEnabled(false);
		
		/*
         * Dialog
         */
        dialog = new JDialog(parentFrame, true); // modal
        // The size is fixed at 800 by 600 pixels. The dialog is placed relative to the parent
        // frame each time it is shown.
        dialog.setSize(800, 600);
        dialog.setContentPane(mainPanel);
        dialog.setJMenuBar(menuBar);
        dialog.setTitle(Messages.get("LibraryManager.28"));
		// Runs while currentLibrary is still null, so no commit happens and all fields start empty
		// and disabled.
		setCurrentLibrary(null);
	}
	
	private JMenuItem createMenuItem(String name, JMenu menu, String action) {
		// Every item uses this object as its listener, so actionPerformed dispatches on the action
		// command alone.
		JMenuItem item = new JMenuItem(name);
		item.setActionCommand(action);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}
	
	private JMenuItem cloneItem(JMenuItem item, JPopupMenu menu) {
		// Copies only the text and the action command. The listener on the source mirrors the
		// enabled property alone, so later text changes on the source do not reach the copy.
		final JMenuItem newItem = new JMenuItem(item.getText());
		newItem.setActionCommand(item.getActionCommand());
		newItem.addActionListener(this);
		item.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("enabled")) {   //$NON-NLS-1$
					newItem.setEnabled(item.isEnabled());
				}				
			}});
		menu.add(newItem);
		return newItem;
	}
	
	/**
	 * Reads straight from currentLibrary.getContents() on every call, so model row i is element i
	 * of that list and nothing is cached; with no library selected it has zero rows. It listens to
	 * the current library for Elements property changes, and setCurrentLibrary adds and removes
	 * that listener.
	 */
	class LibraryContentsTableModel extends AbstractTableModel implements PropertyChangeListener {

		private static final long serialVersionUID = 1L;
		/**
		 * The three parallel arrays are indexed by column, so their lengths must stay equal;
		 * getColumnCount uses the length of COLUMNS_CLASS.
		 */
		private final String[] COLUMNS_NAMES = { 
				Messages.get("LibraryManager.30"),  //$NON-NLS-1$
				Messages.get("LibraryManager.31"),  //$NON-NLS-1$
				Messages.get("LibraryManager.32"),  //$NON-NLS-1$
				Messages.get("LibraryManager.33"),  //$NON-NLS-1$
				Messages.get("LibraryManager.34") }; //$NON-NLS-1$
		private final Class<?>[] COLUMNS_CLASS = { 
				String.class, 
				GUID.class, 
				String.class, 
				String.class, 
				String[].class }; 
		/**
		 * Columns 0 and 4 are editable. Column 4 edits through AttachPointsCellEditor, while
		 * setValueAt writes back only column 0.
		 */
		private final boolean[] COLUMNS_EDITABLE = { 
				true, 
				false, 
				false, 
				false, 
				true }; 
		
		public int getColumnCount() {
			return COLUMNS_CLASS.length;
		}

		public int getRowCount() {
			if(currentLibrary == null) return 0;
			return currentLibrary.getContents().size();
		}

		/**
		 * Returns the live value for each column. Column 4 is the String[] that the attach point
		 * renderer and editor cast to.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if(currentLibrary == null) return null;
			LibraryElement le = currentLibrary.getContents().get(rowIndex);
			switch(columnIndex) {
			case 0: return le.getName();
			case 1: return le.getGUID();
			case 2: return le.getFsVersion();
			case 3: return le.getBBoxString();
			case 4: return le.getAttachPointNames();
			}
			return null;			
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if(currentLibrary == null) return;
			LibraryElement le = currentLibrary.getContents().get(rowIndex);
			switch(columnIndex) {
			case 0: 
				// Non-string values are ignored, and names of length 0 or 1 are dropped silently
				// (typing "A" keeps the old name). The cell event fires before updateObject passes
				// the change to the library.
				if(aValue == null || !(aValue instanceof String)) return;
				String newName = aValue.toString();
				if(newName.length() > 1) {
					le.setName(newName);
					fireTableCellUpdated(rowIndex, columnIndex);
					currentLibrary.updateObject(le);
				}
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return COLUMNS_EDITABLE[columnIndex];
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return COLUMNS_CLASS[columnIndex];
		}
		
		@Override 
		public String getColumnName(int column) {
			return COLUMNS_NAMES[column];
		}
		
		/**
		 * Looks all elements up first and removes them afterwards, because removing by index would
		 * shift the later indices. For rows {1,3} in a list of five, deleting index 1 first would
		 * move the old element 3 to index 2. The rows must already be model indices.
		 */
		protected void remove(int[] rows) {
			LibraryElement[] tempArray = new LibraryElement[rows.length];
			for(int i=0; i< rows.length; i++) {
				tempArray[i] = currentLibrary.getContents().get(rows[i]);
			}
			for(LibraryElement le : tempArray) {
				currentLibrary.removeObject(le);
			}
			fireTableDataChanged();
		}

		/**
		 * Any Elements property change reported by the listened library reloads the whole table.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("Elements")) {
				fireTableDataChanged();
			}
		}		
	}
	
	/**
	 * Shows only the first attach point name and appends "..." when there are more: {"A","B"}
	 * renders as "A...", and an empty or null array renders as empty text.
	 */
	private class AttachPointsCellRenderer extends JLabel implements TableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
            Color foreground, background;
            Font f;

            // These overrides stay null, so colors and font always come from the table and its
            // selection settings.
            foreground = null;
            background = null;
            f = null;

            if (isSelected) {
                setForeground(foreground != null ? foreground : table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else {
                setForeground(foreground != null ? foreground : table.getForeground());
                setBackground(background != null ? background : table.getBackground());
            }

            setFont(f != null ? f : table.getFont());
            
            String valStr = ""; //$NON-NLS-1$
            String[] valArray = (String[]) value;
            if(value != null) {
            	if(valArray.length > 0) valStr = valArray[0];
            	if(valArray.length > 1) valStr += "..."; //$NON-NLS-1$
            }
            setText(valStr);
            return this;
		}		
	}

	/**
	 * Uses a non-editable combo box that is refilled on each edit with the element's attach point
	 * names, so the user can browse them in the cell.
	 */
	private class AttachPointsCellEditor extends DefaultCellEditor {

		AttachPointsCellEditor() {
			super(new JComboBox(new DefaultComboBoxModel()));
			((JComboBox)getComponent()).setEditable(false);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			Component c = super.getTableCellEditorComponent(table, value,isSelected, row, column);
			JComboBox combo = (JComboBox)getComponent();
			DefaultComboBoxModel comboModel = (DefaultComboBoxModel)combo.getModel();
			String[] vals = (String[]) value;
			// Clears the previous edit's entries before loading this cell's names; a null or empty
			// array leaves the combo empty.
			comboModel.removeAllElements();
			if(vals != null && vals.length>0) {
				for(String s : vals) comboModel.addElement(s);
			}			
			return c;
		}		
	}
	
	/**
	 * DnD tree
	 *
	 */
	private class DNDLibraryTree extends JTree implements DragGestureListener,
			DropTargetListener, TreeSelectionListener {

        /**
         * Drop target for table rows. dragOver picks the collection under the cursor and stores it
         * in destLibrary, and drop copies the dragged elements into it.
         */
        private DragSource dragSource;
		/**
		 * Set on each dragOver. It is null while the cursor is over a node whose library is not a
		 * collection, and the drag is rejected there.
		 */
		private Library destLibrary;
		
        /**
         * Tracks the lead path of the newest selection; it is null when the selection is cleared.
         */
        protected TreePath selectedTreePath = null; 
        
        DNDLibraryTree(TreeModel model) {
        	super(model);
        	dragSource = DragSource.getDefaultDragSource();
        	addTreeSelectionListener(this);
            DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(
                    this,
                    DnDConstants.ACTION_COPY,
                    this);
            setTransferHandler(new TreeTransferHandler());
            // Masks the bit of value 4 out of the recognizer's source actions. ACTION_COPY (1)
            // stays, matching the copy-only drag.
            dgr.setSourceActions(dgr.getSourceActions() & ~4);  
	 		// Registers the tree itself as the drop target listener, so dragOver and drop below
	 		// handle all drops on it.
	 		new DropTarget(this, this);
	 		putClientProperty("JTree.lineStyle", "Angled"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        public void valueChanged(TreeSelectionEvent evt) {
            selectedTreePath = evt.getNewLeadSelectionPath();
            if (selectedTreePath == null) {
            	return;
            }
        }

		public void dragGestureRecognized(DragGestureEvent dge) {
		}

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dragOver(DropTargetDragEvent e) {
			Point cursorLocationBis = e.getLocation();
			// Empty space rejects the drag. So does any node whose library is missing or is not a
			// collection.
			TreePath destinationPath = getPathForLocation(cursorLocationBis.x, cursorLocationBis.y);	
			if (destinationPath == null) {
				e.rejectDrag();
				return;
			}
			LibraryTreeModel.LibraryTreeNode  libN = (LibraryTreeModel.LibraryTreeNode) destinationPath.getLastPathComponent();
			if(libN == null || libN.getLibrary() == null || !libN.getLibrary().isCollection()) {
				// Reject cannot drop here
				destLibrary = null;
				e.rejectDrag();
			} else {
				destLibrary = libN.getLibrary();
				e.acceptDrag(DnDConstants.ACTION_COPY);
			}
		}
		
		public void drop(DropTargetDropEvent dtde) {
			// Each dragged GUID is looked up in the whole tree from libRoot, and GUIDs not found
			// are skipped. The flavor used is the first one offered, which for table drags is
			// GUID_FLAVOR.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
	        Transferable transferable = dtde.getTransferable();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			DataFlavor flavor = dtde.getCurrentDataFlavors()[0];
			try {
				GUID[] gs = (GUID[]) transferable.getTransferData(flavor);
				for(GUID g : gs) {
					LibraryElement elt = libRoot.lookupObject(g);
					if(elt != null) {
						// Cloning gives the destination its own element object, so the source
						// library keeps its original.
						elt = elt.clone();
						destLibrary.addObject(elt);
					}
				}
			} catch (Exception e) {
				// A failed transfer is logged and reported as an incomplete drop; the cursor is
				// reset afterwards in both cases.
				log.log(e);
				dtde.dropComplete(false);
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}	
	}
	
	/**
	 * Lets the tree accept any transfer that offers a flavor whose representation class is GUID,
	 * as DNDTransferData does.
	 */
	private class TreeTransferHandler extends TransferHandler {

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			for(DataFlavor df : transferFlavors) {
				if(df.getRepresentationClass() == GUID.class) return true;
			}			
			return false;
		}		
	}
	
	private class TableTransferHandler extends TransferHandler {

		@Override
		protected Transferable createTransferable(JComponent c) {
			int[] rows = libContentsTable.getSelectedRows();
			if(rows != null) { 
				for(int i = 0; i < rows.length; i++) rows[i] = libContentsTable.convertRowIndexToModel(rows[i]);
				return new DNDTransferData(rows);
			}
			return null;
		}

		@Override
		public int getSourceActions(JComponent c) {
			return COPY;
		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			// Returning false keeps rows from being dropped back onto the table.
			return false;
		}		
	}

	/**
	 * Flavor keyed on GUID.class. The transfer handlers and isDataFlavorSupported test the
	 * representation class rather than this object.
	 */
	private static final DataFlavor GUID_FLAVOR = new DataFlavor(GUID.class, "GUID"); //$NON-NLS-1$
	private static final DataFlavor[] DATA_FLAVORS = { GUID_FLAVOR };
	private class DNDTransferData implements Transferable {

		/**
		 * The GUIDs are copied when the drag starts, so the drop looks elements up by identity
		 * rather than by row index, which may have changed by then.
		 */
		private GUID[] elements;
		
		DNDTransferData(int[] indices) {
			elements = new GUID[indices.length];
			for(int i = 0; i< indices.length; i++) {
				LibraryElement le = currentLibrary.getContents().get(indices[i]);
				elements[i] = le.getGUID();
			}
		}
		
		public Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException {
			// Returns the GUID array whatever flavor is asked for; drop casts it to GUID[].
			return elements;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return DATA_FLAVORS;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.getRepresentationClass() != null && flavor.getRepresentationClass() == GUID.class;
		}		
	}
	
	
	private void onTreeClick(TreeSelectionEvent tse) {
		// Reads the tree's last selected node rather than the event. Clearing the selection, or
		// choosing a node without a library, empties the panel. currentLibraryTreeNode is updated
		// only after setCurrentLibrary, so the commit inside that call refreshes the old node.
		LibraryTreeModel.LibraryTreeNode node = (LibraryTreeModel.LibraryTreeNode) libTree.getLastSelectedPathComponent();
		if (node != null) {
			Object nodeInfo = node.getLibrary();
			if (nodeInfo != null && nodeInfo instanceof Library) {
				setCurrentLibrary((Library) nodeInfo);
				currentLibraryTreeNode = node;
			} else {
				setCurrentLibrary(null);
			}
		} else {
			setCurrentLibrary(null);
		}
	}
	
	// Listeners	
	public void stateChanged(ChangeEvent e) {
		// Previews the search path for the checkbox state without storing it on the library. The
		// setSelected call in setCurrentLibrary also lands here, after currentLibrary has already
		// been switched.
		if(e.getSource() == libSignificantCheckBox) {
			boolean sel = libSignificantCheckBox.isSelected();
			libPathSearchLabel.setText(getLibraryPath(currentLibrary, sel));
		}
	}


	public void valueChanged(ListSelectionEvent e) {
		// Skips the intermediate events fired while the user is still dragging the selection.
		if(e.getValueIsAdjusting())return;
		// Object selected ?
		boolean objSelected = libContentsTable.getSelectedRowCount() >0;		
		objRemoveItem.setEnabled(objSelected && canRemoveObjects(currentLibrary));
	}
	
	private void commitLibraryPropertiesChange() {
		// Requires a non-null currentLibrary. It writes all three fields back and asks the tree
		// model to refresh the node, so a renamed library shows its new name in the tree.
		currentLibrary.setDescription(libDescriptionTextField.getText());
		currentLibrary.setName(libNameTextField.getText());
		currentLibrary.setSignificant(libSignificantCheckBox.isSelected());
		libTreeModel.fireNodeChanged(currentLibraryTreeNode);
	}
		
	private void setCurrentLibrary(Library l) {
		// The old library's field values are committed before the switch, so edits not confirmed
		// with Enter are kept on the library being left. Its listener is removed so it stops
		// refreshing this table.
		if(currentLibrary != null) {
			currentLibrary.removePropertyChangeListener(libContentsTableModel);
			commitLibraryPropertiesChange();
		}
		currentLibrary = l;
		if(currentLibrary != null) {
			currentLibrary.addPropertyChangeListener(libContentsTableModel);
		}
		// The table is refreshed before the fields, since the model now reads the new library or
		// returns zero rows.
		libContentsTableModel.fireTableDataChanged();
		if(l == null) {
			libBglFiledTextField.setText(""); //$NON-NLS-1$
			libNameTextField.setText(""); //$NON-NLS-1$
			libDescriptionTextField.setText(""); //$NON-NLS-1$
			libPathSearchLabel.setText(""); //$NON-NLS-1$
		} else {
			libBglFiledTextField.setText(l.getBglFileName());
			libNameTextField.setText(l.getName());
			libDescriptionTextField.setText(l.getDescription());
			// Collections never show as significant here, even if their flag is set.
			libSignificantCheckBox.setSelected(l.isSignificant() && !l.isCollection());
			libPathSearchLabel.setText(getLibraryPath(l, l.isSignificant()));
		}
		boolean st = l != null;
		// When l is null, st is false and && short-circuits, so l.getBglFileName() and
		// l.isCollection() are never called on null.
		libBglFiledTextField.setEnabled(st && l.getBglFileName() != null) ;
		libNameTextField.setEnabled(st);
		libDescriptionTextField.setEnabled(st);
		libSignificantCheckBox.setEnabled(st && !l.isCollection());
		libBglFileLabel.setEnabled(st && l.getBglFileName() != null);
		libNameLabel.setEnabled(st);
		libDescriptionLabel.setEnabled(st);
		libSignificantLabel.setEnabled(st && !l.isCollection());
		
		// Menu 
		libAddBGLItem.setEnabled(canAddFolder(l));
		libAddCollectionItem.setEnabled(canAddFolder(l));
		libAddFolderItem.setEnabled(canAddFolder(l));
		libRemoveItem.setEnabled(canRemoveLibrary(l));
		objAddItem.setEnabled(canAddObjects(l));
		objRemoveItem.setEnabled(canRemoveObjects(l));
		
	}
	
	/**
	 * Objects can be added only to scenery libraries. They can be removed from scenery libraries
	 * and collections. Folders, collections and BGLs can be added only under a non-scenery library
	 * that has no BGL file.
	 */
	private boolean canAddObjects(Library l) {
		return l != null && l.isSceneryLib();
	}
	
	/**
	 * System libraries cannot be removed from the menu; removeFolder also refuses scenery
	 * libraries.
	 */
	private boolean canRemoveLibrary(Library l) {
		return l != null && !l.isSystem();
	}
	
	private boolean canRemoveObjects(Library l) {
		return l != null && (l.isSceneryLib() || l.isCollection());
	}
	
	private boolean canAddFolder(Library l) {
		return l!= null && l.getBglFileName() == null && !l.isSceneryLib();
	}


	/**
	 * Walks from l up to the root and prepends a separator and name only for levels whose
	 * significant flag is set, then prefixes the absolute thumbnails directory. The first level
	 * uses sign instead of its own flag, so the checkbox state can be previewed. Example: chain
	 * root, A, B with sign true and the root not significant gives <thumbnails>/A/B if A is
	 * significant and <thumbnails>/B if not. Collections return an empty string.
	 */
	private String getLibraryPath(Library l, boolean sign) {
		if(l != null && l.isCollection()) return ""; //$NON-NLS-1$
		StringBuffer path = new StringBuffer(""); //$NON-NLS-1$
		while(l != null) {
			if(sign) {
				path.insert(0, l.getName());
				path.insert(0, File.separator);
			}
			l = l.getParentLibrary();
			if(l != null) {
				sign = l.isSignificant();
			}
		}
		// The thumbnails directory is read from config on every call, so a changed setting shows
		// on the next refresh.
		String currentThumbnailPath = config.get("files", "thumbnails", "thumbnails");
		path.insert(0, new File(currentThumbnailPath).getAbsolutePath());
		return path.toString();		
	}
	
	/** Creates a new instance of LibraryManager */
	public LibraryManager(JFrame parentFrame, Config config, Library libraryRoot) {
		// Stores references only; the dialog is built on the first action that opens it.
		super(Messages.get("LibraryManager.52"),  //$NON-NLS-1$
				Messages.get("LibraryManager.53"),  //$NON-NLS-1$
				"general/Open"); //$NON-NLS-1$
		this.libRoot = libraryRoot;
		this.config = config;
		this.parentFrame = parentFrame;
	}

	/**
	 * The close command only hides the dialog, and the edit commands act on currentLibrary. Any
	 * other command builds the GUI on first use and shows the modal dialog, whose setVisible(true)
	 * blocks until the dialog is hidden.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		System.out.println("Action "+cmd);
		if(ACTION_CLOSE_WINDOW.equals(cmd)) {
			if(dialog != null) {
				dialog.setVisible(false);
			}
			return;
		}
		
		if(ACTION_ADD_COLLECTION.equals(cmd)) {			
			addFolder(true);
		} else if(ACTION_ADD_BGL.equals(cmd)) {
			addBGL();
		} else if(ACTION_ADD_FOLDER.equals(cmd)) {
			addFolder(false);
		} else if(ACTION_REMOVE_LIB.equals(cmd)) {
			removeFolder();
		} else if(ACTION_ADD_OBJECT.equals(cmd)) {
			addObject();
		} else if(ACTION_REMOVE_OBJECT.equals(cmd)) {
			removeObjects();
		} else if(ACTION_IMPORT_INFOS.equals(cmd)) {
			importInfos();
		} else {
			
			if(dialog == null) initGUI();
			if(dialog == null) return;
			dialog.setLocationRelativeTo(parentFrame);
			dialog.setVisible(true);
		}
	}
	
	private void addObject() {
		// Rechecks the scenery rule here, so the method does nothing for other libraries however
		// it is reached.
		if(currentLibrary == null || !currentLibrary.isSceneryLib()) return;
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(true);
		jfc.setAcceptAllFileFilterUsed(false);
		String lastDir = config.get("files", "lastdir_mdl");
		if(lastDir != null) {
			jfc.setCurrentDirectory(new File(lastDir));
		}
		
		jfc.setFileFilter(new ExtensionFileFilter("MDL", Messages.get("LibraryManager.58"))); //$NON-NLS-1$ //$NON-NLS-2$

		int ret = jfc.showOpenDialog(dialog);
		if(ret == JFileChooser.APPROVE_OPTION) {
			File[] choosedFiles = jfc.getSelectedFiles();
			// The directory of the first chosen file is remembered for the next chooser. The files
			// are handed to MDLImportWorker together with the tree root.
			config.set("files", "lastdir_mdl", choosedFiles[0].getParent());
			new MDLImportWorker(parentFrame, choosedFiles, currentLibrary, libRoot).start();
		}
	}	

	private void removeFolder() {
		if(currentLibrary == null) return;
		// System and scenery libraries get an error message. A library without a parent (the root)
		// is left as it is, with no message.
		if(currentLibrary.isSystem() || currentLibrary.isSceneryLib()) {
			JOptionPane.showMessageDialog(parentFrame, Messages.get("LibraryManager.60"),  //$NON-NLS-1$
					Messages.get("LibraryManager.61"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		Library parentLib = currentLibrary.getParentLibrary();
		if(parentLib == null) return;
		
		// Contents of the whole subtree are removed before orphan detaches the library from its
		// parent. setCurrentLibrary(null) then commits the panel fields to the detached library
		// and clears the panel.
		recursiveDelete(currentLibrary);
		currentLibrary.orphan();
		setCurrentLibrary(null);		
	}
	
	private void recursiveDelete(Library l) {
		// Post-order: the children are emptied first, then this library. Sub-libraries stay
		// attached; only their objects are removed.
		List<Library> subLibs = l.getSubLibraries();
		if(subLibs != null) {
			for(Library son : subLibs) {
				recursiveDelete(son);
			}
		}
		// Suppression des objets
		LibraryElement [] copt = new LibraryElement[l.getContents().size()];
		copt = l.getContents().toArray(copt);
		for(LibraryElement le : copt) {
			l.removeObject(le);
		}
	}

	private void removeObjects() {
		if(!canRemoveObjects(currentLibrary)) return;
		int[] rows = libContentsTable.getSelectedRows();
		if(rows != null && rows.length >0) {
			// Selection indices are view rows; they are converted to model rows because the table
			// may be sorted.
			for(int i = 0; i < rows.length; i++) rows[i] = libContentsTable.convertRowIndexToModel(rows[i]);
			libContentsTableModel.remove(rows);
		}
	}
	
	private void addFolder(boolean collection) {
		// The same prompt creates plain folders and collections, and collections start out
		// significant. The new Library receives currentLibrary as its parent through the
		// constructor and is not attached anywhere else in this method.
		if(!canAddFolder(currentLibrary)) {
			JOptionPane.showMessageDialog(parentFrame, Messages.get("LibraryManager.62"),  //$NON-NLS-1$
					Messages.get("LibraryManager.63"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		JPanel jp = new JPanel(new BorderLayout());
		String lbl = collection ? Messages.get("LibraryManager.64") : Messages.get("LibraryManager.65"); //$NON-NLS-1$ //$NON-NLS-2$
		jp.add(new JLabel(lbl), BorderLayout.NORTH);
		JTextField jtf = new JTextField(collection ? Messages.get("LibraryManager.66") : Messages.get("LibraryManager.67"));  //$NON-NLS-1$ //$NON-NLS-2$
		jp.add(jtf, BorderLayout.CENTER);
		int ret = JOptionPane.showConfirmDialog(dialog, jp, Messages.get("LibraryManager.68"), JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
		if(ret == JOptionPane.OK_OPTION) {
			String libName = jtf.getText();
			// An empty name or a cancelled prompt creates nothing.
			if(libName != null && !"".equals(libName)) { //$NON-NLS-1$
				Library l = new Library(
						currentLibrary, 
						libName, 
						null, 
						collection ? Messages.get("LibraryManager.69") : Messages.get("LibraryManager.70")); //$NON-NLS-1$ //$NON-NLS-2$
				l.setSignificant(collection);
				l.setSystem(false);
				l.setSceneryLib(false);
				l.setCollection(collection);
				// Expands the parent node so the new child is visible.
				if(currentLibraryTreeNode != null) libTree.expandPath(currentLibraryTreeNode.pathFromRoot());
			}			
		}
	}
	
	private void addBGL() {
		// Collections and scenery libraries cannot take BGL imports and get an error; a library
		// that already has a BGL file returns silently.
		if(currentLibrary == null || currentLibrary.isCollection() || currentLibrary.isSceneryLib()) {
			JOptionPane.showMessageDialog(parentFrame, Messages.get("LibraryManager.71"),  //$NON-NLS-1$
					Messages.get("LibraryManager.72"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(currentLibrary.getBglFileName() != null) return;
		
		
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(true);
		String lastDir = config.get("files", "lastdir_lib");
		if(lastDir != null) {
			jfc.setCurrentDirectory(new File(lastDir));
		}
		
		jfc.setFileFilter(new ExtensionFileFilter("bgl", Messages.get("LibraryManager.75"))); //$NON-NLS-1$ //$NON-NLS-2$

		int ret = jfc.showOpenDialog(dialog);
		if(ret == JFileChooser.APPROVE_OPTION) {
			File[] choosedFiles = jfc.getSelectedFiles();
			config.set("files", "lastdir_lib", choosedFiles[0].getParent());
			// Hands all chosen files to ImportBGLWorker targeting the current library, then
			// expands its node.
			new ImportBGLWorker(parentFrame, choosedFiles, currentLibrary).start();
			if(currentLibraryTreeNode != null) libTree.expandPath(currentLibraryTreeNode.pathFromRoot());
		}
	}	
	
	private void importInfosXML(FileInputStream is) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities or DTDs
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser sp = spf.newSAXParser();
		// ParserAdapter turns the SAX1 parser into SAX2 events. With its default namespace
		// processing it fills in localName, which the handler below matches case-insensitively.
		ParserAdapter pa = new ParserAdapter(sp.getParser());
		ContentHandler ch = new ContentHandler() {

			// Name of the category element currently open, or null outside one. Categories are not
			// stacked, so closing an inner category clears the name for the rest of the outer one.
			private String catName;
			
			public void characters(char[] ch, int start, int length) throws SAXException {
			}

			public void endDocument() throws SAXException {
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
				if("category".equalsIgnoreCase(localName)) { //$NON-NLS-1$
					catName = null;
				}
			}

			public void endPrefixMapping(String prefix) throws SAXException {
			}

			public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			}

			public void processingInstruction(String target, String data) throws SAXException {
			}

			public void setDocumentLocator(Locator locator) {
			}

			public void skippedEntity(String name) throws SAXException {
			}

			public void startDocument() throws SAXException {
			}

			// An obj carries name and guid attributes. The GUID is decoded in the old registry
			// format first, then in the newer one, and the obj is skipped if both throw. A found
			// element is renamed and its library notified; an obj with no name or an unknown GUID
			// changes nothing.
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				if("obj".equalsIgnoreCase(localName)) { //$NON-NLS-1$
					String name = atts.getValue("name"); //$NON-NLS-1$
					String guidString = atts.getValue("guid"); //$NON-NLS-1$
					if(guidString != null) {
						GUID g = null;
						try {
							g = new GUID(GUID.decodeOldRegistry(guidString));
						} catch (Exception ex) {
							try {
								g = new GUID(GUID.decodeRegistry(guidString));
							} catch (Exception ex2) {
								g = null;
							}
						}
						if(g != null && name != null) {
							LibraryElement le = libRoot.lookupObject(g);
							if(le != null) {
								le.setName(name);
								if(le.getLibrary() != null) le.getLibrary().fireObjectUpdated(le);
							}
							// catName holds the enclosing category's name. It is cleared when that
							// category closes, so only objs inside a category write it as their
							// library's description.
							if(le != null && le.getLibrary() != null && catName != null) {
								le.getLibrary().setDescription(catName);
							}
						}
					}
				} else if("category".equalsIgnoreCase(localName)) { //$NON-NLS-1$
					catName = atts.getValue("name"); //$NON-NLS-1$
				}
			}

			public void startPrefixMapping(String prefix, String uri) throws SAXException {
			}
			
		};
		pa.setContentHandler(ch);
		pa.parse(new InputSource(is));
	}
	
	private void importInfosTXT(FileInputStream is) throws IOException {
		// Each line has the form "<guid> <name>" and is split at the first space; blank,
		// single-character and "#" lines are skipped. For example, "<guid>   Big hangar " becomes
		// the name "Big hangar". No update event is fired here, and importInfos covers that with a
		// table refresh. The reader uses the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		while((line = br.readLine())!= null) {
			line = line.trim();
			if(line.length() <2 ) continue;
			if(line.startsWith("#")) continue; //$NON-NLS-1$
			int spaceIndex = line.indexOf(' ');
			if(spaceIndex != -1) {
				GUID g = null;
				try {
					// Only the old registry format is tried. A decode error is swallowed, g stays
					// null and the line is skipped.
					g = new GUID(GUID.decodeOldRegistry(line.substring(0, spaceIndex)));
				} catch (Exception e) {

				}
				if(g != null) {
					LibraryElement le = libRoot.lookupObject(g);
					if(le != null) {
						le.setName(line.substring(spaceIndex + 1).trim());
					}
				}
			}
		}
	}
	
	/**
	 * XML and TXT files can be chosen together and are imported one by one. An error in one file
	 * is logged and the loop moves on to the next.
	 */
	private void importInfos() {
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(true);
		String lastDir = config.get("files", "lastdir_rwy12xml");
		if(lastDir != null) {
			jfc.setCurrentDirectory(new File(lastDir));
		}
		jfc.setSelectedFile(null);
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.setFileFilter(new ExtensionFileFilter("xml", Messages.get("LibraryManager.77"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The second setFileFilter call leaves both filters choosable and makes the TXT filter the
		// initial selection.
		jfc.setFileFilter(new ExtensionFileFilter("txt", Messages.get("LibraryManager.78"))); //$NON-NLS-1$ //$NON-NLS-2$

		int ret = jfc.showOpenDialog(parentFrame);
		if(ret == JFileChooser.APPROVE_OPTION) {
			File[] choosedFiles = jfc.getSelectedFiles();
			config.set("files", "lastdir_rwy12xml", choosedFiles[0].getParent());
			for(File f : choosedFiles) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
					// The extension test uses the lowercased name, so FILE.XML also goes to the
					// XML parser; other extensions are only logged.
					if(f.getName().toLowerCase().endsWith(".xml")) {
						importInfosXML(fis);
					} else if(f.getName().toLowerCase().endsWith(".txt")) {
						importInfosTXT(fis);
					} else {
						log.log(Log.DEBUG, "Unknown file type : "+f.getName());
					}
					// The stream is also closed in finally; closing a FileInputStream a second
					// time has no further effect.
					fis.close();
				} catch (Exception e) {
					log.log(e);
				} finally {
					try {
						if(fis != null) fis.close();
					} catch (Exception ex2) {
						// Ignore
					}
				}
			}
			// The fields and the table show the imported descriptions and names.
			if(currentLibrary != null) libDescriptionTextField.setText(currentLibrary.getDescription());
			// The table is refreshed once after all files, because the TXT path renames elements
			// without firing any events.
			libContentsTableModel.fireTableDataChanged();
		}
	}
}
