/*
 * Renders library tree rows by first building the default label and then, for library nodes only,
 * setting an icon and font by kind: collection, current scenery library, BGL-backed library or
 * plain folder. Icons are loaded from PNG resources beside the class, and the two fonts are
 * derived when the first library node is drawn.
 */
package valrarel.whisplacer.library;

import java.awt.Component;
import java.awt.Font;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class LibraryTreeCellRenderer extends DefaultTreeCellRenderer {
	private Icon bglIcon = initIcon("bgl");
	private Icon collectionIcon = initIcon("collection");
	private Icon folderOpenIcon = initIcon("folder-open");
	private Icon folderCloseIcon = initIcon("folder-close");
    private Icon currentSceneryIcon = initIcon("currentscenery");
	private Font italicFont;
    private Font boldFont;
    private Font normalFont;

	/**
	 * Loads name.png relative to this class and returns null when the resource is absent; the bgl,
	 * collection and scenery branches apply their icon only when it is non-null.
	 */
	private Icon initIcon(String name) {
        URL u = getClass().getResource(name + ".png");
        if (u != null) return new ImageIcon(u);
        return null;
	}

	
	public Component getTreeCellRendererComponent(
			JTree tree, 
			Object value, 
			boolean sel, 
			boolean expanded, 
			boolean leaf, 
			int row, 
			boolean hasFocus) {
		
		Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		if (value instanceof LibraryTreeModel.LibraryTreeNode) {
			LibraryTreeModel.LibraryTreeNode ltn = (LibraryTreeModel.LibraryTreeNode)value;
			Library lib = ltn.getLibrary();
			// The italic and bold fonts are derived once, from the renderer's font at the first
			// library node drawn.
			if (italicFont == null || boldFont == null) {
				Font f = getFont();
				italicFont = f.deriveFont(Font.ITALIC);
                boldFont = f.deriveFont(Font.BOLD);
			}
			// The checks run in this order, so a library that is both a collection and a scenery
			// library gets the collection styling.
			if (lib.isCollection()) {
				if (collectionIcon != null) setIcon(collectionIcon); // better than leaf
				setFont(italicFont);
			}
			else if (lib.isSceneryLib()) {
			    if (currentSceneryIcon != null) setIcon(currentSceneryIcon);
                setFont(boldFont);
			}
			else if (lib.getBglFileName() != null) {
				if (bglIcon != null) setIcon(bglIcon);
				setFont(normalFont);
			}
			else {
				if (expanded) setIcon(folderOpenIcon);
				else setIcon(folderCloseIcon); // better than leaf
				setFont(normalFont);
			}
		}
		return c;
	}
}
