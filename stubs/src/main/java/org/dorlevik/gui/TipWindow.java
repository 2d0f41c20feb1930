// Stand-in for the maker's utility library (org.dorlevik): a small tip window that hides itself after a delay.
package org.dorlevik.gui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class TipWindow {
    private final JLabel label = new JLabel();
    private final Timer timer;
    private JWindow window;

    /** Each show stays visible for showTime ms. */
    public TipWindow(int showTime) {
        label.setOpaque(true);
        label.setBackground(UIManager.getColor("ToolTip.background"));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY),
                BorderFactory.createEmptyBorder(2, 4, 2, 4)));
        timer = new Timer(showTime, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (window != null)
                    window.setVisible(false);
            }
        });
        timer.setRepeats(false);
    }

    /**
     * Shows text at (x, y), taken in the content pane of the active window (on the screen if there
     * is none). Multi-line text is shown line by line.
     */
    public void show(String text, int x, int y) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        Point p = new Point(x, y);
        if (owner instanceof RootPaneContainer) {
            Component c = ((RootPaneContainer) owner).getContentPane();
            SwingUtilities.convertPointToScreen(p, c);
        }
        if (window == null || window.getOwner() != owner) {
            if (window != null)
                window.dispose();
            window = new JWindow(owner);
            window.getContentPane().add(label);
        }
        label.setText(text.indexOf('\n') < 0 ? text
                : "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
        window.pack();
        window.setLocation(p);
        window.setVisible(true);
        timer.restart();
    }
}
