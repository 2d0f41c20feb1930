/*
 * Lets the user trace a polyline on a WorldMap. While active, each single left click converts the
 * clicked screen point to world coordinates and appends it to a point list. Mouse movement records
 * the pointer and repaints the map. As a post-renderer, the class draws the recorded segments plus
 * a line from the last point to the pointer. A double left click or Escape notifies the listener
 * with DRAWING_FINISHED_ACTION and then deactivates. Activation only succeeds when tryLock returns
 * true, and deactivation releases the lock.
 */
package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapMouseAdapter;
import valrarel.whisplacer.map.MapRenderer;
import valrarel.whisplacer.map.WorldMap;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.dorlevik.collections.PointVector;
import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.CursorFactory;

/**
 * Handles mouse events on the map in line drawing mode.
 */
class LineDrawAdapter extends MapMouseAdapter implements MapRenderer {

    /**
     * Command string carried by the ActionEvent passed to the finished-drawing listener.
     */
    public static final String DRAWING_FINISHED_ACTION = "DrawingFinished";
    /** Cursor to use when this mode is active. */
    private Cursor cursor;
    /**
     * Pointer position in screen pixels, not world units. It is used as the free end of the line
     * that follows the mouse.
     */
    private Point2D lastMousePoint = new Point2D();
    private PointVector points;
    /**
     * temp and temp2 are scratch points shared by mouseClicked and drawObject, reused instead of
     * allocating a point per event or paint.
     */
    private Point2D temp = new Point2D();
    private Point2D temp2 = new Point2D();
    private boolean activated;
    private ActionListener finishedDrawingListener;

    /**
     * Constructor.
     * 
     * @param map WorldMap to assign listeners
     * @param cursorChar String to use when creating the mode's cursor
     * @param config Config
     * @param finishedDrawingListener ActionListener to notify when the user
     * finished drawing
     */
    LineDrawAdapter(WorldMap map, String cursorChar, Config config,
            ActionListener finishedDrawingListener) {
        super(map);
        this.cursor = CursorFactory.makeTextCursor(cursorChar);
        this.points = new PointVector();
        this.finishedDrawingListener = finishedDrawingListener;

        // activated already defaults to false, so this call returns at the early-exit check and
        // has no effect.
        setActivated(false);

        map.addMouseListener(this);
        map.addMouseMotionListener(this);
        map.addPostRenderer(this);
        map.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Escape is ignored unless drawing is active, so a stray key press cannot fire the
                // listener.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE && activated) {
                    finishedDrawing();
                }
            }
        });
    }

    // <editor-fold defaultstate="collapsed" desc="Public API">
    void setActivated(boolean activated) {
        // Repeating the current state returns immediately. This means tryLock is not attempted
        // twice and releaseLock is only reached on a real change from active to inactive.
        if(activated == this.activated)
            return;
        
        this.activated = activated;

        if (activated) {
            boolean ok = tryLock();
            if (ok) {
                // Points are cleared when drawing starts, not when it ends. The finished line
                // therefore stays readable through getPoints until the next activation.
                points.clear();
                this.map.setCursor(cursor);
            } else {
                // If the lock is refused, the flag rolls back. A later setActivated(true) will try
                // again instead of hitting the early return.
                this.activated = false;
            }
        } else {
            releaseLock();

            this.map.resetCursor();
            this.map.repaint();
        }
    }

    private void finishedDrawing() {
        // The listener runs before deactivation. During the callback the adapter is still active
        // and the points are intact.
        if (this.activated && finishedDrawingListener != null) {
            ActionEvent ae = new ActionEvent(this, 0, DRAWING_FINISHED_ACTION);
            finishedDrawingListener.actionPerformed(ae);
        }
        // Deactivation happens even when no listener was given.
        setActivated(false);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="MapMouseAdapter">

    @Override
    public void mousePressed(MouseEvent e) {
        if (activated) {
            this.map.setCursor(cursor);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (activated) {
            this.map.setCursor(cursor);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // AWT delivers the first click of a double click as its own event with a count of 1. A
        // double click therefore appends a point at that spot before finishing.
        if (activated && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            finishedDrawing();
        } else if (activated && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
            // Points are stored in world coordinates and converted back for each paint.
            temp.set(e.getX(), e.getY());
            this.map.worldPosition(temp);
            this.points.add(temp);
            this.map.setCursor(cursor);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (activated) {
            lastMousePoint.set(e.getX(), e.getY());
            this.map.repaint();
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="MapRenderer">

    @Override
    public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
        if (activated) {
            // Stopping at size minus 1 draws one segment per consecutive pair. For example, three
            // points give segments 0–1 and 1–2, and a single point gives none.
            for (int i = 0; i < points.size() - 1; ++i) {
                points.get(i, temp);
                points.get(i + 1, temp2);
                map.screenPosition(temp);
                map.screenPosition(temp2);
                g.setColor(Color.black);
                g.drawLine((int) temp.x, (int) temp.y, (int) temp2.x, (int) temp2.y);
            }
            // lastMousePoint is already in screen pixels, so only the last stored point needs
            // converting before drawing the line to the pointer.
            if (points.size() > 0) {
                points.get(points.size() - 1, temp);
                map.screenPosition(temp);
                g.setColor(Color.black);
                g.drawLine((int) temp.x, (int) temp.y, (int) lastMousePoint.x, (int) lastMousePoint.y);
            }
        }
    }
    // </editor-fold>

    public PointVector getPoints() {
        return points;
    }
}
