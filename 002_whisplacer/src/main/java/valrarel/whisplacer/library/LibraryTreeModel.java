/*
 * Mirrors a hierarchy of Library objects as a Swing tree model, with one node per library. The
 * constructor builds the whole node tree depth-first from the root library, then installs it as
 * the model's root. Each node listens to its own library. On a "Tree" property event, the node
 * rebuilds its child list: it keeps the nodes of libraries it already had and builds new subtrees
 * for libraries it did not. It then has the model fire a structure change for itself.
 */
package valrarel.whisplacer.library;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class LibraryTreeModel extends DefaultTreeModel {

    public LibraryTreeModel(Library libRoot) {
        // The root is passed as null here and set only after the tree is built, because each node
        // needs a reference to this model when it is created.
        super(null);
        LibraryTreeNode rootNode = new LibraryTreeNode(null, libRoot, this);
        createLibraryTreeNodes(libRoot, rootNode);
        setRoot(rootNode);
    }

    void fireNodeChanged(LibraryTreeNode node) {
        this.nodeStructureChanged(node);
    }

    /**
     * Recurses depth-first, so a child node is added to its parent only after the child's own
     * subtree is complete. Children follow the order of getSubLibraries, and a null list leaves
     * the node a leaf.
     */
    private void createLibraryTreeNodes(Library topLib, LibraryTreeNode topTree) {
        List<Library> subLibs = topLib.getSubLibraries();
        if (subLibs != null) {
            for (Library lib : subLibs) {
                LibraryTreeNode dnt = new LibraryTreeNode(topTree, lib, this);
                createLibraryTreeNodes(lib, dnt);
                topTree.addSon(dnt);
            }
        }
    }

    /**
     * A tree node bound to one Library. It keeps its parent and its ordered children itself rather
     * than using DefaultMutableTreeNode.
     */
    class LibraryTreeNode implements PropertyChangeListener, TreeNode {

        private Library lib;
        private final LibraryTreeModel treeModel;
        private ArrayList<LibraryTreeNode> sons = new ArrayList<LibraryTreeNode>();
        private LibraryTreeNode parent;

        LibraryTreeNode(LibraryTreeNode parent, Library lib, LibraryTreeModel ltm) {
            this.parent = parent;
            this.lib = lib;
            this.treeModel = ltm;
            // Registering here is what routes the library's "Tree" events to propertyChange.
            lib.addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("Tree")) {
                ArrayList<LibraryTreeNode> newSons = new ArrayList<LibraryTreeNode>(sons.size() + 2);
                List<Library> subLibs = lib.getSubLibraries();
                if (subLibs != null) {
                    for (Library l : subLibs) {
                        // Example: old children are nodes for A and B, and the current
                        // sub-libraries are B and C. The result reuses B's node, builds a fresh
                        // subtree for C, and drops A's node.
                        int idx = indexOfLibrary(l);
                        if (idx != -1) {
                            newSons.add(sons.get(idx));
                        } else {
                            LibraryTreeNode ltn = new LibraryTreeNode(this, l, treeModel);
                            treeModel.createLibraryTreeNodes(l, ltn);
                            newSons.add(ltn);
                        }
                    }
                }
                // The list is replaced before the event fires, so views that query the model
                // during the event see the new children.
                this.sons = newSons;
                // nodeStructureChanged makes listening views reload everything below this node,
                // which covers reordered, added and removed children at once.
                this.treeModel.fireNodeChanged(this);
            }
        }

        protected Library getLibrary() {
            return lib;
        }

        private int indexOfLibrary(Library l) {
            for (int i = 0; i < sons.size(); i++) {
                // Matches by reference identity, not equals. A different Library object with equal
                // content gets a new node.
                if (sons.get(i).getLibrary() == l) {
                    return i;
                }
            }
            return -1;
        }

        void addSon(LibraryTreeNode lNode) {
            sons.add(lNode);
        }

        public Enumeration<LibraryTreeNode> children() {
            return Collections.enumeration(sons);
        }

        public boolean getAllowsChildren() {
            return true;
        }

        public TreeNode getChildAt(int childIndex) {
            return sons.get(childIndex);
        }

        public int getChildCount() {
            return sons.size();
        }

        public int getIndex(TreeNode node) {
            return sons.indexOf(node);
        }

        public TreeNode getParent() {
            return parent;
        }

        public boolean isLeaf() {
            return sons.size() == 0;
        }

        /**
         * Builds the path by prepending each node while climbing the parents, so the root ends up
         * first. For root R, child X and grandchild Y, calling this on Y yields [R, X, Y].
         */
        public TreePath pathFromRoot() {
            LinkedList<TreeNode> ltn = new LinkedList<TreeNode>();
            getPath(ltn);
            TreeNode[] elts = new TreeNode[ltn.size()];
            elts = ltn.toArray(elts);
            return new TreePath(elts);
        }

        private void getPath(LinkedList<TreeNode> nodes) {
            nodes.addFirst(this);
            if (parent != null && (parent instanceof LibraryTreeNode)) {
                parent.getPath(nodes);
            }
        }

        @Override
        public String toString() {
            return lib.getName();
        }
    }
}
