/*
 * Zooms out by factor 0.9; one zoom in followed by one zoom out leaves 0.99 of the scale.
 */
package valrarel.whisplacer.map;

import java.awt.event.KeyEvent;

public class ZoomOutAction extends ZoomAction {

    public ZoomOutAction(WorldMap map) {
        super(map, 0.9, "Zoom out", "Zoom out", "general/ZoomOut");
        this.setAccelerator(KeyEvent.VK_MINUS);
    }

}
// END.
