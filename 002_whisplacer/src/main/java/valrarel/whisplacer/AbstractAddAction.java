/*
 * Turns the map into a placement tool. Once the action is activated, each single left click is
 * converted to a world position, and the subclass builds an object of the handled class there. The
 * object is added to the scenery model, and the addition is posted as an undoable edit. Escape, a
 * one-shot request or the interface configuration switch ends the tool. The most recently selected
 * object of the handled class serves as a template for new objects. The action stays disabled
 * until a "File" property change carries a non-null value, and the one-shot proxy shares all its
 * state.
 */
package valrarel.whisplacer;

import valrarel.whisplacer.map.MapSelectionEvent;
import valrarel.whisplacer.map.MapSelectionListener;
import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.dorlevik.conf.Config;
import org.dorlevik.conf.ConfigChangeEvent;
import org.dorlevik.conf.ConfigChangeListener;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.CursorFactory;
import org.dorlevik.gui.undo.AbstractUndoableEdit;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;

/**
 * Define an action that will add objects on a single click
 * 
 */
public abstract class AbstractAddAction extends DefaultAction implements PropertyChangeListener {
    /**
     * Action value key that mirrors the activated flag, so components listening to the action can
     * see whether the tool is on.
     */
    public static final String ACTIVATED = "Activated";
    private final SceneryMapModel model;
    private final UndoManager  undo;
    protected final WorldMap    map;
    private final MapSelectionModel mapSelectionModel;
    /**
     * True between activation and deactivation; it gates clicks, cursor updates and the Escape
     * handler.
     */
    private boolean activated = false;
    /**
     * Set for a single activation by the one-shot proxy or by a subclass, and cleared after the
     * next placement.
     */
    protected boolean oneShot = false;
    /**
     * Follows the interface one-shot setting; it stays false when there is no global
     * configuration.
     */
    private boolean alwaysOneShot = false;
    /**
     * Template passed to buildObject; null until an object of the handled class is added to the
     * selection, and never cleared afterwards.
     */
    private Object lastAdded;
    /**
     * Only instances of this class become templates.
     */
    protected Class<?> clazz;
    private Cursor addCursor;

    
    /**
     * Build a new action.
     *  
     * @param name
     * @param description
     * @param icon
     * @param cl
     * @param map
     * @param mapModel
     * @param undo 
     */
    public AbstractAddAction( String name, String description, String icon, Class<?> cl, WorldMap map, SceneryMapModel mapModel, UndoManager undo ){
        super(name, description, icon);
        this.model = mapModel;
        this.undo = undo;
        this.map = map;
        this.clazz = cl;
        this.mapSelectionModel = map.getSelectionModel();
        // The action starts inactive and disabled; propertyChange enables it once a file is
        // present.
        super.putValue(ACTIVATED, false);
        setEnabled(false);
        map.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked( MouseEvent e ) {
                mouseClick( e );
            }
            @Override
            public void mousePressed(MouseEvent e) {
                // Reapplies the add cursor on every press and release while the tool is active.
                if( activated )
                    setMapCursor();
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                if( activated )
                    setMapCursor();
            }
        });
        map.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                if( e.getKeyCode() == KeyEvent.VK_ESCAPE && activated )
                    setActivated( false );
            }
        });
        mapSelectionModel.addMapSelectionListener(new MapSelectionListener(){
            public void onSelectionChange( MapSelectionEvent mce) {
                selectionChanged(mce);
            }
        });
        Config conf = Config.getGlobalConfig();
        if( conf != null ){
            // Reads the one-shot flag and writes the default true when it is absent. The listener
            // then keeps the flag in step with later changes to that exact section and key.
            alwaysOneShot = conf.getBooleanOrSet(ConfigConstants.SECTION_INTERFACE, ConfigConstants.KEY_ONESHOTADD, true);
            conf.addConfigChangeListener(new ConfigChangeListener(){
                public void configChange( ConfigChangeEvent e ) {
                    if( e.getSection().equals(ConfigConstants.SECTION_INTERFACE) && e.getKey().equals(ConfigConstants.KEY_ONESHOTADD) )
                        alwaysOneShot = e.getSource().getBoolean(ConfigConstants.SECTION_INTERFACE, ConfigConstants.KEY_ONESHOTADD, true);
                }
            });    
        }
    }
    

    /**
     * Enables the action only while the "File" property holds a non-null value; other properties
     * are ignored.
     */
    public void propertyChange( PropertyChangeEvent evt ) {
        if( "File".equals( evt.getPropertyName()) ){
            setEnabled( evt.getNewValue() != null );
        }
    }

    
    /**
     * Set the cursor to display.
     * @param addCursor
     */
    public void setAddCursor( Cursor addCursor ) {
        this.addCursor = addCursor;
    }

    
    /** Set the cursor to text. */
    public void setAddCursor( String text ){
        setAddCursor(CursorFactory.makeTextCursor(text));
    }

    
    /**
     * Falls back to the map's hand cursor when no add cursor was set.
     */
    private void setMapCursor() {
        if( addCursor != null )
            map.setCursor(addCursor);
        else
            map.setHandCursor();
    }

    
    /**
     * Deactivating clears the status line, restores the cursor and calls release on the map.
     * Activating shows the status hint, sets the add cursor and calls tryLock on the map with this
     * action. In both cases the ACTIVATED value is updated last.
     */
    public void setActivated( boolean activated ) {
        this.activated = activated;
        if( !activated ){
            Log.STATUS.log("");
            map.resetCursor();
            map.release(this);
        } else {
            Log.STATUS.log(Messages.getString("AbstractAddAction.22"));
            setMapCursor();
            map.tryLock(this);
        }
        super.putValue(ACTIVATED, activated);
    }
    
    
    private void selectionChanged( MapSelectionEvent me ) {
        // Only additions to the selection count, so deselecting never changes the template.
        if (me.getType() == MapSelectionEvent.EventType.ADD){
            Object o = me.getTarget();
            if( clazz.isInstance(o) )
                lastAdded = o;
        }
    }


    private void mouseClick( MouseEvent e ) {
        // Only a left click with a click count of one, while the tool is active, places an object;
        // higher click counts are ignored.
        if( e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON1 && activated ){
            add(e.getX(), e.getY());
            // Example: after the one-shot action, the first click adds one object, then oneShot is
            // reset and the tool turns off. With the configuration switch on, this happens after
            // every click.
            if( oneShot || alwaysOneShot ){
                oneShot = false;
                setActivated(false);
            }
        }
    }
    
    
    private void add( int x, int y ) {
        Point2D addPoint = new Point2D(x,y);
        // The pixel point is handed to map.worldPosition, and the same object is then used as the
        // world position. The heading comes from the current map rotation.
        map.worldPosition(addPoint);
        double angle = map.getRotation();
        add( addPoint, angle );
    }


    /**
     * A null from buildObject adds nothing and records no undo step. Otherwise the edit is applied
     * before it is posted, so the undo manager only holds changes already made.
     */
    public void add( Point2D addPoint, double heading ) {
        Object nObject = buildObject(lastAdded, addPoint, heading);
        Log.DEBUG.log("Adding object at " + addPoint + " from " + lastAdded); //$NON-NLS-1$ //$NON-NLS-2$
        if( nObject != null ){
            AddEdit ae = new AddEdit(nObject);
            ae.proceedEdit();
            undo.postEdit(ae);
        }
    }


    /**
     * Utility function to build the object to add
     * @param source the last added object of this kind, or null
     * @param newPosition the world position of the new object
     * @param angle the heading of the new object
     */
    protected abstract Object buildObject( Object source, Point2D newPosition, double angle );

    
    public void actionPerformed( ActionEvent e ) {
        setActivated(true);
    }

    
    
    /**
     * Undoable addition of one object: undo removes it from the model, redo re-adds the same
     * instance, and die drops the reference.
     */
    private class AddEdit extends AbstractUndoableEdit {
        private Object o;
        AddEdit( Object o ){
            super(Messages.get("AbstractAddAction.3")); //$NON-NLS-1$
            this.o = o;
        }
        @Override
        public void die() {
            super.die();
            o = null;
        }
        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            model.removeObject(o);
        }
        @Override
        public void redo() throws CannotUndoException {
            super.redo();
            proceedEdit();
        }
        
        void proceedEdit(){
            model.addObject(o);
        }
        @Override
        public boolean isSignificant() {
            return true;
        }
        
    }
    
    
    /**
     * Forwards values, listeners and enabled state to the outer action, so both behave as one
     * action. Only actionPerformed differs: it sets oneShot before activating.
     */
    private class OneShotActionProxy implements Action {
        public void addPropertyChangeListener( PropertyChangeListener listener ) {
            AbstractAddAction.this.addPropertyChangeListener( listener );
        }
        public Object getValue( String key ) {
            return AbstractAddAction.this.getValue( key );
        }
        public boolean isEnabled() {
            return AbstractAddAction.this.isEnabled();
        }
        public void putValue( String key, Object value ) {
            AbstractAddAction.this.putValue(key, value);
        }
        public void removePropertyChangeListener( PropertyChangeListener listener ) {
            AbstractAddAction.this.removePropertyChangeListener(listener);
        }
        public void setEnabled( boolean b ) {
            AbstractAddAction.this.setEnabled(b);
        }
        public void actionPerformed( ActionEvent e ) {
            oneShot = true;
            AbstractAddAction.this.actionPerformed(e);
        }
    }

    
    /** 
     * Get an action that will add only one instance of an object 
     */
    public Action getOneShotAction(){
        // A new proxy is created on every call.
        return new OneShotActionProxy();
    }

}
