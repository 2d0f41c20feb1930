/*
 * A Swing action that lets the user draw a polyline on the map and then lays randomly chosen
 * library elements along it. Triggering the action turns on the LineDrawAdapter. When drawing
 * ends, it sends back a "DrawingFinished" command, and addPoints puts vertex markers and a
 * PolyLine into the model before the non-modal dialog opens. Preview and OK rebuild the objects
 * list through updateObjects and one of five layout methods, which all share pts, elementsList and
 * setPitchBankHeading. OK clears the inhibit flag on the objects, posts one MultiAddEdit and
 * removes the temporary line. Cancel removes both the line and the previews.
 */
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
import java.awt.event.ActionEvent;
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
import org.dorlevik.geography.GeoCalc;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.AngleSpinnerModel;
import org.dorlevik.gui.undo.UndoManager;

/**
 * An Action class to handle PolyLine tools
 */
public class AddObjectsLineAction extends DefaultAction implements PropertyChangeListener {
	/**
	 * Receives the temporary vertex markers, the line, the preview objects and, on OK, the update
	 * notices for the committed objects.
	 */
	final SceneryMapModel mapModel;

	private final UndoManager undo;

	private final LibraryBrowser libBrowser;

	private final JFrame parentFrame;

	/**
	 * Gets this action as its listener, so the end of a drawing comes back through actionPerformed
	 * as the "DrawingFinished" command.
	 */
	private final LineDrawAdapter drawer;

	private JDialog jd;

	private AddObjectsLineUI ui;

	/**
	 * Vertices of the drawn line, built by addPoints and chained through next; every layout method
	 * reads them, and addObjectsBorder also moves them.
	 */
	private PolyLinePoint pts[];

	private PolyLine pl;

	/**
	 * Holds LibraryElement entries; each entry has equal weight in makeRandomObject, so a
	 * duplicated element is picked more often.
	 */
	private DefaultListModel elementsList;

	/**
	 * Objects currently shown as previews in the model; they stay inhibited until OK.
	 */
	private ArrayList<LibraryObject> objects = new ArrayList<LibraryObject>();

	/**
	 * Create a new instance of this class
	 * 
	 * @param mainFrame the parent frame
	 * @param map the WorldMap
	 * @param mapModel the SceneryMapModel
	 * @param config the configuration
	 * @param undo the UndoManager
	 * @param libBrowser the LibraryBrowser
	 */
	public AddObjectsLineAction(JFrame mainFrame, WorldMap map, SceneryMapModel mapModel, Config config, UndoManager undo, LibraryBrowser libBrowser) {
		super(Messages.get("AddObjectsLineAction.1"), Messages.get("AddObjectsLineAction.2"), null);
		this.parentFrame = mainFrame;
		this.mapModel = mapModel;
		this.undo = undo;
		this.libBrowser = libBrowser;

		setIcon(loadIconLocal("/valrarel/whisplacer/gui/refactorytools/line16.gif"));
		// Stays disabled until propertyChange sees a non-null "File" value.
		setEnabled(false);

		// Create the line drawer
		drawer = new LineDrawAdapter(map, "line", config, this);
		// Create the dialog to select objects.
		ui = new AddObjectsLineUI();
		// Setup Spinners
		ui.hdgValueSpinner.setModel(new AngleSpinnerModel(0, 0.1));
		ui.pitValueSpinner.setModel(new AngleSpinnerModel(0, 0.1));
		ui.bnkValueSpinner.setModel(new AngleSpinnerModel(0, 0.1));

		// Add ActionListeners
		ui.addItemButton.addActionListener(this);
		ui.removeItemButton.addActionListener(this);
		ui.previewButton.addActionListener(this);
		ui.okButton.addActionListener(this);
		ui.cancelButton.addActionListener(this);

		// List of library elements to place
		elementsList = new DefaultListModel();
		ui.objList.setModel(elementsList);

		// Non-modal, so the map can still be used while the dialog is open.
		jd = new JDialog(parentFrame, false);
		jd.setTitle(Messages.get("AddObjectsLineAction.4"));

		Dimension d = ui.getPreferredSize();
		jd.setSize(d.width, d.height + 25);

		jd.setContentPane(ui);

		// Add a map selection listener
		map.getSelectionModel().addMapSelectionListener(new MapSelectionListener() {
			// A CLEAR empties the list only while the dialog is hidden, so an open dialog keeps
			// its choices; each added LibraryObject that has an element appends that element, so
			// map selections pre-fill the list.
			public void onSelectionChange(MapSelectionEvent event) {
				if (event.getType().equals(MapSelectionEvent.EventType.CLEAR) && !jd.isVisible()) {
					elementsList.clear();
				}

				if (event.getType() == MapSelectionEvent.EventType.ADD) {
					Object add = event.getTarget();
					if (add instanceof LibraryObject) {
						LibraryObject lo = (LibraryObject) add;
						if (lo.getObject() != null) elementsList.addElement(lo.getObject());
					}
				}
			}
		});
	}

	/** {@inheritDoc} */
	public void propertyChange(PropertyChangeEvent evt) {
		// Enabled exactly while the "File" property is non-null.
		if (evt.getPropertyName().equals("File")) {
			setEnabled(evt.getNewValue() != null);
		}
	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object src = e.getSource();

		// Sent by the drawer once the user finishes the line.
		if ("DrawingFinished".equals(cmd)) {
			Log.STATUS.log("");
			addPoints();
			jd.setVisible(true);
		} else if (src == ui.addItemButton) {
			// Add library objects
			LibraryElement leArray[] = libBrowser.openDialogMultiple();

			if (leArray != null) {
				for (LibraryElement le : leArray)
					elementsList.addElement(le);
			}

		} else if (src == ui.removeItemButton) {
			Object objs[] = ui.objList.getSelectedValues();

			for (Object o : objs)
				elementsList.removeElement(o);

		} else if (src == ui.previewButton) {
			// Build preview
			updateObjects();
		} else if (src == ui.okButton) {
			// If no preview exists yet, it is built now; an empty element list returns here and
			// leaves the dialog open.
			if ((objects == null || objects.size() == 0)) {
				// There are no objects. Try to create them.
				if (!updateObjects()) return;
			}

			// Commit edit to undo manager
			for (LibraryObject lo : objects) {
				// Previews were inhibited; clearing the flag and notifying the model turns them
				// into normal scenery.
				lo.setInhibit(false);

				// Notify model
				mapModel.objectUpdated(lo);
			}

			MultiAddEdit edit = new MultiAddEdit(Messages.get("AddObjectsLineAction.5"), mapModel, objects);
			undo.postEdit(edit);

			// Clear temporary objects
			removePoints();
			objects.clear();

			jd.setVisible(false);
		} else if (src == ui.cancelButton) {
			removePoints();
			removeObjects();

			jd.setVisible(false);
		} else {
			// Any other event, such as the action itself firing, starts a new line drawing.
			Log.STATUS.log(Messages.getString("AddObjectsLineAction.11"));

			drawer.setActivated(true);
		}
	}

	private void removePoints() {
		// Remove points & line
		mapModel.removeObjects(pts);
		mapModel.removeObject(pl);
	}

	/**
	 * Converts the drawer's points into linked PolyLinePoint markers; x is later used as latitude
	 * and y as longitude.
	 */
	private void addPoints() {
		// Add points
		PointVector pv = drawer.getPoints();
		pts = new PolyLinePoint[pv.size()];
		for (int i = 0; i < pv.size(); i++) {
			pts[i] = new PolyLinePoint(pv.getX(i), pv.getY(i));
			if (i > 0) pts[i - 1].next = pts[i];
		}
		mapModel.addObjects(pts);

		// Add line
		pl = new PolyLine(pts);
		mapModel.addObject(pl);
	}

	private void removeObjects() {
		// Remove preview objects
		if (objects != null) {
			for (LibraryObject lo : objects) {
				mapModel.removeObject(lo);
			}
			objects.clear();
		}
	}

	/** Create objects for selected elements */
	private boolean updateObjects() {
		// Old previews are removed first, so pressing Preview again replaces them instead of
		// stacking them.
		if (objects == null) objects = new ArrayList<LibraryObject>();

		// Remove preview objects
		for (LibraryObject lo : objects) {
			mapModel.removeObject(lo);
		}
		objects.clear();

		if (elementsList.size() == 0) {
			JOptionPane.showMessageDialog(parentFrame, Messages.get("AddObjectsLineAction.6"), Messages.get("AddObjectsLineAction.7"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// Returns true even when no radio button matches or a layout declines at its confirmation,
		// leaving objects empty.
		if (ui.posVertexRB.isSelected()) {
			addObjectsAtVertices();

		} else if (ui.posEqSpcRB.isSelected()) {
			addObjectsEquallySpaced();

		} else if (ui.posRndRB.isSelected()) {
			addObjectsRandom();

		} else if (ui.posFixedRB.isSelected()) {
			addObjectsFixedDistance();

		} else if (ui.borderCoverRB.isSelected()) {
			addObjectsBorder();
		}

		return true;
	}

	private boolean checkObjectsNumber(int n) {
		// Only counts above 256 ask for confirmation; exactly 256 passes silently.
		if (n > 256) {
			int ret = JOptionPane.showConfirmDialog(parentFrame, MessageFormat.format(Messages.get("AddObjectsLineAction.8") + Messages.get("AddObjectsLineAction.9"), n), Messages.get("AddObjectsLineAction.10"),
																							JOptionPane.YES_NO_OPTION);

			return ret == JOptionPane.YES_OPTION;
		}
		return true;
	}

	/** Add objects at every vertex in the line */
	private void addObjectsAtVertices() {
		// One object per vertex; for the last vertex, setPitchBankHeading takes the heading from
		// the previous segment.
		if (!checkObjectsNumber(pts.length)) return;

		for (int i = 0; i < pts.length; i++) {
			LibraryObject lo = makeRandomObject();
			lo.setLatitude(pts[i].x);
			lo.setLongitude(pts[i].y);
			lo.setAltitude(0);
			lo.setAltitudeIsAgl(true);

			setPitchBankHeading(lo, i, true);

			objects.add(lo);
			mapModel.addObject(lo);
		}
	}

	/** Add equally spaced objects */
	private void addObjectsEquallySpaced() {
		double len = 0;
		for (int i = 0; i < pts.length - 1; i++)
			len += segmentLen(i);

		int n = ((Number) ui.posNumberSpinner.getValue()).intValue();
		// A count of zero places nothing.
		if (n == 0) return;

		if (!checkObjectsNumber(n)) return;

		// Spacing is the total length divided by n, and the walk starts half a spacing in, so
		// objects sit centred: length 10 with n 5 gives positions 1, 3, 5, 7 and 9.
		double inc = len / n;

		addObjectsFixedDistance(inc, inc / 2);
	}

	private double segmentLen(int i) {
		// Valid only for i below pts.length - 1, since it reads the following vertex.
		return GeoCalc.distanceRadians(pts[i].x, pts[i].y, pts[i + 1].x, pts[i + 1].y);
	}

	private void addObjectsRandom() {
		// Calculate total length
		double len = 0;
		for (int i = 0; i < pts.length - 1; i++)
			len += segmentLen(i);

		// Find smallest object
		double minSize = Double.MAX_VALUE;
		for (int i = 0; i < elementsList.size(); i++) {
			LibraryElement le = (LibraryElement) elementsList.get(i);
			if (le == null) continue;
			double sx = le.getBboxMaxX() - le.getBboxMinX();
			double sz = le.getBboxMaxZ() - le.getBboxMinZ();
			double s = (sx + sz) / 2;
			if (s < minSize) minSize = s;
		}
		// n is density times how many smallest elements fit the length: len/minSize of 25 with
		// density 0.5 gives 12.
		int maxObjects = (int) (len / minSize);
		double density = ((Number) ui.posDensitySpinner.getValue()).doubleValue();
		int n = (int) (density * maxObjects);

		if (!checkObjectsNumber(n)) return;

		// accLen[v] is the distance along the line from the first vertex to vertex v, with
		// accLen[0] left at 0.
		double accLen[] = new double[pts.length];
		for (int i = 1; i < accLen.length; i++)
			accLen[i] = accLen[i - 1] + segmentLen(i - 1);

		Point2D mpt = new Point2D();
		for (int i = 0; i < n; i++) {
			double pos = Math.random() * len;

			// Search segment
			int vtx = -1;
			for (int v = 0; v < accLen.length - 1; v++) {
				// The strict comparisons skip a pos that falls exactly on a vertex, so fewer than
				// n objects can be placed.
				if (accLen[v] < pos && accLen[v + 1] > pos) {
					vtx = v;
				}
			}

			if (vtx == -1) continue;

			// Compute position
			mpt = GeoCalc.courseFrom(pts[vtx].x, pts[vtx].y, pos - accLen[vtx],
									 -GeoCalc.headingRadians(pts[vtx].x, pts[vtx].y, pts[vtx + 1].x, pts[vtx + 1].y), mpt);
			LibraryObject lo = makeRandomObject();
			lo.setLatitude(mpt.x);
			lo.setLongitude(mpt.y);
			lo.setAltitude(0);
			lo.setAltitudeIsAgl(true);

			setPitchBankHeading(lo, vtx, true);

			objects.add(lo);
			mapModel.addObject(lo);
		}
	}

	/** Add objects at a fixed distance */
	private void addObjectsFixedDistance() {
		// Calculate total length
		double len = 0;
		for (int i = 0; i < pts.length - 1; i++)
			len += segmentLen(i);

		double distance = ((Number) ui.posDistanceSpinner.getValue()).doubleValue();
		// n only feeds the confirmation prompt; the actual count comes from the walk below.
		int n = (int) (len / distance);

		if (!checkObjectsNumber(n)) return;

		addObjectsFixedDistance(distance, 0);
	}

	private void addObjectsFixedDistance(double distance, double offset) {
		// Project objects on segments
		double p = offset;
		int seg = 0;
		double segLen = segmentLen(seg);
		Point2D mpt = new Point2D();

		boolean finished = false;
		while (!finished) {
			while (p > segLen) { // While we're out of the segment
				p -= segLen;

				seg++;
				if (seg >= pts.length - 1) {
					finished = true;
					break;
				}
				segLen = segmentLen(seg);
			}

			if (finished) break;

			mpt = GeoCalc.courseFrom(pts[seg].x, pts[seg].y, p, -GeoCalc.headingRadians(pts[seg].x, pts[seg].y, pts[seg + 1].x, pts[seg + 1].y), mpt);
			LibraryObject lo = makeRandomObject();
			lo.setLatitude(mpt.x);
			lo.setLongitude(mpt.y);
			lo.setAltitude(0);
			lo.setAltitudeIsAgl(true);

			setPitchBankHeading(lo, seg, true);

			objects.add(lo);
			mapModel.addObject(lo);

			p += distance;
		}
	}

	private void addObjectsBorder() {
		double szx = 0;
		double szz = 0;
		// The loop overwrites szx and szz, so only the last non-null element in the list sets the
		// spacing.
		for (int i = 0; i < elementsList.size(); i++) {
			LibraryElement le = (LibraryElement) elementsList.get(i);

			if (le == null) continue;

			// Get x and z sizes
			szx = le.getBboxMaxX() - le.getBboxMinX();
			szz = le.getBboxMaxZ() - le.getBboxMinZ();
		}

		// Point objects along the tangent if the element is wider than long
		double sz = 0;
		// Selecting the heading radio button here also changes how setPitchBankHeading orients
		// each object, and the choice stays selected in the dialog.
		if (szx > szz) {
			sz = szx;
			ui.hdgTanRB.setSelected(true);
		} else {
			sz = szz;
			ui.hdgLineRB.setSelected(true);
		}

		Point2D mpt = new Point2D();

		for (int seg = 0; seg < pts.length - 1; seg++) {
			double segLen = segmentLen(seg); // Current segment's length
			// p tracks the centre of the current object along the segment, and objects are packed
			// sz apart.
			double p = sz / 2; // Place first object at half of its size.
			double segHdg = -GeoCalc.headingRadians(pts[seg].x, pts[seg].y, pts[seg + 1].x, pts[seg + 1].y);
			mpt = GeoCalc.courseFrom(pts[seg].x, pts[seg].y, sz / 2, segHdg, mpt);

			while (p < segLen) {
				LibraryObject lo = makeRandomObject();
				lo.setLatitude(mpt.x);
				lo.setLongitude(mpt.y);
				lo.setAltitude(0);
				lo.setAltitudeIsAgl(true);

				setPitchBankHeading(lo, seg, false);

				objects.add(lo);
				mapModel.addObject(lo);

				p += sz;
				// Compares the overshoot with the gap between the last centre and the segment end,
				// to decide whether one more object fits better. With sz 4 and segLen 11, centres
				// fall at 2, 6 and 10; p becomes 14, and the overshoot 3 is not below 1, so the
				// vertex moves to 12.
				if (p > segLen) {
					// Switch to next direct segment or not.
					if (p - segLen < Math.abs(p - sz - segLen)) {
						// Add another object in this segment
						segHdg = -GeoCalc.headingRadians(mpt.x, mpt.y, pts[seg + 1].x, pts[seg + 1].y);
						mpt = GeoCalc.courseFrom(mpt.x, mpt.y, sz, segHdg, mpt);
						lo = makeRandomObject();
						lo.setLatitude(mpt.x);
						lo.setLongitude(mpt.y);
						lo.setAltitude(0);
						lo.setAltitudeIsAgl(true);

						setPitchBankHeading(lo, seg, false);

						objects.add(lo);
						mapModel.addObject(lo);
						// Move next vertex to this position
						mpt = GeoCalc.courseFrom(mpt.x, mpt.y, sz / 2, segHdg, mpt);
						// Moving the vertex changes the drawn marker and the start of the next
						// segment, so the next row begins flush against this one.
						pts[seg + 1].x = mpt.x;
						pts[seg + 1].y = mpt.y;
					} else {
						// Move next vertex to this position
						mpt = GeoCalc.courseFrom(mpt.x, mpt.y, sz / 2, segHdg, mpt);
						pts[seg + 1].x = mpt.x;
						pts[seg + 1].y = mpt.y;
					}
				}

				// Move to the next position towards the next vertex
				segHdg = -GeoCalc.headingRadians(mpt.x, mpt.y, pts[seg + 1].x, pts[seg + 1].y);
				mpt = GeoCalc.courseFrom(mpt.x, mpt.y, sz, segHdg, mpt);
			}
		}
	}

	/**
	 * idx is a vertex index. The line heading runs from idx to idx + 1, or from idx - 1 to idx at
	 * the last vertex. Angles are stored in radians, and spinner degrees are converted.
	 */
	private void setPitchBankHeading(LibraryObject lo, int idx, boolean setScale) {
		// Set heading
		double hdg = 0d;
		if (ui.hdgFixRB.isSelected()) {
			hdg = Math.toRadians(((Number) ui.hdgValueSpinner.getValue()).doubleValue());
		} else if (ui.hdgRndRB.isSelected()) {
			hdg = Math.random() * (Math.PI * 2);
		} else if (ui.hdgLineRB.isSelected() || ui.hdgTanRB.isSelected()) {
			double lat1 = pts[idx].x;
			double lon1 = pts[idx].y;
			double lat2, lon2;

			if (idx == pts.length - 1) {
				// Last vertex
				lat2 = lat1;
				lon2 = lon1;

				lat1 = pts[idx - 1].x;
				lon1 = pts[idx - 1].y;
			} else {
				// Any except last
				lat2 = pts[idx + 1].x;
				lon2 = pts[idx + 1].y;
			}

			hdg = GeoCalc.headingRadians(lat1, lon1, lat2, lon2);

			// Heading is the tangent
			if (ui.hdgTanRB.isSelected()) hdg += Math.PI / 2;

			// A single correction step each way brings the heading into the 0 to 2π range after
			// the tangent offset.
			if (hdg > Math.PI * 2) hdg -= Math.PI * 2;
			if (hdg < 0) hdg += Math.PI * 2;
		}
		lo.setHeading(hdg);

		// Set pitch
		double pit = 0d;
		if (ui.pitFixRB.isSelected()) {
			pit = Math.toRadians(((Number) ui.pitValueSpinner.getValue()).doubleValue());
		} else if (ui.pitRndRB.isSelected()) {
			pit = Math.random() * (Math.PI * 2);
		}
		lo.setPitch(pit);

		// Set bank
		double bnk = 0d;
		if (ui.bnkFixRB.isSelected()) {
			bnk = Math.toRadians(((Number) ui.bnkValueSpinner.getValue()).doubleValue());
		} else if (ui.bnkRndRB.isSelected()) {
			bnk = Math.random() * (Math.PI * 2);
		}
		lo.setBank(bnk);

		if (setScale) {
			double minScale = ((Number) ui.minScaleSpinner.getValue()).doubleValue();
			double maxScale = ((Number) ui.maxScaleSpinner.getValue()).doubleValue();

			// Swapping lets the user enter the bounds in either order; the scale is uniform
			// between them.
			if (minScale > maxScale) {
				double temp = minScale;
				minScale = maxScale;
				maxScale = temp;
			}
			double rs = (Math.random() * (maxScale - minScale)) + minScale;
			lo.setScale(rs);
		}
	}

	private LibraryObject makeRandomObject() {
		// Returns null on an empty list; updateObjects blocks that case before any layout runs.
		if (elementsList.size() == 0) return null;

		LibraryObject lo = new LibraryObject();
		// Created inhibited so it acts as a preview until OK clears the flag.
		lo.setInhibit(true);

		int r = (int) (Math.random() * elementsList.size());
		LibraryElement elt = (LibraryElement) elementsList.get(r);

		lo.setObject(elt);
		// The name is taken from the element's GUID.
		lo.setName(elt.getGUID());

		return lo;
	}
}
