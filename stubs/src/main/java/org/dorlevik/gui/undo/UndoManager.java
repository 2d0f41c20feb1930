// Stand-in for the maker's utility library (org.dorlevik): keeps the history of edits and undoes/redoes them in order.
package org.dorlevik.gui.undo;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {
    /** The history; edits before index are done, the others were undone and can be redone. */
    private final List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
    private int index = 0;
    private final List<UndoStateListener> listeners = new ArrayList<UndoStateListener>();

    /** Records an edit that has just been done; the edits that could have been redone are dropped. */
    public synchronized void postEdit(UndoableEdit edit) {
        while (edits.size() > index) {
            edits.remove(edits.size() - 1).die();
        }
        edits.add(edit);
        index++;
        fireStateChanged();
    }

    /** Index of the significant edit the next undo goes back to, or -1. */
    private int toUndo() {
        for (int i = index - 1; i >= 0; i--) {
            if (edits.get(i).isSignificant())
                return i;
        }
        return -1;
    }

    /** Index of the significant edit the next redo goes up to, or -1. */
    private int toRedo() {
        for (int i = index; i < edits.size(); i++) {
            if (edits.get(i).isSignificant())
                return i;
        }
        return -1;
    }

    public synchronized boolean canUndo() {
        int i = toUndo();
        return i >= 0 && edits.get(i).canUndo();
    }

    public synchronized boolean canRedo() {
        int i = toRedo();
        return i >= 0 && edits.get(i).canRedo();
    }

    /** Undoes the edits back to and including the last significant one. */
    public synchronized void undo() throws CannotUndoException {
        int target = toUndo();
        if (target < 0)
            throw new CannotUndoException("Nothing to undo");
        try {
            while (index > target) {
                edits.get(index - 1).undo();
                index--;
            }
        } finally {
            fireStateChanged();
        }
    }

    /** Redoes the edits up to and including the next significant one. */
    public synchronized void redo() throws CannotUndoException {
        int target = toRedo();
        if (target < 0)
            throw new CannotUndoException("Nothing to redo");
        try {
            while (index <= target) {
                edits.get(index).redo();
                index++;
            }
        } finally {
            fireStateChanged();
        }
    }

    /** The name of what undo would undo, else of what redo would redo, else "". */
    public synchronized String getDisplayName() {
        int i = toUndo();
        if (i < 0)
            i = toRedo();
        return i < 0 ? "" : edits.get(i).getDisplayName();
    }

    /** Forgets the whole history. */
    public synchronized void clear() {
        for (UndoableEdit e : edits) {
            e.die();
        }
        edits.clear();
        index = 0;
        fireStateChanged();
    }

    public synchronized void addUndoStateListener(UndoStateListener l) {
        listeners.add(l);
    }

    private void fireStateChanged() {
        for (UndoStateListener l : new ArrayList<UndoStateListener>(listeners)) {
            l.undoStateChanged(this);
        }
    }
}
