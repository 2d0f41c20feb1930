// Stand-in for the maker's utility library (org.dorlevik): builds mouse cursors.
package org.dorlevik.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class CursorFactory {
    /**
     * A crosshair with the text written under it; the hot spot is the crosshair's centre. Where
     * custom cursors are not supported, the plain crosshair.
     */
    public static Cursor makeTextCursor(String text) {
        try {
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension d = tk.getBestCursorSize(32, 32);
            if (d.width < 16 || d.height < 16)
                return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
            BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
            int y = d.height - 3;
            // White outline, then black, so the cursor shows on any background.
            g.setColor(Color.WHITE);
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++) {
                    g.drawLine(7 + dx, dy, 7 + dx, 14 + dy);
                    g.drawLine(dx, 7 + dy, 14 + dx, 7 + dy);
                    g.drawString(text, 1 + dx, y + dy);
                }
            g.setColor(Color.BLACK);
            g.drawLine(7, 0, 7, 14);
            g.drawLine(0, 7, 14, 7);
            g.drawString(text, 1, y);
            g.dispose();
            return tk.createCustomCursor(img, new Point(7, 7), text);
        } catch (HeadlessException e) {
            return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        }
    }
}
