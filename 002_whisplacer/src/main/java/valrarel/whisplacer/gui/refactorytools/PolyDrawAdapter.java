/*
 * Lets the user trace a polyline on the map by clicking. While active, each single left click is
 * stored as a world position. Each paint draws the stored segments, a rubber-band line to the
 * pointer, and a translucent polygon kept in screen coordinates whose last vertex follows the
 * mouse. Activation goes through setActivated, which takes the adapter's lock and clears earlier
 * points. A double click or Escape tells the listener with DRAWING_FINISHED_ACTION, then
 * deactivates. The constructor registers the adapter on the map as mouse, motion and post-render
 * handler.
 */
package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.MapMouseAdapter;
import valrarel.whisplacer.map.MapRenderer;
import valrarel.whisplacer.map.WorldMap;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Polygon;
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
 * Poly line draw adapter
 */
class PolyDrawAdapter extends MapMouseAdapter implements MapRenderer{
    /**
     * Command of the event sent to the finishing listener; the points stay readable through
     * getPoints until the next activation clears them.
     */
    public static final String DRAWING_FINISHED_ACTION = "PolyDrawingFinished"; //$NON-NLS-1$

    /**
     * Last pointer position in screen pixels; it is the loose end of the rubber-band line and the
     * vertex a click pins down.
     */
    private Point2D lastMousePoint = new Point2D();
    private boolean activated;
    private Cursor cursor;
    /**
     * Clicked positions in world coordinates, turned back into screen positions on every paint.
     */
    private PointVector points;
    /**
     * Screen-space shape for the shaded fill; while active it holds at least one vertex, and the
     * last one tracks the pointer.
     */
    private Polygon polygon;
    private ActionListener finishedDrawingListener;

    PolyDrawAdapter(WorldMap map, String editCursorName, final Config config, ActionListener finishedDrawingListener) {
        super(map);
        points = new PointVector();
        polygon = new Polygon();
        cursor = CursorFactory.makeTextCursor(editCursorName);
        this.finishedDrawingListener = finishedDrawingListener;
        setActivated(false);
        map.addMouseListener(this);
        map.addMouseMotionListener(this);
        map.addPostRenderer(this);
        // Escape ends drawing the same way a double click does, so the listener is told before
        // deactivation.
        map.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ESCAPE && activated) {

                    finishedDrawing();
                }
            }
        });
    }

    void setActivated(boolean b) {
        // Returning early on an unchanged state keeps the lock from being taken or released twice.
        if(b == activated) {
            return;
        }
        activated = b;
        if(activated) {
            if(tryLock()) {
                points.clear();
                polygon.reset();
                // The seed vertex lets mouseMoved and mouseClicked write index npoints-1 from the
                // very first event; the first move drags it off (0,0).
                polygon.addPoint(0, 0);
                map.setCursor(cursor);
            } else {
                // The lock could not be taken, so the flag is rolled back and the adapter stays
                // idle.
                activated = false;
            }
        } else {
            releaseLock();
            map.resetCursor();
            map.repaint();
        }
    }

    private void finishedDrawing() {
        // The listener runs while the adapter is still active, before the cursor is reset and the
        // lock released.
        if(activated && finishedDrawingListener != null) {
            ActionEvent ae = new ActionEvent(this, 0, DRAWING_FINISHED_ACTION);
            finishedDrawingListener.actionPerformed(ae);
        }
        setActivated(false);
    }

    public void mousePressed(final MouseEvent e) {
        if(activated) {
            map.setCursor(cursor);
        }
    }

    public void mouseReleased(final MouseEvent e) {
        if(activated) {
            map.setCursor(cursor);
        }
    }

    public void mouseClicked(final MouseEvent e) {
        // AWT reports a double click as a count-1 click followed by a count-2 click, so the first
        // half of a double click still adds one last point before drawing ends.
        if(activated && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            // end drawing
            finishedDrawing();
        } else if(activated && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
            // add a point
            temp.set(e.getX(), e.getY());
            // temp is scratch shared with drawObject; it is converted to world coordinates in
            // place before being added.
            map.worldPosition(temp);
            points.add(temp);

            // Appends a new trailing vertex, so the vertex that was following the pointer stays
            // where it is and the new one becomes the moving end.
            polygon.addPoint((int)lastMousePoint.x, (int)lastMousePoint.y);
            int n = polygon.npoints;
            polygon.xpoints[n-1] = e.getX();
            polygon.ypoints[n-1] = e.getY();
            map.setCursor(cursor);
        }
    }

    public void mouseMoved(final MouseEvent e) {
        if(activated) {
            lastMousePoint.set(e.getX(), e.getY());
            int n = polygon.npoints;
            polygon.xpoints[n-1] = e.getX();
            polygon.ypoints[n-1] = e.getY();
            // The repaint reaches drawObject, so the rubber band and the fill follow the pointer.
            map.repaint();
        }
    }

    private Color BGCOL = new Color(200, 200, 200, 128);

    // Temp
    private Point2D temp = new Point2D();
    private Point2D temp2 = new Point2D();
    /**
     * Post-render hook; obj, model, screenPos and selected are not used. Consecutive stored points
     * are joined, so 3 points give 2 segments. Then a line runs from the last point to the
     * pointer.
     */
    public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, java.awt.Graphics2D g, boolean selected) {
        if(!activated) {
            return;
        }
        g.setColor(Color.black);
        for(int i = 0; i < points.size()-1; i++) {
            points.get(i, temp);
            points.get(i+1, temp2);
            map.screenPosition(temp);
            map.screenPosition(temp2);
            g.drawLine((int)temp.x, (int)temp.y, (int)temp2.x, (int)temp2.y);
        }
        if(points.size() > 0) {
            points.get(points.size()-1, temp);
            map.screenPosition(temp);
            g.setColor(Color.black);
            g.drawLine((int)temp.x, (int)temp.y, (int)lastMousePoint.x, (int)lastMousePoint.y);
        }
        // The fill is drawn last, over the lines, at alpha 128 of 255, about half transparent.
        g.setColor(BGCOL);
        g.fillPolygon(polygon);
    }

    public PointVector getPoints() {
        return points;
    }
}
