/*
 * Lets the user drag the map's selected objects with the left mouse button and undo the move. A
 * press with no modifiers or other buttons picks the nearest object; if there is one, positions of
 * the editable selected objects are recorded in a MoveEdit. Each drag step turns the screen delta
 * into a lat/lon delta and shifts every editable selected object. Release posts the edit to the
 * undo manager only if a drag actually moved objects. Any lock on the map held by another adapter
 * makes all three handlers return early.
 */
package valrarel.whisplacer.map;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import org.dorlevik.collections.PointVector;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.undo.CannotUndoException;
import org.dorlevik.gui.undo.UndoManager;
import org.dorlevik.gui.undo.UndoableEdit;

public class ObjectMoveAdapter extends MapMouseAdapter {

	private UndoManager undo;
	private MapSelectionModel selectionModel;
	private Point2D lastDragPoint = new Point2D();
	private Point2D sp = new Point2D(); // screen position movement, preallocated
	private Point2D temp = new Point2D();

	private Object startObject;
	private MapModel soModel;
	
	private MoveEdit edit;

	/**
	 * Set by a qualifying drag and cleared on release; it keeps a click without movement out of
	 * the undo history.
	 */
	boolean moved = false;
	
	public ObjectMoveAdapter(WorldMap map, UndoManager undo) {
		super(map);
		this.undo = undo;
		this.selectionModel = map.getSelectionModel();
		soModel = map.getModel();
		map.addMouseListener(this);
		map.addMouseMotionListener(this);
	}

	public void mousePressed(MouseEvent e) {
		if (isLocked()) return;
		lastDragPoint.set(e.getX(), e.getY());
		if (mouseConditions(e, 
				InputEvent.BUTTON1_DOWN_MASK,
				InputEvent.CTRL_DOWN_MASK |
				InputEvent.SHIFT_DOWN_MASK |
				InputEvent.BUTTON3_DOWN_MASK |
				InputEvent.BUTTON2_DOWN_MASK)) { 
			// The nearest object only decides whether dragging starts; the move applies to the
			// whole selection.
			startObject = map.nearestObject(new Point2D(e.getX(), e.getY()));
			if (startObject != null) {
				preBuildEdit();
			}
		}
	}

	private void preBuildEdit() {
		// No edit is built for an empty selection or when no selected object is editable with a
		// known position, so that drag leaves nothing to undo.
		if (selectionModel.size() == 0) return;
		MoveEdit me = new MoveEdit(selectionModel.size());
		for (Object obj : selectionModel.getSelection())
			if (soModel.isEditable(obj)) 
				me.add(obj);

		if (me.size() > 0)
			edit = me;
	}

	public void mouseReleased(MouseEvent e) {
		if (isLocked()) return;
		if (undo != null && edit != null && moved)
			undo.postEdit(edit);
		moved = false;
		edit = null;
	}

	public void mouseDragged(MouseEvent e) {
		if (startObject == null) return;
		if (isLocked()) return;
		sp.set(e.getX(), e.getY());

		if (mouseConditions(e,
				InputEvent.BUTTON1_DOWN_MASK,
				InputEvent.CTRL_DOWN_MASK |
				InputEvent.SHIFT_DOWN_MASK |
				InputEvent.BUTTON3_DOWN_MASK |
				InputEvent.BUTTON2_DOWN_MASK)) {
			moved = true;
			double sc = map.getScale();
			double cl = map.getCenterLatitude();
			// Screen delta to world delta: undo the rotation, divide by scale, then swap so x is
			// latitude and negate it because screen y grows downward. E.g. 10 px down at scale 100
			// with no rotation gives (0,10) → (0, 0.1*cos) → swapped and negated (-0.1*cos, 0), a
			// move south.
			sp.translate(-lastDragPoint.x, -lastDragPoint.y);
			sp.rotate(-map.getRotation());
			sp.scale(1/sc, 1/sc * Math.cos(cl));
			sp.swap();
			sp.scale(-1f, 1f);
			
			Collection selection = selectionModel.getSelection();
			for (Object o : selection) {
				if (soModel.isEditable(o) && soModel.getPosition(o, temp)) {
					temp.translate(sp);
					soModel.setPosition(o, temp);
				}
			}
			
		}
		// Updated on every drag event, even a non-qualifying one, so each step moves by the delta
		// since the last event.
		lastDragPoint.set(e.getX(), e.getY());
	}

	class MoveEdit implements UndoableEdit {
		/**
		 * False after the move is done and true after it is undone; undo and redo each flip it.
		 */
		boolean state = false; // false - done, true - undone
		
		Vector<Object> so;
		PointVector positions;
		Point2D oldPos = new Point2D();
		Point2D newPos = new Point2D();

		MoveEdit(int origSize) {
			so = new Vector<Object>(origSize);
			positions = new PointVector(origSize);
		}
		
		public int size() {
			return so.size();
		}
		
		/**
		 * Objects whose position cannot be read are skipped, keeping so and positions
		 * index-aligned.
		 */
		void add(Object o) {
			if (soModel.getPosition(o, oldPos)) {
				so.add(o);
				positions.add(oldPos);
			}
		}
		
		/**
		 * Swaps each stored position with the object's current one, so one routine serves both
		 * undo and redo.
		 */
		protected void switchState() {
			for (int i = 0; i < so.size(); i++) {
				Object o = so.get(i);
				if (soModel.getPosition(o, newPos)) {
					soModel.setPosition(o, positions.get(i));
					positions.set(i, newPos);
				}
			}
		}

		public void die() {
			positions = null;
			so = null;
			oldPos = null;
			newPos = null;
		}

		public boolean canRedo() {
			return state;
		}

		public boolean canUndo() {
			return !state;
		}

		public String getDisplayName() {
			return Messages.get("ObjectMoveAdapter.1");
		}

		public boolean isSignificant() {
			return true;
		}

		public void undo() throws CannotUndoException {
			switchState();
			state = !state;
		}

		public void redo() throws CannotUndoException {
			switchState();
			state = !state;
		}
		
	}
	
}
