/*
 * Records the pointer position over the map as it moves. When the action fires (key E with no
 * modifiers), it shows a tip for that position: the world coordinates in degrees and the FSX
 * terrain directory, file and level-15 tile quad from ConvertUnits.
 */
package valrarel.whisplacer.gui;

import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.utils.DefaultAction;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.MessageFormat;

import org.dorlevik.geography.ConvertUnits;
import org.dorlevik.geom.Point2D;
import org.dorlevik.gui.TipWindow;

/**
 * Shows FSX style terrain coordinates of the last mouse position on the map when key 'e' is pressed.
 */
public class ShowFSXTerrainCoordinates extends DefaultAction implements MouseMotionListener {
	private TipWindow tw = new TipWindow(1000);
	private final WorldMap map;
	/**
	 * Last pointer position in map pixels, set only by mouseMoved, so dragging does not change it;
	 * both start at 0.
	 */
	int lastX, lastY;
	private MessageFormat fmt;

	public ShowFSXTerrainCoordinates(WorldMap map) {
		super(Messages.get("ShowFSXTerrainCoordinates.1"), Messages.get("ShowFSXTerrainCoordinates.2"), null); //$NON-NLS-1$ //$NON-NLS-2$
		this.map = map;
		setAccelerator(KeyEvent.VK_E, 0);

		fmt = new MessageFormat(Messages.getString("ShowFSXTerrainCoordinates.0")); //$NON-NLS-1$
		map.addMouseMotionListener(this);
	}

	/**
	 * @see valrarel.whisplacer.utils.DefaultAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Point2D screenPoint = new Point2D(lastX, lastY);
		// Converts the point in place from screen to world position; the result is passed through
		// Math.toDegrees, so it is in radians.
		map.worldPosition(screenPoint);

		String txt = fmt.format(new Object[] { Double.valueOf(Math.toDegrees(screenPoint.x)),
				Double.valueOf(Math.toDegrees(screenPoint.y)), ConvertUnits.calcFSXTerrainDirectory(screenPoint),
				ConvertUnits.calcFSXTerrainFile(screenPoint), ConvertUnits.calcFSXTileQuad(screenPoint, 15) });

		// The bounds give the map's offset inside its parent, which is added so the tip appears
		// beside the pointer.
		Rectangle mapPos = map.getBounds();
		tw.show(txt, lastX + mapPos.x, lastY + mapPos.y);
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		lastX = e.getX();
		lastY = e.getY();
	}

}
