// Stand-in for the maker's utility library (org.dorlevik): one step that UndoManager can undo and redo.
package org.dorlevik.gui.undo;

public interface UndoableEdit {
    void undo() throws CannotUndoException;

    void redo() throws CannotUndoException;

    boolean canUndo();

    boolean canRedo();

    /** Drops the edit for good; it is neither undone nor redone afterwards. */
    void die();

    String getDisplayName();

    /** An insignificant edit is undone and redone together with the next significant one. */
    boolean isSignificant();
}
