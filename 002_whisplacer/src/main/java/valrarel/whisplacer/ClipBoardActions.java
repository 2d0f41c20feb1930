/*
 * Provides cut, copy and paste actions for scenery elements on the map. Copy and cut snapshot the
 * current selection into a shared buffer and compute the mean position of its objects; cut also
 * removes them through an undoable edit. Paste clones each buffered object that has a position and
 * shifts the group so its mean position lands on the current map centre. The clones are then added
 * and selected. Cut and copy follow the selection only after the first "File" property change,
 * which also empties the buffer and disables all three actions.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.MapSelectionEvent;
import valrarel.whisplacer.map.MapSelectionListener;
import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.SceneryElement;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.AbstractUndoableEdit;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;

/**
 * Cut copy and paste scenery elements
 * 
 */
public class ClipBoardActions implements PropertyChangeListener {
    private final WorldMap                  map;
    private final SceneryMapModel           mapModel;
    private final MapSelectionModel         selectionModel;
    private final UndoManager               undo;
    /**
     * Reused between copies; only the first bufferSize entries are valid, and later slots may
     * still hold older objects.
     */
    private Object[]                        buffer;
    /**
     * Mean world position of the buffered objects, used by paste as the group's origin.
     */
    private Point2D                         bufferCenter;
    private int                             bufferSize = 0;
    /**
     * Set by the first "File" property change and never cleared; until then, selection changes
     * leave cut and copy disabled.
     */
    private boolean                         sceneryEnabled = false;
    private CutAction                       cutAction;
    private CopyAction                      copyAction;
    private PasteAction                     pasteAction;
    
    
    ClipBoardActions(final SceneryMapModel mapModel, WorldMap map, UndoManager undo ){
        this.map = map;
        this.mapModel = mapModel;
        this.selectionModel = map.getSelectionModel();
        this.undo = undo;
        cutAction = new CutAction();
        copyAction = new CopyAction();
        pasteAction = new PasteAction();
        selectionModel.addMapSelectionListener(new MapSelectionListener() {
            public void onSelectionChange( MapSelectionEvent event ) {
                if( sceneryEnabled ){
                    boolean selObjects = selectionModel.size() > 0;
                    cutAction.setEnabled( selObjects );
                    copyAction.setEnabled( selObjects );
                }
            }
        });
    }
    
    
    public void propertyChange( PropertyChangeEvent evt ) {
        if( evt.getPropertyName().equals( "File" ) ){
            sceneryEnabled = true;
            // Dropping the buffer means nothing from the previous file can be pasted.
            buffer = null;
            cutAction.setEnabled( false );
            copyAction.setEnabled( false );
            pasteAction.setEnabled( false );
        }
    }
    
    
    public CopyAction getCopyAction() {
        return copyAction;
    }
    
    
    public CutAction getCutAction() {
        return cutAction;
    }
    
    
    public PasteAction getPasteAction() {
        return pasteAction;
    }
    
    
    private void fillBuffer() {
        int nObjects = selectionModel.size();
        // The buffer grows to twice the needed size. Example: 3 selected with no buffer gives 6
        // slots; a later copy of 5 reuses them, while one of 7 allocates 14.
        if( buffer == null || nObjects > buffer.length ){
            buffer = new Object[2 * nObjects];
        }
        bufferSize = nObjects;
        int i = 0;
        for( Object o : selectionModel.getSelection() ){
            buffer[i++] = o;
        }
        calculateCenterPoint();
        // Paste becomes available only when something was buffered.
        pasteAction.setEnabled( bufferSize > 0 );
    }
    
    
    /**
     * Averages the positions of the buffered objects for which the model reports one. Example:
     * (0,0) and (2,4) give (1,2). If no object has a position, the centre stays (0,0).
     */
    private void calculateCenterPoint() {
        int nObj = 0;
        bufferCenter = new Point2D( 0.0, 0.0 );
        Point2D temp = new Point2D();
        for(int i=0; i<bufferSize; i++){
            Object o = buffer[i];
            if( mapModel.getPosition(o, temp) ){
                bufferCenter.x += temp.x;
                bufferCenter.y += temp.y;
                nObj++;
            }
        }
        if( nObj != 0 ){
            bufferCenter.scale( 1.0/nObj );
        }
    }
    

    /**
     * The buffer is filled first so that CutEdit snapshots the current selection; then the removal
     * is applied and posted.
     */
    private void doCut() {
        fillBuffer();
        CutEdit ce = new CutEdit( );
        ce.proceedEdit();
        undo.postEdit( ce );
    }
    
    
    /**
     * Copy changes no scenery, so no undo step is recorded.
     */
    private void doCopy() {
        fillBuffer();
    }
    
    
    private void doPaste() {
        // Pastes around the current map centre.
        PasteEdit pe = new PasteEdit( map.getCenter() );
        pe.proceedEdit();
        undo.postEdit( pe );
    }
    
    
    private class CutAction extends DefaultAction {
        CutAction(){
            super( Messages.get("ClipBoardActions.0"), Messages.get("ClipBoardActions.1"), "general/Cut");   //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            setAccelerator(KeyEvent.VK_X, InputEvent.CTRL_MASK);
            setEnabled( false );
        }
        public void actionPerformed( ActionEvent e ) {
            doCut();
        }
    }
    
    
    private class CopyAction extends DefaultAction {
        CopyAction(){
            super( Messages.get("ClipBoardActions.2"), Messages.get("ClipBoardActions.3"), "general/Copy"); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            setAccelerator(KeyEvent.VK_C, InputEvent.CTRL_MASK);
            setEnabled( false );
        }
        public void actionPerformed( ActionEvent e ) {
            doCopy();
        }
    }
    
    
    private class PasteAction extends DefaultAction {
        PasteAction(){
            super( Messages.get("ClipBoardActions.4"), Messages.get("ClipBoardActions.5"), "general/Paste"); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            setAccelerator(KeyEvent.VK_V, InputEvent.CTRL_MASK);
            setEnabled( false );
        }
        public void actionPerformed( ActionEvent e ) {
            doPaste();
        }
    }
    
    
    private class CutEdit extends AbstractUndoableEdit {
        private Object[] cutBuffer;

        CutEdit(){
            super(Messages.get("ClipBoardActions.6")); //$NON-NLS-1$
            // Private copy, so later copies or cuts that refill the shared buffer cannot change
            // what this edit removes or restores.
            cutBuffer = new Object[bufferSize];
            System.arraycopy(buffer, 0, this.cutBuffer, 0, bufferSize);
        }
        
        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            mapModel.addObjects( cutBuffer );
        }
        @Override
        public void redo() throws CannotUndoException {
            super.redo();
            proceedEdit();
        }
        
        
        void proceedEdit(){
            Log.DEBUG.log( "Proceeding to cut " + cutBuffer.length + " objects"); //$NON-NLS-1$ //$NON-NLS-2$
            mapModel.removeObjects( cutBuffer );
        }

        public boolean isSignificant() {
            return cutBuffer.length > 0;
        }
        
        @Override
        public void die() {
            this.cutBuffer = null;
        }
    }
    
    
    /**
     * Captures the buffer and its centre at construction, so a later copy does not change what
     * redo pastes.
     */
    private class PasteEdit extends AbstractUndoableEdit {
        private Point2D pointsCenter;
        private Point2D pasteCenter;
        private Object[] pasteBuffer;
        private Object[] pastedObjects;

        PasteEdit( Point2D pasteCenter ){
            super(Messages.get("ClipBoardActions.7")); //$NON-NLS-1$
            this.pointsCenter = bufferCenter.clone();
            this.pasteCenter = pasteCenter;
            this.pasteBuffer = new Object[bufferSize];
            System.arraycopy(buffer, 0, pasteBuffer, 0, bufferSize);
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            if( pastedObjects != null ) mapModel.removeObjects( pastedObjects );
        }
        @Override
        public void redo() throws CannotUndoException {
            super.redo();
            proceedEdit();
        }
        /**
         * Each run makes fresh clones, so redo adds new objects and undo removes whichever set was
         * added last. Each copy keeps its offset from the buffer centre. Example: with centre
         * (1,2), an object at (2,4) and paste centre (10,10), the copy lands at (11,12). Objects
         * without a position get no copy and leave their slot empty.
         */
        void proceedEdit(){
            pastedObjects = new Object[pasteBuffer.length];
            int i = 0;
            Point2D diff = new Point2D();
            Log.DEBUG.log("Proceeding to paste " + pasteBuffer.length + " objects"); //$NON-NLS-1$ //$NON-NLS-2$
            for( Object o : pasteBuffer ){
                if( mapModel.getPosition(o, diff) ){
                    diff.translate( -pointsCenter.x, -pointsCenter.y );
                    diff.translate( pasteCenter );
                    // Buffered objects must be SceneryElement instances for this clone.
                    Object newObject = ((SceneryElement)o).clone();
                    mapModel.setPosition(newObject, diff);
                    pastedObjects[i] = newObject;
                }
                i++;
            }
            mapModel.addObjects( pastedObjects );
            // The selection is replaced by the pasted copies.
            selectionModel.clear();
            selectionModel.add(pastedObjects);
        }

        public boolean isSignificant() {
            return pasteBuffer.length > 0;
        }
        
        @Override
        public void die() {
            this.pasteBuffer = null;
        }
    }
    
}
