/*
 * Handles left-button selection on a WorldMap: a press on an object selects or toggles it, and a
 * press on empty space starts a rubber-band rectangle. Dragging then resizes that rectangle while
 * the map reselects the objects inside it. The constructor registers the adapter as mouse
 * listener, motion listener and pre-renderer, so the dashed rectangle is drawn under the objects
 * on every paint. The rectangle field is the shared state: mousePressed creates it, mouseDragged
 * grows it and mouseReleased clears it.
 */
package valrarel.whisplacer.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.dorlevik.geom.Point2D;

public class RectangularSelectionMouseAdapter extends MapMouseAdapter
implements MapRenderer {

    private final MapSelectionModel selectionModel;

    public RectangularSelectionMouseAdapter(WorldMap map) {
        super(map);
        this.selectionModel = map.getSelectionModel();
        map.addMouseListener(this);
        map.addMouseMotionListener(this);
        map.addPreRenderer(this);
    }

    private Rectangle selectionRectangle = null;

    private final Stroke SELECTION_RECT_STROKE = new BasicStroke(1f,
        BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
        new float[] { 5f }, 0f);

    private final Color SELECTION_RECT_COLOR = Color.gray;

    private MouseEvent dragStartEvent;

    private Object dragStartSelectedObject;

    public void setSelectionRectangle(Rectangle selectionRectangle) {
        this.selectionRectangle = selectionRectangle;
    }

    public Rectangle getSelectionRectangle() {
        return selectionRectangle;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!mouseConditions(e, InputEvent.BUTTON1_DOWN_MASK,
                InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) {
            return;
        }
        if (isLocked()) {
            return;
        }
        dragStartEvent = e;

        // check if the pressed point isn't near an object;
        // in this case, don't start a rectangular selection
        dragStartSelectedObject = map.nearestObject(
                new Point2D(e.getX(), e.getY()));
        boolean shift = mouseConditions(e, InputEvent.SHIFT_DOWN_MASK, 0);
        boolean ctrl = mouseConditions(e, InputEvent.CTRL_DOWN_MASK, 0);
        // Empty space without modifiers starts a zero-size rectangle at the press point; with
        // shift or ctrl held on empty space no rectangle is created, so later drags do nothing.
        if ((dragStartSelectedObject == null) && !shift && !ctrl) {
            setSelectionRectangle(new Rectangle(e.getX(), e.getY(), 0, 0));
            // not shift or ctrl => clear previous selection:
            selectionModel.clear();
        } else if (dragStartSelectedObject != null) {
            // On an object, a plain click on an unselected object replaces the selection and ctrl
            // adds it instead; ctrl on a selected object removes it, and a plain click on a
            // selected object keeps the whole selection.
            boolean sel = selectionModel.contains(dragStartSelectedObject);
            if ((!sel) && !ctrl) {
                // new selection and not ctrl => clear previous selection:
                selectionModel.clear();
            }
            if (!sel) {
                // new selection => add:
                selectionModel.add(dragStartSelectedObject);
            }
            if (sel && ctrl) {
                // previous selection and ctrl => remove:
                selectionModel.remove(dragStartSelectedObject);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (isLocked()) {
            return;
        }
        // Clearing the rectangle ends drag mode and stops the pre-renderer from drawing it; the
        // repaint then removes it from the screen.
        setSelectionRectangle(null);
        map.resetCursor();
        map.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (isLocked()) {
            return;
        }
        if ((dragStartEvent == null) ||
            !mouseConditions(e, InputEvent.BUTTON1_DOWN_MASK,
                InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) {
            return;
        }
        Rectangle selRect = getSelectionRectangle();
        if (selRect != null) {
            map.setCrosshairCursor();
            // The rectangle is kept at non-negative size: dragging from (100,100) to (60,130)
            // gives x 60, y 100, width 40, height 30.
            int nw = e.getX() - dragStartEvent.getX();
            int nh = e.getY() - dragStartEvent.getY();
            // the rectangle is anchored at the drag start point
            int nx = dragStartEvent.getX();
            int ny = dragStartEvent.getY();
            if (nw < 0) {
                nx = e.getX();
                nw = dragStartEvent.getX() - nx;
            }
            if (nh < 0) {
                ny = e.getY();
                nh = dragStartEvent.getY() - ny;
            }
            selRect.setBounds(nx, ny, nw, nh);
            // Selection is recomputed on every move, so objects drop out of the selection again
            // when the rectangle shrinks past them.
            map.updateSelectionInRectangle(selRect);
            map.repaint();
        }
    }

    /**
     * Runs once per paint as a pre-renderer with a null object and position; it uses only the
     * graphics and draws only while a rectangle exists.
     */
    @Override
    public void drawObject(Object obj, WorldMap map, MapModel model,
        Point2D screenPos, Graphics2D g, boolean selected) {
        if (selectionRectangle != null) {
            g.setColor(SELECTION_RECT_COLOR);
            g.setStroke(SELECTION_RECT_STROKE);
            g.draw(selectionRectangle);
        }
    }

}
// END.
