/*
 * Swing component that shows the objects of a MapModel on a rotatable, zoomable view centered at a
 * latitude/longitude in radians. Paint runs the pre-renderers, then each visible object through
 * the object renderer, then the post-renderers. screenPosition and worldPosition convert between
 * world and pixel coordinates using center, scale and rotation. Input adapters created in the
 * constructor change that view state and the selection model, and every view or model change
 * clears the cached nearestObject result. A simple owner lock lets one interaction at a time claim
 * the map.
 */
package valrarel.whisplacer.map;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import org.dorlevik.geom.Point2D;

public class WorldMap extends JComponent implements MapEventListener {

    public static final String ROTATION = "Rotation";
    public static final String SCALE = "Scale";
    public static final String CENTER = "Center";

    private MapModel model;

    /**
     * Must be set through setRenderer before the first paint or hit test, because paintComponent
     * and nearestObject call it without a null check.
     */
    private MapObjectRenderer renderer;

    private MapSelectionModel selectionModel;

    /**
     * Created lazily on the first add; null means no extra renderers.
     */
    private Vector<MapRenderer> preRenderers;

    private Vector<MapRenderer> postRenderers;

    /**
     * Center values are radians clamped by setCenter; scale is the factor applied in
     * screenPosition, so a larger value zooms in.
     */
    private double centerLatitude = 0;
    private double centerLongitude = 0;
    private double scale = 20000000;
    private double rotation;

    /**
     * Identity of the current lock owner, or null when the map is free.
     */
    private Object lock;

    public WorldMap(MapModel model) {
        setModel(model);
        setSelectionModel(new DefaultMapSelectionModel(model));
        // Repaints once an adjusting series of selection changes ends, not on each intermediate
        // event.
        selectionModel.addMapSelectionListener(new MapSelectionListener() {
            @Override
            public void onSelectionChange(MapSelectionEvent event) {
                if (!event.isAdjusting()) {
                    WorldMap.this.repaint();
                }
            }
        });
        setFocusable(true);
        // These adapters are created only for their effect on this map; the rectangular selection
        // adapter, for one, registers itself as listener and pre-renderer.
        new MouseWheelZoomAdapter(this);
        new MouseWheelRotateAdapter(this);
        // Each arrow key moves the center by 0.2 of half the width or height: on an 800-pixel-wide
        // map the right arrow moves it 80 pixels.
        double standardoffset = .2;
        addKeyListener(new PanKeyMoveAdapter(-standardoffset, 0,
                KeyEvent.VK_LEFT));
        addKeyListener(new PanKeyMoveAdapter(standardoffset, 0,
                KeyEvent.VK_RIGHT));
        addKeyListener(new PanKeyMoveAdapter(0, -standardoffset,
                KeyEvent.VK_UP));
        addKeyListener(new PanKeyMoveAdapter(0, standardoffset,
                KeyEvent.VK_DOWN));
        new CenterMoveAdapter(this);
        new RectangularSelectionMouseAdapter(this);
        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }
            @Override
            public void mouseEntered(MouseEvent e) {
                // re-request input focus:
                WorldMap.this.requestFocus();
            }
            @Override
            public void mouseExited(MouseEvent e) {
                // release input focus
                WorldMap.this.setRequestFocusEnabled(false);
                // The request-focus flag is only a hint for focusing on mouse clicks; the explicit
                // requestFocus in mouseEntered still works, so key panning works while the pointer
                // is over the map.
                WorldMap.this.transferFocus();
            }
            @Override
            public void mousePressed(MouseEvent e) {
            }
            @Override
            public void mouseReleased(MouseEvent e) {
            }
        });
    }

    @Override
    public void onMapEvent(MapModelEvent event) {
        // A model change can move or add objects, so the cached hit result is dropped before
        // repainting.
        lastClickPoint = null;
        repaint();
    }

    public MapRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(MapObjectRenderer renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException("Renderer cannot be null");
        }
        this.renderer = renderer;
    }

    public MapModel getModel() {
        return model;
    }

    public void setModel(MapModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Model cannot be null");
        }
        // Moves the listener registration from the old model to the new one, so only the current
        // model triggers repaints.
        if (this.model != null) {
            this.model.removeModelListener(this);
        }
        this.model = model;
        this.model.addModelListener(this);
        lastClickPoint = null;
        repaint();
    }

    public MapSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(MapSelectionModel selectionModel) {
        if (selectionModel == null) {
            throw new IllegalArgumentException("Renderer cannot be null");
        }
        this.selectionModel = selectionModel;
        repaint();
    }

    /**
     * Returns clone of the map center coordinates in latitude,longitude.
     */
    public Point2D getCenter() {
        return new Point2D(centerLatitude, centerLongitude);
    }

    /**
     * Sets the center.
     */
    public void setCenter(double latRadians, double lonRadians, boolean updateFire) {
        Point2D oldCenter = getCenter();
        // check bounds:
        if (latRadians > Math.PI / 2) {
            latRadians = Math.PI / 2;
        }
        if (latRadians < -Math.PI / 2) {
            latRadians = -Math.PI / 2;
        }
        if (lonRadians > Math.PI) {
            lonRadians = Math.PI;
        }
        if (lonRadians < -Math.PI) {
            lonRadians = -Math.PI;
        }
        centerLatitude = latRadians;
        centerLongitude = lonRadians;
        lastClickPoint = null;
        // With updateFire false the view still changes and repaints; only the property event is
        // suppressed.
        if (updateFire) {
            firePropertyChange(CENTER, oldCenter, getCenter());
        }
        repaint();
    }

    public void setCenter(double latRadians, double lonRadians) {
        setCenter(latRadians, lonRadians, true);
    }

    public void setCenter(Point2D pRad, boolean updateFire) {
        setCenter(pRad.x, pRad.y, updateFire);
    }

    public void setCenter(Point2D pRad) {
        setCenter(pRad, true);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale, boolean updateFire) {
        double oldScale = this.scale;
        this.scale = scale;
        // Every object's screen position depends on scale, so the cached hit result must be
        // dropped.
        lastClickPoint = null;
        if (updateFire) {
            firePropertyChange(SCALE, oldScale, scale);
        }
        repaint();
    }

    public void setScale(double scale) {
        setScale(scale, true);
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation, boolean updateFire) {
        double oldRotation = this.rotation;
        this.rotation = rotation;
        lastClickPoint = null;
        // Brings inputs from -2π upward into [0, 2π): -0.5 becomes 2π - 0.5 and 7.0 becomes about
        // 0.717; the event reports the normalized value.
        if (this.rotation < 0) {
            this.rotation += Math.PI * 2;
        }
        this.rotation = this.rotation % (Math.PI * 2);
        if (updateFire) {
            firePropertyChange(ROTATION, oldRotation, this.rotation);
        }
        repaint();
    }

    public void setRotation(double rotation) {
        setRotation(rotation, true);
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /**
     * Succeeds when the map is free or already held by the same object, so an owner may call it
     * repeatedly; another owner gets false until release.
     */
    public synchronized boolean tryLock(Object o) {
        if (lock != null && lock != o) {
            return false;
        }
        lock = o;
        return true;
    }

    /**
     * Only the current owner frees the lock; calls from any other object are ignored.
     */
    public synchronized void release(Object o) {
        if (lock == o) {
            lock = null;
        }
    }

    public synchronized boolean isLocking(Object o) {
        return lock == o;
    }

    public synchronized boolean isLocked() {
        return lock != null;
    }

    public Object getLock() {
        return lock;
    }

    /**
     * The Copy variants write into a new point and leave the argument unchanged, unlike the
     * one-argument forms below, which overwrite and return their argument.
     */
    public Point2D screenPositionCopy(Point2D p) {
        Point2D screen = new Point2D();
        screenPosition(p, screen);
        return screen;
    }

    public Point2D worldPositionCopy(Point2D p) {
        Point2D world = new Point2D();
        worldPosition(p, world);
        return world;
    }

    /**
     * Sets the given world point to screen point.
     */
    public void screenPosition(Point2D world, Point2D screen) {
        // World x is latitude and y longitude: longitude becomes screen x and negated latitude
        // screen y, so north is up before rotation. The point is then offset by the center, scaled
        // with the y factor divided by cos(center latitude), rotated, and moved to the component's
        // middle.
        screen.set(world.y, -world.x);
        screen.translate(-centerLongitude, centerLatitude);
        screen.scale(scale, scale / Math.cos(centerLatitude));
        screen.rotate(rotation);
        screen.translate(getWidth() / 2, getHeight() / 2);
    }

    /**
     * Sets the given screen point to world point.
     */
    public void worldPosition(Point2D screen, Point2D world) {
        // Reverses screenPosition step by step: swap back, remove the middle offset, rotate back,
        // divide out both scales, add the center.
        world.set(-screen.y, screen.x);
        world.translate(getHeight() / 2, -getWidth() / 2);
        world.rotate(-rotation);
        world.scale(1 / scale * Math.cos(centerLatitude), 1 / scale);
        world.translate(centerLatitude, centerLongitude);
    }

    public Point2D worldPosition(Point2D p) {
        worldPosition(p, p);
        return p;
    }

    public Point2D screenPosition(Point2D p) {
        screenPosition(p, p);
        return p;
    }

    public void addPreRenderer(MapRenderer mr) {
        if (preRenderers == null) {
            preRenderers = new Vector<MapRenderer>();
        }
        preRenderers.add(mr);
    }

    public void addPostRenderer(MapRenderer mr) {
        if (postRenderers == null) {
            postRenderers = new Vector<MapRenderer>();
        }
        postRenderers.add(mr);
    }

    public void removePreRenderer(MapRenderer mr) {
        if (preRenderers != null) {
            preRenderers.remove(mr);
        }
    }

    public void removePostRenderer(MapRenderer mr) {
        if (postRenderers != null) {
            postRenderers.remove(mr);
        }
    }

    @Override
    protected void paintComponent(Graphics g1) {
        Graphics2D g = (Graphics2D) g1;
        // Color, stroke and transform are restored at the end, so changes made by renderers do not
        // leak into later painting.
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        AffineTransform oldTransform = g.getTransform();

        int w = getWidth();
        int h = getHeight();
        lastClickPoint = null;

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_SPEED);

        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);

        if (preRenderers != null) {
            for (MapRenderer mr : preRenderers) {
                // Pre- and post-renderers get a null object and null position and draw overlays
                // from the map state, pre-renderers below all objects and post-renderers above.
                mr.drawObject(null, this, model, null, g, false);
            }
        }
        int nObj = model.size();
        int nDisc = 0;
        for (int i = 0; i < nObj; i++) {
            Object o = model.get(i);
            // check selection:
            boolean objSelected = selectionModel.contains(o);

            // Filled with world coordinates, then converted in place to screen coordinates;
            // objects whose model reports no position are not drawn.
            Point2D screenPos = new Point2D();
            if (model.getPosition(o, screenPos)) {
                screenPosition(screenPos);
                Shape bbox = renderer.getBoundingBox(o, this, screenPos, objSelected);
                // Without a bounding box an object is kept if its anchor lies within 500 pixels of
                // the view, e.g. x from -500 to 1300 on an 800-pixel-wide view.
                if (bbox == null) {
                    // no bounds: skip objects beyond this border:
                    if (screenPos.x < -500 || screenPos.y < -500 ||
                            screenPos.x > w + 500 || screenPos.y > h + 500) {
                        nDisc++;
                        continue;
                    }
                    // else continue rendering
                } else {
                    Rectangle bboxBounds = bbox.getBounds();
                    // Rectangle.intersects is false for an empty rectangle, so a zero width or
                    // height is widened to 1 to keep thin shapes visible.
                    if (bboxBounds.width == 0 || bboxBounds.height == 0) {
                        // make each empty dimension 1:
                        bboxBounds.setSize(Math.max(bboxBounds.width, 1), Math.max(bboxBounds.height, 1));
                    }
                    // check viewport:
                    boolean vis = false;
                    // Objects are culled only when their bounds miss the view entirely; a partly
                    // visible box is still drawn.
                    vis |= bboxBounds.intersects(0, 0, getWidth(), getHeight());
                    if (!vis) {
                        nDisc++;
                        continue;
                    }
                }
                // screen point might be outside visible area, but bbox is inside!
                renderer.drawObject(o, this, model, screenPos, g, objSelected);
            }

        }

        if (postRenderers != null) {
            for (MapRenderer mr : postRenderers) {
                mr.drawObject(null, this, model, null, g, false);
            }
        }

        g.setColor(oldColor);
        g.setStroke(oldStroke);
        g.setTransform(oldTransform);
    }

    private static final Cursor NORMAL_CURSOR =
    Cursor.getDefaultCursor();

    private static final Cursor MOVE_CURSOR =
    Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

    private static final Cursor CROSSHAIR_CURSOR =
    Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    private static final Cursor HAND_CURSOR =
    Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private Cursor currentCursor = NORMAL_CURSOR;

    public void setMoveCursor() {
        setCursor(MOVE_CURSOR);
    }

    public void resetCursor() {
        setCursor(NORMAL_CURSOR);
    }

    public void setCrosshairCursor() {
        setCursor(CROSSHAIR_CURSOR);
    }

    public void setHandCursor() {
        setCursor(HAND_CURSOR);
    }

    @Override
    public void setCursor(Cursor c) {
        // Skips the Swing call when the cursor is unchanged, which matters because drag handling
        // sets the cursor on every motion event.
        if (currentCursor != c) {
            currentCursor = c;
            super.setCursor(currentCursor);
        }
    }

    /**
     * Returns the first selected object, or null if nothing is selected.
     */
    public Object getSelectedObject() {
        if (selectionModel.isEmpty()) {
            return null;
        }
        return selectionModel.getFirst();
    }

    /**
     * Returns the selected objects.
     */
    public Collection<?> getSelectedObjects() {
        return selectionModel.getSelection();
    }

    /**
     * Cache for nearestObject, holding the last queried point and its result; a null point means
     * no valid cache. View setters, each paint and each model event reset it.
     */
    private Point2D lastClickPoint;

    private Object lastNearestObject;

    /**
     * Returns nearest object to screen point <code>clickPoint</code>
     * or <code>null</code>.
     */
    public Object nearestObject(Point2D clickPoint) {
        // The same point as the last call returns the cached result until the model or view changes.
        if (lastClickPoint != null && lastClickPoint.equals(clickPoint)) {
            return lastNearestObject;
        }
        Object select = null;
        double selectDist = Double.MAX_VALUE;

        Point2D worldPos = new Point2D();
        Point2D screenPos = new Point2D();
        // Considers only editable objects with a position whose bounding box contains the click;
        // among these, the one whose anchor is nearest wins.
        Iterator itObj = model.iterator();
        while (itObj != null && itObj.hasNext()) {
            Object worldObj = itObj.next();
            boolean hasCoords = model.getPosition(worldObj, worldPos);
            if (!hasCoords || !model.isEditable(worldObj)) {
                // skip objects without position or not editable
                continue;
            }
            // screenPos := screen coordinates of world object:
            screenPosition(worldPos, screenPos);
            // get bounding box:
            boolean isSelected = selectionModel.contains(worldObj);
            // check if the point is inside the screen position:
            Shape box = renderer.getBoundingBox(worldObj, this, screenPos, isSelected);
            if (box != null && box.contains(clickPoint.x, clickPoint.y)) {
                // Manhattan distance: for a click at (10,10), A at (12,15) gives 7 and B at (8,9)
                // gives 3, so B wins. On equal distance the first one iterated stays, because the
                // test is strict.
                double distToObject = Math.abs(clickPoint.x - screenPos.x) +
                    Math.abs(clickPoint.y - screenPos.y);
                if (distToObject < selectDist) {
                    select = worldObj;
                    selectDist = distToObject;
                }
            }
        }

        lastClickPoint = clickPoint.clone();
        lastNearestObject = select;
        return select;
    }

    /**
     * Objects within 100 pixels of the view are added when their anchor lies inside the
     * screen-pixel rectangle and removed when outside. Objects farther off-screen, or without a
     * position, keep their state, and unlike nearestObject this does not require objects to be
     * editable.
     */
    public void updateSelectionInRectangle(Rectangle selRect) {
        if (selRect == null) {
            return;
        }

        int w = getWidth();
        int h = getHeight();
        Point2D worldPos = new Point2D();
        Point2D screenPos = new Point2D();
        Iterator itObj = model.iterator();
        while (itObj != null && itObj.hasNext()) {
            Object worldObj = itObj.next();
            boolean hasCoords = model.getPosition(worldObj, worldPos);
            if (!hasCoords) {
                // skip unrendered
                continue;
            }
            // screenPos := screen coordinates of world object:
            screenPosition(worldPos, screenPos);
            if (screenPos.x < -100 || screenPos.y < -100 ||
                screenPos.x > w + 100 || screenPos.y > h + 100) {
                // invisible
                continue;
            }
            if (selRect.contains(screenPos.x, screenPos.y)) {
                selectionModel.add(worldObj);
            } else {
                boolean isSelected = selectionModel.contains(worldObj);
                if (isSelected) {
                    selectionModel.remove(worldObj);
                }
            }
        }
    }


}
// END.
