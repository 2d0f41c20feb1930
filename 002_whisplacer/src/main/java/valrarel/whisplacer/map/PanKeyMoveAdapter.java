/*
 * Pans a WorldMap when one chosen key is pressed, making the screen point offset from the middle
 * by a fraction of half the width and height the new center.
 */
package valrarel.whisplacer.map;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.dorlevik.geom.Point2D;

/* package private */
class PanKeyMoveAdapter extends KeyAdapter {

    private double px, py;

    private int key;

    public PanKeyMoveAdapter(double px, double py, int key) {
	this.px = px;
	this.py = py;
	this.key = key;
    }


    @Override
    public void keyPressed(KeyEvent e) {
	if (e.getKeyCode() == key) {
	    if (e.getSource() != null &&
		e.getSource() instanceof WorldMap) {
		WorldMap map = (WorldMap) e.getSource();
		int w = map.getWidth();
		int h = map.getHeight();
		// With px 0.2 and width 800 the target x is 400 + 80 = 480; worldPosition then overwrites
		// the point with world coordinates before setCenter.
		Point2D newCenter = new Point2D(w / 2 + px * w / 2.0,
						h / 2 + py * h / 2.0);
		map.worldPosition(newCenter);
		map.setCenter(newCenter);
	    }
	}
    }


}
// END.
