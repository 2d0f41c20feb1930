/*
 * Wraps a batch of objects added to a SceneryMapModel as one undoable step. Undo removes the whole
 * batch from the model and redo adds it back, each after the base class's own undo or redo step.
 */
package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.scenery.LibraryObject;

import java.util.ArrayList;

import org.dorlevik.gui.undo.AbstractUndoableEdit;
import org.dorlevik.gui.undo.CannotUndoException;

/**
 * Undoable add group of objects action.
 */
class MultiAddEdit extends AbstractUndoableEdit {
    // <editor-fold defaultstate="collapsed" desc="Fields">

    private final SceneryMapModel mapModel;
    private LibraryObject[] objects;

    // </editor-fold>
    MultiAddEdit(String string, SceneryMapModel mapModel, ArrayList<LibraryObject> objectsList) {
        super(string);
        this.mapModel = mapModel;
        // The list's contents are copied into an array at construction, so later changes to the
        // list do not alter what undo and redo act on.
        this.objects = new LibraryObject[objectsList.size()];
        this.objects = objectsList.toArray(this.objects);
    }

    @Override
    public void undo() throws CannotUndoException {
        // The base class runs first, so if it throws CannotUndoException the model is left
        // untouched.
        super.undo();
        this.mapModel.removeObjects(this.objects);
    }

    @Override
    public void redo() throws CannotUndoException {
        super.redo();
        this.mapModel.addObjects(this.objects);
    }
}
