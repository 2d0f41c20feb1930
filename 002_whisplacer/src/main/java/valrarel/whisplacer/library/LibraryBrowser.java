package valrarel.whisplacer.library;

import valrarel.whisplacer.utils.DefaultAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.dorlevik.gui.JListMutable;

/**
 * LibraryBrowser: panel for showing library elements as a list of thumbnails. Uses a JTree for displaying the
 * library names.
 */
public class LibraryBrowser extends JPanel {

	private LibraryTreeModel treeModel;

	private JTree libTree;

	private BrowserListModel thumbsListModel;

	private JListMutable thumbsView;

	private LibraryElement lastSelectedObject;

	private ThumbnailRenderer thumbRenderer;

	public LibraryBrowser(LibraryTreeModel libTreeModel) {
		this.treeModel = libTreeModel;
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		final JComboBox viewChooseComboBox = new JComboBox(new Object[] {
				Messages.get("LibraryBrowser.1"),
		});
		viewChooseComboBox.setEditable(false);
		viewChooseComboBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		viewChooseComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The chooser has only one entry, so index 0 is the only view.
				int sel = viewChooseComboBox.getSelectedIndex();
				if (sel==0) {
					setThumbnailRenderer();
				}
			}
		});
		add(viewChooseComboBox, BorderLayout.NORTH);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		this.add(splitPane, BorderLayout.CENTER);

		/* left half: a tree containing the libraries */
		libTree = new JTree(treeModel);
		libTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		libTree.setCellRenderer(new LibraryTreeCellRenderer());
		splitPane.setLeftComponent(new JScrollPane(libTree));

		thumbsListModel = new BrowserListModel();

		libTree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent e) {
				onTreeClick(e);
			}
		});

		/* right half: thumbnails view of the selected library */
		thumbsView = new JListMutable(thumbsListModel);
		setThumbnailRenderer();

		thumbsView.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skip the intermediate events of a mouse drag so lastSelectedObject is updated
				// once, when the selection is complete.
				if (e.getValueIsAdjusting()) {
					return;
				}
				onListSelection();
			}
		});
		splitPane.setRightComponent(new JScrollPane(thumbsView));
	}

	private void onTreeClick(TreeSelectionEvent tse) {
		LibraryTreeModel.LibraryTreeNode node = (LibraryTreeModel.LibraryTreeNode) libTree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		Object nodeInfo = node.getLibrary();
		if (nodeInfo == null || (!(nodeInfo instanceof Library))) {
			return;
		}
		thumbsListModel.setCurrentLibrary((Library) nodeInfo);
		// Restore the remembered element only if it belongs to the library just selected, compared
		// by identity. Otherwise forget it so it cannot point into a library that is not shown.
		if (lastSelectedObject != null && lastSelectedObject.getLibrary() == nodeInfo) {
			// restore last selection
			thumbsView.clearSelection();
			thumbsView.setSelectedValue(lastSelectedObject, true);
			thumbsView.repaint();
		}
		else {
			resetLastSelectedObject();
		}
	}

	/**
	 * Two fixed decimals with optional integer digits: 12.5 becomes "12.50", and 0.5 becomes
	 * ".50".
	 */
	private static DecimalFormat DF2 = new DecimalFormat("##.00");
	
	/**
	 * Requires lastSelectedObject to be non-null.
	 */
	private String getSelectedObjectTooltipText() {
		StringBuffer sgb = new StringBuffer("");
		sgb.append("<html><body bgColor=\"d0d000\">"); //$NON-NLS-1$
		sgb.append("<b>"); //$NON-NLS-1$
		sgb.append(lastSelectedObject.getName());
		sgb.append("</b>"); //$NON-NLS-1$
		sgb.append("<br>"); //$NON-NLS-1$
		sgb.append(lastSelectedObject.getGUID());
		sgb.append("<br><br>"); //$NON-NLS-1$
		sgb.append(Messages.get("LibraryBrowser.14")); //$NON-NLS-1$
		// Extents are listed in the order X, Z, Y. getBBoxString uses X, Y, Z.
		sgb.append(DF2.format(lastSelectedObject.getBboxMaxX() - lastSelectedObject.getBboxMinX()));
		sgb.append(" m, "); //$NON-NLS-1$
		sgb.append(DF2.format(lastSelectedObject.getBboxMaxZ() - lastSelectedObject.getBboxMinZ()));
		sgb.append(" m, "); //$NON-NLS-1$
		sgb.append(DF2.format(lastSelectedObject.getBboxMaxY() - lastSelectedObject.getBboxMinY()));
		sgb.append(" m");
		return sgb.toString();
	}

	private void onListSelection() {
		lastSelectedObject = (LibraryElement) thumbsView.getSelectedValue();
	}

	/**
	 * If a new selection is made in the library browser, the new selection is parked in here as well.
	 * 
	 * @return last selected library element or NULL
	 */
	public LibraryElement getLastSelectedObject() {
		return lastSelectedObject;
	}

	public void resetLastSelectedObject() {
		lastSelectedObject = null;
	}

	public void setSelectedObject(LibraryElement lo) {
		TreePath tp = getPathForObject(lo);
		// Set this before changing the tree selection. setSelectionPath triggers onTreeClick,
		// which keeps the remembered element only when its library matches the selected node. If
		// it were set afterwards, that call would clear it.
		lastSelectedObject = lo;
		if (tp != null) {
			libTree.scrollPathToVisible(tp);
			libTree.setSelectionPath(tp);
		}
		thumbsView.setSelectedValue(lastSelectedObject, true);
	}

	/**
	 * Builds the library chain from the root down by following parent links, then finds each level
	 * among the tree children by identity. Returns null if the element has no library, if the root
	 * library is not equal to the top of the chain, or if any level is missing. The argument must
	 * not be null.
	 */
	private TreePath getPathForObject(LibraryElement lo) {
		LinkedList<Library> libPath = new LinkedList<Library>();
		Library libCur = lo.getLibrary();
		while (libCur != null) {
			libPath.addFirst(libCur);
			libCur = libCur.getParentLibrary();
		}
		LibraryTreeModel.LibraryTreeNode rootNode = (LibraryTreeModel.LibraryTreeNode) libTree.getModel().getRoot();
		if (rootNode == null || libPath.size() == 0 || rootNode.getLibrary() == null
				|| !rootNode.getLibrary().equals(libPath.getFirst())) {
			return null;
		}
		TreeNode[] tpath = new TreeNode[libPath.size()];
		tpath[0] = rootNode;
		// For a chain root -> A -> B the path has three nodes. Index 0 is always the root, so
		// matching starts at 1.
		for (int i = 1; i < tpath.length; i++) {
			TreeNode tn = tpath[i - 1];
			for (int j = 0; j < tn.getChildCount(); j++) {
				LibraryTreeModel.LibraryTreeNode tnj = (LibraryTreeModel.LibraryTreeNode) tn.getChildAt(j);
				if (tnj != null && tnj.getLibrary() != null && tnj.getLibrary() == libPath.get(i)) {
					tpath[i] = tnj;
					break;
				}
			}
			if (tpath[i] == null) {
				return null;
			}
		}
		return new TreePath(tpath);
	}

	/**
	 * Show the thumbs in a nice icon view (icons for the current directory at a time).
	 */
	public void setThumbnailRenderer() {
		if (thumbRenderer == null) {
			thumbRenderer = new ThumbnailRenderer();
		}
		thumbsView.setCellRenderer(thumbRenderer);
		thumbsView.setLayoutOrientation(JListMutable.HORIZONTAL_WRAP);
		thumbsView.setVisibleRowCount(-1);
		thumbsListModel.setEdit(false);
		// Reselect the current value so it is scrolled into view after the layout change.
		Object sel = thumbsView.getSelectedValue();
		thumbsView.setSelectedValue(sel, true);
	}

	public void addThumbsMouseListener(MouseListener ml) {
		thumbsView.addMouseListener(ml);
	}

	
	private JDialog libraryBrowserDialog;
	private JOptionPane optionPane;

	/**
	 * Open up a dialog with this object as contents. Shows this library until the dialog is closed, then the selected
	 * object is returned.
	 * 
	 * @return the selected library object or NULL, if nothing was selected or the dialog was cancelled.
	 */
	public LibraryElement openDialog() {
		return openDialog(null);
	}

	/**
	 * Open up a dialog with this object as contents. Shows this library until the dialog is closed, then the selected
	 * object is returned.
	 * @param selected select this element first.
	 * @return the selected library object or NULL, if nothing was selected or the dialog was cancelled.
	 */
	public LibraryElement openDialog(LibraryElement selected) {
		// The dialog, option pane and listeners are created on the first call only. Later calls
		// reuse them, so the double-click listener is never added twice.
		if (libraryBrowserDialog == null) {
			// Modal with no owner, so setVisible(true) below blocks until the listener hides the
			// dialog.
			libraryBrowserDialog = new JDialog((JFrame) null, true);
			libraryBrowserDialog.setTitle(Messages.get("LibraryBrowser.18")); //$NON-NLS-1$
			libraryBrowserDialog.setSize(890, 620);
			
			optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			optionPane.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					String prop = evt.getPropertyName();

					if (JOptionPane.VALUE_PROPERTY.equals(prop)) {
						Object value = optionPane.getValue();

						// An explicit cancel drops the selection here. Any result other than OK or a
						// double click, including closing the window, drops it once the dialog is hidden.
						if (value.equals(JOptionPane.CANCEL_OPTION)) {
							lastSelectedObject = null;
						}
						libraryBrowserDialog.setVisible(false);
					}
				}
			});
			libraryBrowserDialog.setContentPane(optionPane);
			libraryBrowserDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			addThumbsMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
						// A double left click on a thumbnail confirms like OK.
						optionPane.setValue(JOptionPane.OK_OPTION);
					}
				}
			});
		}

		// A property change fires only when the value changes. Resetting it here lets a second OK
		// in a later dialog still notify the listener. While the dialog is hidden, the reset event
		// only hides it again.
		optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		// A null preselection also clears any element remembered from an earlier dialog.
		lastSelectedObject = selected;
		if (selected != null) {
			setSelectedObject(selected);
		} else {
			thumbsView.clearSelection();
		}
		libraryBrowserDialog.setVisible(true);
		if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
			lastSelectedObject = null;
		}
		
		// Reached only after the modal dialog is hidden. Null after cancel or when nothing was
		// chosen.
		return lastSelectedObject;
	}

	/**
	 * Returns every selected thumbnail, but only when the single-selection dialog returned an
	 * element. Returns null after cancel.
	 */
	public LibraryElement[] openDialogMultiple(LibraryElement selected) {
		LibraryElement le = openDialog(selected);
		if (le != null) {
			Object[] selArray = thumbsView.getSelectedValues();
			if (selArray != null) {
				LibraryElement[] leArray = new LibraryElement[selArray.length];
				System.arraycopy(selArray, 0, leArray, 0, selArray.length);
				return leArray;
			}
		}
		return null;
	}

	public LibraryElement[] openDialogMultiple() {
		return openDialogMultiple(null);
	}
	
	private Action action;
	
	/**
	 * Created once and shared, so every user of the action opens the same dialog.
	 */
	public Action getBrowseLibraryAction() {
		if (action == null) {
			action = new DefaultAction(Messages.get("LibraryBrowser.19"), Messages.get("LibraryBrowser.20"), "navigation/Home") { //$NON-NLS-1$ //$NON-NLS-2$
				public void actionPerformed(ActionEvent e) {
					openDialog();
				}
			};
		}
		return action;
	}
	
}
