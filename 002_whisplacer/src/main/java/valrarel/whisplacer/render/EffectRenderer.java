/*
 * Draws effect objects with the inherited icon. When labels are enabled, it also writes the
 * effect's name centred below the icon, in red if the object is selected and black otherwise.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;
import valrarel.whisplacer.scenery.Effect;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;

class EffectRenderer extends IconRenderer<Effect>{

	EffectRenderer(Config config){
		super(config, Messages.getString("EffectRenderer.0"), "effect"); //$NON-NLS-1$ /*$NON-NLS-2$*/
	}
	
	@Override
	public void drawObject(Object obj, WorldMap map, MapModel model,
			Point2D screenPos, Graphics2D g, boolean selected) {
		super.drawObject(obj, map, model, screenPos, g, selected);
		if(isDrawLabel()) {
			if(selected)
				g.setColor(Color.RED);
			else
				g.setColor(Color.BLACK);
			int ih = icon.getHeight(map);
			g.setFont(LABELS_FONT);
			FontMetrics fm=g.getFontMetrics();
			String label=((Effect) obj).getEffectName();
			int labelWidth=fm.stringWidth(label);
			// Integer halves centre the text and place its baseline 4 px below the icon. For
			// example, a 31 px label starts 15 px left of the centre.
			g.drawString(label,(float)(screenPos.x-labelWidth/2), (float)(screenPos.y+ih/2+4));
			
		}
	}

}
