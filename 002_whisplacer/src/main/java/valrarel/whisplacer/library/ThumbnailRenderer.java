/*
 * Draws each library element in a JList as its 3D thumbnail, centred above the element's name.
 * getListCellRendererComponent stores the row's colours, font and element, sizes this single
 * shared component, and registers the list as the thumbnail's update component. paintComponent
 * then draws from that stored state, so it relies on the renderer call having run for the same
 * cell first.
 */
package valrarel.whisplacer.library;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ThumbnailRenderer
	extends JComponent
	implements ListCellRenderer {

	private LibraryElement le;
	private Color bgColor = Color.white;
	private Color fgColor = Color.black;
	private Font font;

	@Override
	public Component getListCellRendererComponent(JList list,
		Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		bgColor = isSelected ? list.getSelectionBackground() : list.getBackground();
		fgColor = isSelected ? list.getSelectionForeground() : list.getForeground();
		font = list.getFont();
		le = (LibraryElement)value;
		Thumb t = Thumbfactory.get3DThumbnailFor(le, list);
		boolean setThumbSize = false;
		if(t.sizeAvailable()) {
			// The cell takes the image's own size, with the list acting as the ImageObserver. When
			// the size is not yet known, a fixed 156x130 cell is used instead.
			setPreferredSize(new Dimension(t.getImg().getWidth(list), t.getImg().getHeight(list)));
			setThumbSize = true;
		}
		if(!setThumbSize)
			// FIXME: hack
			setPreferredSize(new Dimension(156, 130));
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;

		int w = getWidth();
		int h = getHeight();

		g2d.setColor(bgColor);
		g2d.fillRect(0, 0, w, h);

		Thumb t = Thumbfactory.get3DThumbnailFor(le, null);
		if(t == null) {
			// draw at least a small frame
			g2d.setColor(Color.BLACK);
			g2d.drawRect(4, 4, w-8, h-8);
			g2d.drawString(Messages.get("ThumbnailRenderer.1"), 0, 20);
		}
		else {
			// the icon is drawn relatively to the center
			Image i = t.getImg();
			// FIXME: potential img un-availability?
			int iw = i.getWidth(t);
			int ih = i.getHeight(t);
			// The image is centred by shifting the origin, and the second translate undoes the
			// shift. For example, w=156, h=130, iw=100, ih=80 gives translate(28,25) and then
			// translate(-28,-25). When the width is not yet known (iw <= 0), the image is drawn at
			// the origin.
			if(iw > 0)
				g2d.translate((w-iw)/2, (h-ih)/2);
			g2d.drawImage(i, null, t);
			if(iw > 0)
				g2d.translate((iw-w)/2, (ih-h)/2);
		}
		String nameString = le.getName();
		FontMetrics fm = getFontMetrics(font);
		// The name is centred horizontally with its baseline 5 px above the bottom edge. For
		// example, w=156 and nameWidth=60 gives x=48.
		int nameWidth = fm.stringWidth(nameString);
		g2d.setFont(font);
		g2d.setColor(fgColor);
		// drawing relatively to the center
		g2d.drawString(nameString, w/2 - nameWidth/2, h-5);
	}
}
