package valrarel.whisplacer.render;

import valrarel.whisplacer.FileManager;
import valrarel.whisplacer.SceneryMapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.SceneryElement;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.dorlevik.geom.Point2D;

/**
 * Centers the map on all loaded objects
 *
 */
public class GoToObjectsCenter extends DefaultAction {
	private final WorldMap map;
	private final SceneryMapModel mapModel;
	
	/**
	 * The map recentres on every "File" property change from the FileManager. Shift+J runs the
	 * same action.
	 */
	public GoToObjectsCenter(WorldMap map, final SceneryMapModel mapModel, FileManager fm) {
		super(
				Messages.getString("GoToObjectsCenter.1"), 
				Messages.getString("GoToObjectsCenter.2"), 
				"general/Zoom");
		this.map = map;
		this.mapModel = mapModel;
		fm.addPropertyChangeListener(new PropertyChangeListener() {	
			public void propertyChange(PropertyChangeEvent evt) {
				if ("File".equals(evt.getPropertyName())) {
					jumpToObjectCenter();
				}
			}
		});
		setAccelerator(KeyEvent.VK_J, InputEvent.SHIFT_MASK);
	}

	public void jumpToObjectCenter() {
		int nObjects = 0;
		// Bounds start at the extremes, with -MAX_VALUE rather than MIN_VALUE (which is positive),
		// so the first object sets both min and max.
		double minLat = Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		double maxLat = -Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;
		Point2D objPt = new Point2D();
		for (Iterator<SceneryElement> itelt = mapModel.iterator(); itelt.hasNext();) {
			SceneryElement selt = itelt.next();
			if (mapModel.getPosition(selt, objPt)) {
				double lat = objPt.x;
				double lon = objPt.y;
				minLat = Math.min(minLat, lat);
				minLon = Math.min(minLon, lon);
				maxLat = Math.max(maxLat, lat);
				maxLon = Math.max(maxLon, lon);
				nObjects++;
			}
		}
		// With no positioned element the view is left unchanged.
		if (nObjects == 0)
			return;
		if (nObjects == 1 || (minLat == maxLat && minLon == maxLon)) {
			map.setCenter(minLat, minLon);
			// A single object, or objects all at one point, have zero span, so a fixed scale is used instead of dividing by it.
			map.setScale(7.26478561781975E06);
		} else {
			// Center the view at objects center
			map.setCenter((maxLat+minLat)/2, (minLon+maxLon)/2);
			// Set scale so that all the objects is on the screen
			double maxWidth = Math.max(Math.abs(maxLat-minLat), Math.abs(maxLon-minLon));
			double minScreenSize = Math.min(map.getWidth(), map.getHeight());
			// This is pixels per unit of the larger span. E.g. a 600 px short side and a 0.01 span
			// give 60000.
			double scale = minScreenSize / maxWidth;
			map.setScale(scale);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		jumpToObjectCenter();
	}
}
