/*
 * Zooms in by factor 1.1 per action, with the plus key as accelerator.
 */
package valrarel.whisplacer.map;

import java.awt.event.KeyEvent;

public class ZoomInAction extends ZoomAction {

    public ZoomInAction(WorldMap map) {
        super(map, 1.1, "Zoom in", "Zoom in", "general/ZoomIn");
        this.setAccelerator(KeyEvent.VK_PLUS);
    }

}
// END.
