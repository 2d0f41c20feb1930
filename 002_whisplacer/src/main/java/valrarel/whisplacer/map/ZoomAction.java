/*
 * Base for actions that zoom a WorldMap by multiplying its current scale by a fixed factor;
 * subclasses supply the factor, label and icon.
 */
package valrarel.whisplacer.map;

import valrarel.whisplacer.utils.DefaultAction;

import java.awt.event.ActionEvent;

public abstract class ZoomAction extends DefaultAction {

    private WorldMap map;

    protected double factor;

    ZoomAction(WorldMap map, double factor, String name,
        String description, String icon) {
        super(name, description, icon);
        this.map = map;
        this.factor = factor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        double currentScale = map.getScale();
        map.setScale(currentScale * factor);
    }

}
// END.
