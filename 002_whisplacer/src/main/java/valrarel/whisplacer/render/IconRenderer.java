/*
 * Draws an object as a GIF icon centred on its screen position, with a second icon when selected,
 * and reports the icon's rectangle as its hit area. The constructor loads both images from
 * classpath resources named after fileName, adding "-selected" for the second one.
 */
package valrarel.whisplacer.render;

import valrarel.whisplacer.map.MapModel;
import valrarel.whisplacer.map.WorldMap;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import org.dorlevik.conf.Config;
import org.dorlevik.geom.Point2D;

public class IconRenderer<T> extends BaseRenderer<T> {
	protected Image icon;
	protected Image iconSelected;

	protected IconRenderer(Config config, String name, String fileName) {
		super(config, name);

		URL u;

		// querying the size starts loading the image
		u = getClass().getResource("/valrarel/whisplacer/render/" + fileName + ".gif");
		icon = Toolkit.getDefaultToolkit().getImage(u);
		icon.getWidth(null);
		icon.getHeight(null);

		u = getClass().getResource("/valrarel/whisplacer/render/" + fileName + "-selected.gif");
		iconSelected = Toolkit.getDefaultToolkit().getImage(u);
		iconSelected.getWidth(null);
		iconSelected.getHeight(null);

	}

	public void drawObject(Object obj, WorldMap map, MapModel model, Point2D screenPos, Graphics2D g, boolean selected) {
		// AWT reports a size of -1 while an image is still loading; the map is passed as the
		// observer that is notified as loading goes on.
		int iw = icon.getWidth(map);
		int ih = icon.getHeight(map);
		if (selected) {
			if (iconSelected != null) {
				int iws = iconSelected.getWidth(map);
				int ihs = iconSelected.getHeight(map);
				// Integer halving centres the icon, so a 16-pixel icon at x 100.7 is drawn from
				// (int)(100.7 - 8) = 92.
				g.drawImage(iconSelected, (int) (screenPos.x - iws / 2), (int) (screenPos.y - ihs / 2), map);
			} else {
				g.fillRect((int) (screenPos.x - iw / 2), (int) (screenPos.y - ih / 2), iw, ih);
			}

		}

		if (!selected || (iconSelected == null))
			g.drawImage(icon, (int) (screenPos.x - iw / 2), (int) (screenPos.y - ih / 2), map);

	}

	public Shape getBoundingBox(Object object, WorldMap map, Point2D screenPos, boolean isSelected) {
		int iw = icon.getWidth(map);
		int ih = icon.getHeight(map);
		return new Rectangle2D.Double(screenPos.x - iw / 2, screenPos.y - ih / 2, iw, ih);
	}
}
