/*
 * Presents a library tree as a four-column tree table: name, version, current export status and an
 * editable future export state. A library's children are its sub-libraries followed by its
 * elements, and getChild, getChildCount and getIndexOfChild all rely on that same ordering. Cells
 * are HTML strings whose background colour is picked by export state. Edits to the last column
 * write the state into the library objects and then fire change events along tree paths built by
 * walking parent libraries up to the root.
 */
package valrarel.whisplacer.fspreview;

import valrarel.whisplacer.library.Library;
import valrarel.whisplacer.library.LibraryElement;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

class ExportStatusTableModel extends AbstractTreeTableModel {
    /**
     * Header labels; index i must line up with COLUMNS_CLASS[i] and with the switch cases in
     * getValueAtLib and getValueAtElt.
     */
    private final static String[] COLUMNS =
            { Messages.get("ExportStatusTableModel.24"), //$NON-NLS-1$
              Messages.get("ExportStatusTableModel.2"), //$NON-NLS-1$
              Messages.get("ExportStatusTableModel.3"), //$NON-NLS-1$
              Messages.get("ExportStatusTableModel.4")  //$NON-NLS-1$
             };

    /**
     * The last column reports ExportState, the only value type setValueAt accepts.
     */
    private final static Class<?>[] COLUMNS_CLASS = { String.class, String.class, String.class,
            ExportState.class };

    ExportStatusTableModel(Library libRoot) {
        super(libRoot);
    }

    /**
     * Sub-libraries come first, then elements: with 2 sub-libraries, index 1 returns the second
     * sub-library and index 3 returns contents.get(1). A null sub-library list counts as zero.
     */
    public Object getChild(Object parent, int index) {
        if (parent instanceof Library) {
            Library lib = (Library) parent;
            List<Library> subLibs = lib.getSubLibraries();
            int nSubLibs = 0;
            if (subLibs != null)
                nSubLibs = subLibs.size();
            if (index < nSubLibs)
                return subLibs.get(index);
            return lib.getContents().get(index - nSubLibs);
        }
        return null;
    }

    /**
     * Sum of sub-libraries and elements, matching the index ranges getChild uses; nodes that are
     * not libraries have no children.
     */
    public int getChildCount(Object parent) {
        if (parent instanceof Library) {
            Library lib = (Library) parent;
            List<Library> subLibs = lib.getSubLibraries();
            int nSubLibs = 0;
            if (subLibs != null)
                nSubLibs = subLibs.size();
            int nElts = lib.getContents().size();
            return nSubLibs + nElts;
        }
        return 0;
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    public Class<?> getColumnClass(int column) {
        return COLUMNS_CLASS[column];
    }

    /**
     * Inverse of getChild: a sub-library maps to its list position, and an element to its content
     * position shifted by the sub-library count, so content index 0 after 2 sub-libraries gives 2.
     * Anything unmatched falls through to 0.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof Library) {
            Library lib = (Library) parent;
            List<Library> subLibs = lib.getSubLibraries();
            int nSubLibs = 0;
            if (subLibs != null)
                nSubLibs = subLibs.size();
            if (child instanceof Library) {
                Library subLib = (Library) child;
                if (subLibs != null)
                    return subLibs.indexOf(subLib);
            }
            if (child instanceof LibraryElement) {
                LibraryElement le = (LibraryElement) child;
                return nSubLibs + lib.getContents().indexOf(le);
            }
        }
        return 0;
    }

    public String getColumnName(int index) {
        return COLUMNS[index];
    }

    public Object getValueAt(Object obj, int column) {
        if (obj instanceof Library) {
            Library lib = (Library) obj;
            return getValueAtLib(lib, column);
        }
        if (obj instanceof LibraryElement) {
            LibraryElement elt = (LibraryElement) obj;
            return getValueAtElt(elt, column);
        }
        return null;
    }

    /**
     * Indexed by ExportState ordinal, so the order must follow the enum; LEAVE has no colour and
     * renders without a background.
     */
    private String EXPORT_COLORS[] = { null, // LEAVE
            "#f1a35f", // NOT_EXPORTED: orange
            "#88d6fb", // EXPORT_GUID
            "#88d6fb", // EXPORT_MODEL
            "#3ffb70" // EXPORT_AUTO
            };

    private String makeColorString(ExportState es) {
        return makeColorString(EXPORT_COLORS[es.ordinal()], es.toString());
    }

    /**
     * Wraps the label in HTML and adds a body background only when a colour is given.
     */
    private String makeColorString(String color, String v) {
        if (color != null)
            return "<html><body bgColor=\"" + color + "\">" + v; //$NON-NLS-1$ //$NON-NLS-2$
        return "<html>" + v.toString(); //$NON-NLS-1$        
    }

    /**
     * Summarises the elements the library iterates: all exported gives the exported message on the
     * blue background, and none exported gives the not-exported message on orange. A mix, such as
     * 1 of 2, or an empty library gives an empty string.
     */
    private String inspectChildrenExport(Library l) {
        int nExported = 0;
        int nTotal = 0;
        for (LibraryElement le : l) {
            nTotal++;
            if (le.isExported())
                nExported++;
        }
        if (nExported == nTotal && nTotal != 0) {
            return "<html><body bgColor=\"#88d6fb\">" + //$NON-NLS-1$
                   Messages.get("ExportStatusTableModel.21") + //$NON-NLS-1$
                   "</html>"; //$NON-NLS-1$
        }
        if (nExported == 0 && nTotal != 0)
            return "<html><body bgcolor=\"#f1a35f\">" + Messages.get("ExportStatusTableModel.23") + "</html>"; //$NON-NLS-1$
        return ""; //$NON-NLS-1$
    }

    public Object getValueAtLib(Library lib, int column) {
        switch (column) {
        case 0:
            return lib.getName();
        case 1:
            return ""; //$NON-NLS-1$
        case 2:
            return inspectChildrenExport(lib);
        case 3:
            return makeColorString(lib.getGlobalExportState());
        }
        return null;
    }

    public Object getValueAtElt(LibraryElement elt, int column) {
        switch (column) {
        case 0:
            // Name and GUID are joined with one space.
            return elt.getName() + " " + elt.getGUID(); //$NON-NLS-1$
        case 1:
            String ver = elt.getFsVersion();
            if (elt.isAnimated())
                ver += " (anim)"; //$NON-NLS-1$
            return ver;
        // Exported elements share the EXPORT_GUID colour and differ only in label, by whether they
        // go out as MDL; other elements get the NOT_EXPORTED colour.
        case 2:
            if (elt.isExported()) {
                if (elt.isExportedAsMdl())
                    return makeColorString(EXPORT_COLORS[2], Messages.get("ExportStatusTableModel.17")); //$NON-NLS-1$
                return makeColorString(EXPORT_COLORS[2], Messages.get("ExportStatusTableModel.18")); //$NON-NLS-1$
            }
            return makeColorString(EXPORT_COLORS[1], Messages.get("ExportStatusTableModel.19")); //$NON-NLS-1$
        case 3:
            return makeColorString(elt.getFutureExportState());
        }
        return null;
    }

    /**
     * Only the future export state column can be edited.
     */
    public boolean isCellEditable(Object node, int column) {
        if (column == 3)
            return true;
        return false;
    }

    /**
     * Values other than ExportState are ignored. For an element, only its own row is refreshed,
     * addressed through its library's path and its index there.
     */
    public void setValueAt(Object value, Object node, int column) {
        if (column == 3) {
            if (!(value instanceof ExportState))
                return;
            ExportState es = (ExportState) value;
            if (node instanceof LibraryElement) {
                LibraryElement le = (LibraryElement) node;
                le.setFutureExportState(es);
                TreePath tp = makeTreePathFrom(le.getLibrary());
                modelSupport.fireChildChanged(tp, getIndexOfChild(le.getLibrary(), le), le);
                return;
            }
            // A library change cascades to every nested library and element, so all direct
            // children are refreshed, and then the library's own row is refreshed in its parent.
            if (node instanceof Library) {
                Library l = (Library) node;
                recursiveChangeLib(l, es);
                // Refresh all direct children of the library
                int nChild = getChildCount(l);
                Object[] children = new Object[nChild];
                int[] indices = new int[nChild];
                for (int i = 0; i < nChild; i++) {
                    children[i] = getChild(l, i);
                    indices[i] = i;
                }
                modelSupport.fireChildrenChanged(makeTreePathFrom(l), indices, children);
                modelSupport.fireChildChanged(makeTreePathFrom(l.getParentLibrary()),
                                              getIndexOfChild(l.getParentLibrary(), l), l);
            }
        }
    }

    /**
     * Depth first: sub-libraries are updated before this library's global state and before the
     * future state of each element it iterates.
     */
    private void recursiveChangeLib(Library l, ExportState es) {
        List<Library> subLibs = l.getSubLibraries();
        if (subLibs != null)
            for (Library subLib : subLibs)
                recursiveChangeLib(subLib, es);
        l.setGlobalExportState(es);
        for (LibraryElement content : l)
            content.setFutureExportState(es);
    }

    /**
     * Collects the element, then each ancestor library up to the root, and reverses the list so
     * the root comes first: element E in library B under root A yields [A, B, E].
     */
    private TreePath makeTreePathFrom(LibraryElement le) {
        Vector<Object> path = new Vector<Object>();
        path.add(le);
        for (Library l = le.getLibrary(); l != null; l = l.getParentLibrary())
            path.add(l);
        Object[] pathInverted = new Object[path.size()];
        int n = pathInverted.length - 1;
        for (Object o : path)
            pathInverted[n--] = o;
        return new TreePath(pathInverted);
    }

    /**
     * Same walk, starting at a library; a root library gives a one-entry path.
     */
    private TreePath makeTreePathFrom(Library l) {
        Vector<Object> path = new Vector<Object>();
        for (; l != null; l = l.getParentLibrary())
            path.add(l);
        Object[] pathInverted = new Object[path.size()];
        int n = pathInverted.length - 1;
        for (Object o : path)
            pathInverted[n--] = o;
        return new TreePath(pathInverted);
    }

    /**
     * Fires a new-root event so views reload the whole tree.
     */
    public void refresh() {
        modelSupport.fireNewRoot();
    }

    /**
     * Libraries are never leaves, even when empty, and elements always are.
     */
    @Override
    public boolean isLeaf(Object node) {
        if (node instanceof Library)
            return false;
        if (node instanceof LibraryElement)
            return true;
        return super.isLeaf(node);
    }
}
