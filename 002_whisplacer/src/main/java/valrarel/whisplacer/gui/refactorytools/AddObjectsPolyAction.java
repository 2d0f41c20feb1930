package valrarel.whisplacer.gui.refactorytools;

import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.library.LibraryBrowser;
import valrarel.whisplacer.library.LibraryElement;
import valrarel.whisplacer.map.MapSelectionEvent;
import valrarel.whisplacer.map.MapSelectionListener;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.LibraryObject;
import valrarel.whisplacer.utils.DefaultAction;
import valrarel.whisplacer.utils.Log;

import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dorlevik.collections.PointVector;
import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.AngleSpinnerModel;
import org.dorlevik.gui.undo.UndoManager;

/**
 * Adds objects inside a polygon area.
 */
public class AddObjectsPolyAction
        extends DefaultAction
        implements PropertyChangeListener {
    private final SceneryMapModel mapModel;
    private final UndoManager undo;
    private final LibraryBrowser libBrowser;
    private final JFrame parentFrame;
    private final WorldMap map;
    private final PolyDrawAdapter drawer;
    private JDialog jd;
    private AddObjectsPolyUI ui;
    private PolyLinePoint[] pts;
    private PolyLine pl;
    private DefaultListModel elementsList;
    private ArrayList<LibraryObject> objects = new ArrayList<LibraryObject>();

    public AddObjectsPolyAction(JFrame mainFrame, WorldMap map,
            SceneryMapModel sceneryMapModel, Config config, UndoManager undo,
            LibraryBrowser libBrowser) {
        super(Messages.get("AddObjectsPolyAction.1"),
                Messages.get("AddObjectsPolyAction.2"), null);
        this.parentFrame = mainFrame;
        this.mapModel = sceneryMapModel;
        this.undo = undo;
        this.libBrowser = libBrowser;
        this.map = map;

        setIcon(loadIconLocal("/valrarel/whisplacer/gui/refactorytools/poly16.gif"));
        setEnabled(false);

        drawer = new PolyDrawAdapter(map, "poly", config, this);

        ui = new AddObjectsPolyUI();
        ui.hdgValueSpinner.setModel(new AngleSpinnerModel(0, 0.1));
        ui.pitValueSpinner.setModel(new AngleSpinnerModel(0, 0.1));
        ui.bnkValueSpinner.setModel(new AngleSpinnerModel(0, 0.1));

        ui.addItemButton.addActionListener(this);
        ui.removeItemButton.addActionListener(this);
        ui.previewButton.addActionListener(this);
        ui.okButton.addActionListener(this);
        ui.cancelButton.addActionListener(this);
        elementsList = new DefaultListModel();
        ui.objList.setModel(elementsList);

        jd = new JDialog(parentFrame, false);
        jd.setTitle(Messages.get("AddObjectsPolyAction.4"));
        Dimension d = ui.getPreferredSize();
        jd.setSize(d.width, d.height + 25);
        jd.setContentPane(ui);

        // clear the elements list if the map selection is cleared while the
        // dialog is hidden, and add the types of newly selected objects
        map.getSelectionModel().addMapSelectionListener(
                new MapSelectionListener() {
                    @Override
                    public void onSelectionChange(MapSelectionEvent event) {
                        // While the dialog is open the chosen types survive a selection clear.
                        if (event.getType().equals(MapSelectionEvent.EventType.CLEAR)
                                && !jd.isVisible()) {
                            elementsList.clear();
                        }
                        // Types of selected objects are appended without checking for duplicates,
                        // so a type listed twice is picked twice as often in makeRandomObject.
                        if (event.getType() == MapSelectionEvent.EventType.ADD) {
                            Object add = event.getTarget();
                            if (add instanceof LibraryObject) {
                                LibraryObject lo = (LibraryObject) add;
                                if (lo.getObject() != null) {
                                    elementsList.addElement(lo.getObject());
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        Object src = e.getSource();
        // The drawer was built with this action as its listener, so its finish event arrives here.
        // Any event not from a dialog button falls through to the last branch and starts a new
        // drawing.
        if ("PolyDrawingFinished".equals(cmd)) {
            // map drawing completed
            Log.STATUS.log("");
            addPoints();
            jd.setVisible(true);
        } else if (src == ui.addItemButton) {
            LibraryElement[] leArray = libBrowser.openDialogMultiple();
            if (leArray != null) {
                for (LibraryElement le : leArray) {
                    elementsList.addElement(le);
                }
            }
        } else if (src == ui.removeItemButton) {
            Object[] objs = ui.objList.getSelectedValues();
            for (Object o : objs) {
                elementsList.removeElement(o);
            }
        } else if (src == ui.previewButton) {
            updateObjects();
        } else if (src == ui.okButton) {
            // map some objects in a MultiAddEdit undo
            if (objects == null || objects.size() == 0) {
                // A false result means the element list is empty; the warning was shown and the
                // dialog stays open.
                if (!updateObjects()) {
                    return;
                }
            }
            // turn off inhibit
            for (LibraryObject lo : objects) {
                // Generated objects start inhibited. They are only revealed here, before the undo
                // edit is posted.
                lo.setInhibit(false);
                mapModel.objectUpdated(lo);
            }
            MultiAddEdit edit = new MultiAddEdit(
                    Messages.get("AddObjectsPolyAction.5"), mapModel, objects);
            undo.postEdit(edit);
            removePoints();
            // Emptying the list makes the next OK regenerate instead of reusing these objects.
            objects.clear();
            jd.setVisible(false);
        } else if (src == ui.cancelButton) {
            // Cancel drops both the outline and any previewed objects from the model.
            removePoints();
            removeObjects();
            jd.setVisible(false);
        } else {
            // start drawing of the polygon
            Log.STATUS
                    .log(Messages.getString("AddObjectsPolyAction.11")); //$NON-NLS-1$
            drawer.setActivated(true);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // enable the action only while a file is loaded
        if (evt.getPropertyName().equals("File")) { //$NON-NLS-1$
            // The action is enabled only while the "File" property holds a non-null value.
            setEnabled(evt.getNewValue() != null);
        }
    }

    /**
     * This relies on addPoints having set pts and pl.
     */
    private void removePoints() {
        mapModel.removeObjects(pts);
        mapModel.removeObject(pl);
    }

    private void addPoints() {
        // draw the polygon
        PointVector pv = drawer.getPoints();
        pts = new PolyLinePoint[pv.size()];
        for (int i = 0; i < pv.size(); i++) {
            pts[i] = new PolyLinePoint(pv.getX(i), pv.getY(i));
            if (i > 0) {
                // Each point links to the next. The last link is left unset because setClosed on
                // the line closes the shape.
                pts[i - 1].next = pts[i];
            }
        }
        // add map objects to model
        mapModel.addObjects(pts);
        pl = new PolyLine(pts);
        pl.setClosed(true);
        mapModel.addObject(pl);
    }

    private void removeObjects() {
        // remove all objects currently generated in the group
        if (objects != null) {
            for (LibraryObject lo : objects) {
                mapModel.removeObject(lo);
            }
            objects.clear();
        }
    }

    private boolean updateObjects() {
        // update the object positions in the polygon
        if (objects == null) {
            objects = new ArrayList<LibraryObject>();
        }
        // remove all objects currently generated in the group
        for (LibraryObject lo : objects) {
            mapModel.removeObject(lo);
        }
        objects.clear();
        // check if we have something in the objects list
        if (elementsList.size() == 0) {
            // An empty type list ends generation here, after the old objects were already removed
            // from the model.
            JOptionPane.showMessageDialog(parentFrame,
                    Messages.get("AddObjectsPolyAction.6"), //$NON-NLS-1$
                    Messages.get("AddObjectsPolyAction.7"), //$NON-NLS-1$
                    JOptionPane.WARNING_MESSAGE);
            // we're done
            return false;
        }
        // check which radiobutton is selected
        if (ui.posRndRB.isSelected()) {
            addObjectsRandom();
        } else if (ui.posFixedRB.isSelected()) {
            addObjectsFixedDistance();
        }
        return true;
    }

    /**
     * Check the number of objects considered for building. If the number
     * exceeds the threshold of 256, popup a confirmation dialog.
     * 
     * @param n
     *            The number of objects to build
     * @return <code>true</code> if we must go on, <code>false</code> if we must
     *         stop building objects.
     */
    private boolean checkObjectsNumber(int n) {
        // Counts up to 256 proceed without asking.
        if (n > 256) {
            // ask user for confirmation
            int ret = JOptionPane.showConfirmDialog(parentFrame, MessageFormat
                    .format(Messages.get("AddObjectsPolyAction.8") //$NON-NLS-1$
                            + Messages.get("AddObjectsPolyAction.9"), //$NON-NLS-1$
                            n), Messages.get("AddObjectsPolyAction.10"), //$NON-NLS-1$
                    JOptionPane.YES_NO_OPTION);
            // Any answer but Yes, including closing the dialog, stops generation.
            return ret == JOptionPane.YES_OPTION;
        }
        return true;
    }

    /**
     * This is a scratch point shared by both generators. screenPosition and worldPosition
     * overwrite it in place, so read it right after each call.
     */
    private Point2D pt = new Point2D();

    /**
     * Generates a random distribution of objects inside the polygon.
     */
    private void addObjectsRandom() {
        // build the polygon in screen coords to check if world coords are
        // inside it
        Polygon polyTemp = new Polygon();
        for (int i = 0; i < pts.length; i++) {
            pt.set(pts[i].x, pts[i].y);
            map.screenPosition(pt);
            // Polygon holds int coordinates, so vertices snap to whole screen units, while the
            // sample points tested against it stay fractional.
            polyTemp.addPoint((int) pt.x, (int) pt.y);
        }
        Rectangle2D r2d = polyTemp.getBounds2D();
        double rx = r2d.getX();
        double ry = r2d.getY();
        double rw = r2d.getWidth();
        double rh = r2d.getHeight();
        // to evaluate a distance approximation, we find the biggest object from
        // the list
        double maxSize = -Double.MAX_VALUE;
        for (int i = 0; i < elementsList.size(); i++) {
            LibraryElement le = (LibraryElement) elementsList.get(i);
            if (le != null) {
                double leSize = (le.getBboxMaxX() - le.getBboxMinX()) / 2
                        + (le.getBboxMaxZ() - le.getBboxMinZ()) / 2;
                if (leSize > maxSize) {
                    maxSize = leSize;
                }
            }
        }
        // convert the biggest object size to screen units
        maxSize = maxSize / 6378137d * map.getScale();
        // this number can be approximated to the number of objects of maxSize
        // size we can pack inside the polygon
        double nObjTotal = (rw * rh) / (4 * maxSize * maxSize);
        double density = ((Number) ui.posDensitySpinner.getValue())
                .doubleValue();
        int nObj = (int) (density * nObjTotal);
        // check if number is not too high
        if (!checkObjectsNumber(nObj)) {
            return;
        }
        // generate nObj objects in the polygon
        int n = 0;
        int skip = 0;
        // Misses are capped at ten per requested object, so a thin polygon, or one filling little
        // of its box, still ends the loop with fewer than nObj objects. For example, nObj 50
        // allows at most 500 misses.
        while (n < nObj && skip < 10 * nObj) {
            double x = rx + Math.random() * rw;
            double y = ry + Math.random() * rh;
            if (polyTemp.contains(x, y)) {
                // generate object
                LibraryObject lo = makeRandomObject();

                // set object latitude and longitude
                pt.set(x, y);
                map.worldPosition(pt);
                // The point is read back with latitude in x and longitude in y, matching how the
                // polygon vertices were fed to screenPosition.
                lo.setLatitude(pt.x);
                lo.setLongitude(pt.y);
                // Altitude 0 flagged as above ground level puts each object at ground height.
                lo.setAltitude(0);
                lo.setAltitudeIsAgl(true);

                // set the object heading, pitch, bank and scale
                setPitchBankHeading(lo);

                objects.add(lo);
                // add object to model
                mapModel.addObject(lo);
                n++;
            } else {
                skip++;
            }
        }
    }

    /**
     * Generates a distribution of objects inside the polygon, evenly spaced
     * with the given distance in meters.
     */
    private void addObjectsFixedDistance() {
        // build the polygon in screen coords to check if world coords are
        // inside it
        Polygon polyTemp = new Polygon();
        for (int i = 0; i < pts.length; i++) {
            pt.set(pts[i].x, pts[i].y);
            map.screenPosition(pt);
            polyTemp.addPoint((int) pt.x, (int) pt.y);
        }
        Rectangle2D r2d = polyTemp.getBounds2D();
        double rw = r2d.getWidth();
        double rh = r2d.getHeight();
        double rx = r2d.getX();
        double ry = r2d.getY();
        double dist = ((Number) ui.posDistanceSpinner.getValue())
                .doubleValue() / 6378137d;
        double mapScale = map.getScale();
        double mapCenterLat = map.getCenterLatitude();
        // the spacing in y is corrected by the latitude of the map center
        double incx = dist * mapScale;
        // mapCenterLat goes to Math.cos, so it is taken in radians. At 60° (π/3), cos is 0.5 and
        // the y step is twice the x step.
        double incy = dist * (mapScale / Math.cos(mapCenterLat));
        // estimate the number of objects
        int nObj = (int) ((rw / incx) * (rh / incy));
        // check if number is not too high
        if (!checkObjectsNumber(nObj)) {
            return;
        }
        // generate objects in the polygon
        for (double x = rx; x < rx + rw; x += incx) {
            for (double y = ry; y < ry + rh; y += incy) {
                if (polyTemp.contains(x, y)) {
                    LibraryObject lo = makeRandomObject();

                    // set object latitude and longitude
                    pt.set(x, y);
                    map.worldPosition(pt);
                    lo.setLatitude(pt.x);
                    lo.setLongitude(pt.y);
                    lo.setAltitude(0);
                    lo.setAltitudeIsAgl(true);

                    // set the object heading, pitch, bank and scale
                    setPitchBankHeading(lo);

                    objects.add(lo);
                    // add object to model
                    mapModel.addObject(lo);
                }
            }
        }
    }

    /**
     * Set the pitch, bank, heading and scale of the object, fixed or random
     * according to the dialog settings.
     * 
     * @param lo
     *            The library object to be modified.
     */
    private void setPitchBankHeading(LibraryObject lo) {
        double hdg = 0.0;
        if (ui.hdgFixRB.isSelected()) {
            // The spinners hold degrees, and the object takes radians.
            hdg = Math.toRadians(((Number) ui.hdgValueSpinner.getValue())
                    .doubleValue());
        } else if (ui.hdgRndRB.isSelected()) {
            // A random angle falls in [0, 2π).
            hdg = Math.random() * 2 * Math.PI;
        }
        lo.setHeading(hdg);
        double pit = 0.0;
        if (ui.pitFixRB.isSelected()) {
            pit = Math.toRadians(((Number) ui.pitValueSpinner.getValue())
                    .doubleValue());
        } else if (ui.pitRndRB.isSelected()) {
            pit = Math.random() * 2 * Math.PI;
        }
        lo.setPitch(pit);
        double bnk = 0.0;
        if (ui.bnkFixRB.isSelected()) {
            bnk = Math.toRadians(((Number) ui.bnkValueSpinner.getValue())
                    .doubleValue());
        } else if (ui.bnkRndRB.isSelected()) {
            bnk = Math.random() * 2 * Math.PI;
        }
        lo.setBank(bnk);
        double minScale = ((Number) ui.minScaleSpinner.getValue())
                .doubleValue();
        double maxScale = ((Number) ui.maxScaleSpinner.getValue())
                .doubleValue();
        // Reversed bounds are swapped, so min above max still gives a scale between the two.
        if (minScale > maxScale) {
            double temp = minScale;
            minScale = maxScale;
            maxScale = temp;
        }
        // The scale falls in [minScale, maxScale).
        double rs = Math.random() * (maxScale - minScale) + minScale;
        lo.setScale(rs);
    }

    /**
     * Make an object with a random type taken from the elements list. The
     * returned object <b>must</b> be considered for building otherwise the
     * model could get unsynchronized.
     */
    private LibraryObject makeRandomObject() {
        // Callers only get here after updateObjects found the list non-empty, so null is not
        // expected in practice.
        if (elementsList.size() == 0) {
            return null;
        }
        LibraryObject lo = new LibraryObject();
        lo.setInhibit(true); // don't show this object until ok button
        // Math.random is below 1, so r stays within 0 to size − 1.
        int r = (int) (Math.random() * elementsList.size());
        LibraryElement elt = (LibraryElement) elementsList.get(r);
        lo.setObject(elt);
        lo.setName(elt.getGUID()); // add some name for undo edits
        return lo;
    }

}
