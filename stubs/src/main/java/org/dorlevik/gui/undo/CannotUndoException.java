// Stand-in for the maker's utility library (org.dorlevik): thrown when an edit cannot be undone or redone.
package org.dorlevik.gui.undo;

public class CannotUndoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CannotUndoException(String message) {
        super(message);
    }
}
