/*
 * Deletes the selected map objects as one undoable edit. It is triggered from the menu, the Delete
 * accelerator or a Delete key pressed on the map. The action is enabled whenever the selection
 * becomes non-empty, and a "File" property change enables it only for a non-null file. The edit
 * remembers which objects were selected, so undo can restore both the objects and their selection.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.MapSelectionEvent;
import valrarel.whisplacer.map.MapSelectionListener;
import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.dorlevik.gui.undo.AbstractUndoableEdit;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;

/**
 * Deletes the selected map objects via key or menu.
 * 
 */
class DeleteAction extends DefaultAction implements PropertyChangeListener {
    private final WorldMap              map;
    private final MapSelectionModel     mapSelectionModel;
    private final SceneryMapModel       mapModel;
    private final UndoManager           undo;

    
    public DeleteAction( final SceneryMapModel mapModel, WorldMap map, final UndoManager undo ){
        super( Messages.get("DeleteAction.1"), Messages.get("DeleteAction.2"), "general/Delete" );  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        this.map = map;
        this.mapModel = mapModel;
        this.undo = undo;
        this.mapSelectionModel = map.getSelectionModel();
        setAccelerator(KeyEvent.VK_DELETE);
        
        map.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed( KeyEvent e ) {
                // Reads the inherited enabled field, so the key does nothing while the action is
                // disabled; the event passed on is null.
                if( e.getKeyCode() == KeyEvent.VK_DELETE && enabled )
                    actionPerformed( null );
            }
        });
        mapSelectionModel.addMapSelectionListener(new MapSelectionListener(){
            public void onSelectionChange( MapSelectionEvent mce ) {
                setEnabled( mapSelectionModel.isEmpty() == false );
            }
        });
        setEnabled( false );
    }
    

    public void propertyChange( PropertyChangeEvent evt ) {
        if( evt.getPropertyName().equals( "File" ) ){
            setEnabled( evt.getNewValue() != null );
        }
    }
    
    
    /** Remove all selected objects from the current map. */
    public void actionPerformed( ActionEvent e ) {
        MapSelectionModel selModel = map.getSelectionModel();
        // Snapshots the selection into an array so the edit keeps its own list.
        Object[] sel = new Object[selModel.size()];
        sel = selModel.toArray(sel);
        DelEdit de = new DelEdit( sel );
        de.proceedEdit();
        // Without an undo manager the deletion is still applied, just not recorded.
        if( undo != null ) undo.postEdit( de );
    }
    
    
    /**
     * The undoable delete operation
     */
    private class DelEdit extends AbstractUndoableEdit {
        private Object[] so;
        private boolean[] selected;
        
        DelEdit( Object[] so ){
            super(Messages.get("DeleteAction.4")); //$NON-NLS-1$
            this.so = so;
            // Recorded before proceedEdit removes the objects; on undo, only the flagged objects
            // are put back into the selection.
            this.selected = new boolean[so.length];
            int i=0;
            for( Object o : so ){
                selected[i++] = mapSelectionModel.contains(o);
            }
        }
        
        @Override
        public void die() {
            super.die();
            this.so = null;
            this.selected = null;
        }
        
        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            // Objects are re-added before they are reselected.
            mapModel.addObjects( so );
            for( int i=0; i<selected.length; i++ ){
                if( selected[i] ) mapSelectionModel.add( so[i] );
            }
        }

        @Override
        public void redo() throws CannotUndoException {
            super.redo();
            proceedEdit();
        }
        
        /** Perform the action */
        void proceedEdit(){
            mapModel.removeObjects( so );
        }

        /**
         * An empty selection records an edit that is not significant.
         */
        public boolean isSignificant() {
            return so.length > 0;
        }
    }
}
