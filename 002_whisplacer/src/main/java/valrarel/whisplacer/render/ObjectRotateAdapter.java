package valrarel.whisplacer.render;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.MapMouseAdapter;
import valrarel.whisplacer.map.MapSelectionModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.SceneryObject;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import org.dorlevik.collections.DoubleVector;
import org.dorlevik.collections.PointVector;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;
import org.dorlevik.gui.undo.UndoableEdit;

/**
 * @brief class to handle turning objects using the mouse Moving the mouse left and right turns the selected objects
 */
public class ObjectRotateAdapter extends MapMouseAdapter {
    /** undo manager */
    private UndoManager undo;
    /** last mouse position */
    private Point2D lastDragPoint = new Point2D();
    /** mouse position */
    private Point2D sp = new Point2D();
    /** temporary point */
    private Point2D temp = new Point2D();

    /** center point of selection */
    private Point2D centerPoint;
    /** selection model */
    private MapSelectionModel selectionModel;
    /** scaling factor */
    private double centerScaleFactor;
    /** the object model */
    private SceneryMapModel soModel;
    /** the current edit */
    private RotateEdit edit;

    /**
     * constructor
     * 
     * @param map the map
     * @param undo the undo manager
     */
    public ObjectRotateAdapter(WorldMap map, UndoManager undo) {
        super(map);
        this.undo = undo;
        this.selectionModel = map.getSelectionModel();
        // Assumes the map model is a SceneryMapModel; any other model fails this cast.
        soModel = (SceneryMapModel) map.getModel();

        // The adapter registers itself, so building one is enough to activate rotation on the map.
        map.addMouseListener(this);
        map.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Recorded on every press so the first drag delta is measured from the press point.
        lastDragPoint.set(e.getX(), e.getY());
        // button 1 with shift, no other button and no ctrl
        if (mouseConditions(e, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
                InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)
                && !selectionModel.isEmpty()) {
            // must do that on mouse press
            calculateCenterPoint();
            // must do on press, otherwise we overwrite the saved headings
            preBuildEdit();
        }
    }

    /**
     * prepare all structures to memorize the complete edit process
     */
    private void preBuildEdit() {
        // The edit stays null when the single object is not an editable scenery object, so nothing
        // is posted on release.
        if (selectionModel.size() == 1) {
            Object o = selectionModel.getFirst();
            if (o instanceof SceneryObject && soModel.isEditable(o)) {
                SceneryObject so = (SceneryObject) o;
                edit = new SingleRotateEdit(so);
            }
        } else if (selectionModel.size() == 0) {
            return;
        } else {
            // Only editable scenery objects are recorded; the edit is kept only if at least one
            // was added.
            MultiRotateEdit mre = new MultiRotateEdit(selectionModel.size());
            for (Object obj : selectionModel.getSelection()) {
                if (obj instanceof SceneryObject && soModel.isEditable(obj)) {
                    SceneryObject so = (SceneryObject) obj;
                    mre.add(so);
                }
            }
            if (mre.size() > 0) {
                edit = mre;
            }
        }
    }

    /**
     * calculate the center point for rotation
     */
    private void calculateCenterPoint() {
        Collection<?> selection = selectionModel.getSelection();
        int nObj = 0;
        // Center is the mean position of the editable scenery objects; x holds latitude, y
        // longitude.
        centerPoint = new Point2D(0, 0);
        for (Object obj : selection) {
            // only editable scenery objects count
            if (obj instanceof SceneryObject && soModel.isEditable(obj)) {
                SceneryObject so = (SceneryObject) obj;
                centerPoint.x += so.getLatitude();
                centerPoint.y += so.getLongitude();
                nObj++;
            }
        }
        // may be none is editable
        if (nObj != 0) {
            centerPoint.scale(1. / nObj);
            // Example: a center at 60° latitude (π/3 rad) gives a factor of 2.
            centerScaleFactor = 1.0 / Math.cos(centerPoint.x);
        } else {
            centerPoint = null;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // no center point on release
        centerPoint = null;
        // At most one edit is posted per press and release, and it is cleared afterwards so a
        // release without a matching press posts nothing.
        if (edit != null) {
            // register current edit
            undo.postEdit(edit);
        }
        // no edit in progress here
        edit = null;
    }

    /**
     * drag to rotate
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // current mouse position
        sp.set(e.getX(), e.getY());
        // this is drag with button 1 and shift, without button 2 and ctrl
        if (edit == null || !mouseConditions(e, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
                InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) {
            // Position is still tracked when the gesture does not match, so a later rotation does
            // not jump by the accumulated distance.
            lastDragPoint.set(e.getX(), e.getY());
            return;
        }
        // get delta
        sp.translate(-lastDragPoint.x, -lastDragPoint.y);
        // the rotation angle is the x component
        double rotateQty = sp.x;
        if (rotateQty == 0) {
            return;
        }
        Collection<?> selection = selectionModel.getSelection();

        // if single
        if (selection.size() == 1) {
            Object o = selectionModel.getFirst();
            rotateObjectSimple(o, rotateQty);
        }
        // if more objects
        else if (selection.size() > 1 && centerPoint != null) {
            for (Object o : selection) {
                rotateObjectAround(o, rotateQty);
            }
        }
        lastDragPoint.set(e.getX(), e.getY());
    }

    /**
     * rotate an object,
     * 
     * @param o object
     * @param amount rotation amount
     */
    private void rotateObjectSimple(Object o, double amount) {
        if (o == null) {
            return;
        }
        // may be not a scenery object
        if (!(o instanceof SceneryObject)) {
            return;
        }
        // may be not editable as well
        SceneryObject so = (SceneryObject) o;
        if (!soModel.isEditable(o)) {
            return;
        }

        // half a degree per pixel
        double curHeading = Math.toDegrees(so.getHeading());
        // Example: 10 px to the right adds 5°; the heading is stored in radians.
        curHeading += amount * 0.5;
        so.setHeading(Math.toRadians(curHeading));
        soModel.objectUpdated(so);
    }

    /**
     * rotate object around the common center point
     * 
     * @param o object
     * @param amount rotation amount
     */
    private void rotateObjectAround(Object o, double amount) {
        if (o == null) {
            return;
        }
        // may be not a scenery object
        if (!(o instanceof SceneryObject)) {
            return;
        }
        // may be not editable as well
        if (!soModel.isEditable(o)) {
            return;
        }
        SceneryObject so = (SceneryObject) o;
        // rotate object itself
        double curHeading = Math.toDegrees(so.getHeading());
        curHeading += amount * 0.5;
        so.setHeading(Math.toRadians(curHeading));

        // rotate object around the center point
        temp.set(so.getLatitude(), so.getLongitude());
        // The offset from the center is scaled on its x axis by centerScaleFactor, rotated, then
        // scaled back, so the rotation happens in the scaled frame.
        temp.translate(-centerPoint.x, -centerPoint.y);
        temp.scale(centerScaleFactor, 1.0);

        // Same angle as the heading change, so each object keeps its orientation relative to the
        // center.
        temp.rotate(Math.toRadians(amount * 0.5));

        temp.scale(1.0 / centerScaleFactor, 1.0);
        temp.translate(centerPoint.x, centerPoint.y);
        so.setLatitude(temp.x);
        so.setLongitude(temp.y);
        soModel.objectUpdated(so);
    }

    /**
     * memorize changes for undo/redo
     */
    abstract class RotateEdit implements UndoableEdit {
        /**
         * False means the change is applied and can be undone; true means it was undone and can be
         * redone.
         */
        boolean state = false;

        @Override
        public boolean canRedo() {
            return state;
        }

        @Override
        public boolean canUndo() {
            return !state;
        }

        @Override
        public String getDisplayName() {
            return Messages.getString("ObjectRotateAdapter.0"); //$NON-NLS-1$
        }

        @Override
        public boolean isSignificant() {
            return true;
        }

        @Override
        public void undo() throws CannotUndoException {
            // switchState exchanges current and stored values, so the same call serves both undo
            // and redo; canUndo and canRedo are not checked here.
            switchState();
            state = !state;
        }

        @Override
        public void redo() throws CannotUndoException {
            switchState();
            state = !state;
        }

        /**
         * swap current state with stored state
         */
        protected abstract void switchState();

    }

    /**
     * edit for single object
     */
    class SingleRotateEdit extends RotateEdit {
        /** object reference */
        SceneryObject so;
        /** stored heading to swap with the current one */
        double originalHeading;
        /** final heading */
        double finalHeading;

        /**
         * constructor
         * 
         * @param so object
         */
        SingleRotateEdit(SceneryObject so) {
            this.so = so;
            originalHeading = so.getHeading();
        }

        @Override
        public void die() {
            // After die the edit must not be undone or redone, since switchState would dereference
            // the cleared object.
            so = null;
        }

        @Override
        protected void switchState() {
            // The stored heading becomes current and the current heading is stored for the next
            // swap.
            double newHeading = so.getHeading();
            so.setHeading(originalHeading);
            originalHeading = newHeading;
            soModel.objectUpdated(so);
        }
    }

    /**
     * edit for multiple selection
     */
    class MultiRotateEdit extends RotateEdit {
        /** object reference */
        Vector<SceneryObject> so;
        /** original headings */
        DoubleVector originalHeadings;
        /** positions */
        PointVector positions;

        /**
         * constructor
         * 
         * @param origSize set predefined size
         */
        MultiRotateEdit(int origSize) {
            // origSize is only a capacity hint; non-editable objects are skipped, so fewer may be
            // added.
            so = new Vector<SceneryObject>(origSize);
            originalHeadings = new DoubleVector(origSize);
            positions = new PointVector(origSize);
        }

        public int size() {
            return so.size();
        }

        /**
         * add elements to the object
         * 
         * @param o object
         */
        void add(SceneryObject o) {
            // The three vectors stay parallel: index i in each refers to the same object.
            so.add(o);
            originalHeadings.add(o.getHeading());
            positions.add(o.getLatitude(), o.getLongitude());
        }

        @Override
        protected void switchState() {
            for (int i = 0; i < so.size(); i++) {
                SceneryObject o = so.get(i);
                double newHeading = o.getHeading();
                double newLat = o.getLatitude();
                double newLon = o.getLongitude();

                o.setHeading(originalHeadings.get(i));
                o.setLatitude(positions.getX(i));
                o.setLongitude(positions.getY(i));

                originalHeadings.set(i, newHeading);
                positions.set(i, newLat, newLon);
            }
            // One notification covers all objects of the edit.
            soModel.objectsUpdated((Collection) so);
        }

        @Override
        public void die() {
            // clean reference
            originalHeadings = null;
            positions = null;
            so = null;
        }
    }
}
