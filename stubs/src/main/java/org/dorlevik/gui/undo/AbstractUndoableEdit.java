// Stand-in for the maker's utility library (org.dorlevik): base edit that tracks its done/undone/dead state.
package org.dorlevik.gui.undo;

public abstract class AbstractUndoableEdit implements UndoableEdit {
    private final String name;
    private boolean done = true;
    private boolean alive = true;

    public AbstractUndoableEdit(String name) {
        this.name = name;
    }

    /** Subclasses call this first, then revert their change. */
    public void undo() throws CannotUndoException {
        if (!canUndo())
            throw new CannotUndoException("Cannot undo " + name);
        done = false;
    }

    /** Subclasses call this first, then apply their change again. */
    public void redo() throws CannotUndoException {
        if (!canRedo())
            throw new CannotUndoException("Cannot redo " + name);
        done = true;
    }

    public boolean canUndo() {
        return alive && done;
    }

    public boolean canRedo() {
        return alive && !done;
    }

    public void die() {
        alive = false;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isSignificant() {
        return true;
    }
}
