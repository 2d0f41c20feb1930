// Stand-in for the maker's utility library (org.dorlevik): told whenever an UndoManager's history changes.
package org.dorlevik.gui.undo;

public interface UndoStateListener {
    void undoStateChanged(UndoManager source);
}
