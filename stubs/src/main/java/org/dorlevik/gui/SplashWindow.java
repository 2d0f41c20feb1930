// Stand-in for the maker's utility library (org.dorlevik): a splash screen showing an image, closed after a delay.
package org.dorlevik.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SplashWindow extends JWindow {
    private static final long serialVersionUID = 1L;

    /** Shows the image at once, centred on the screen, and closes it after closeAfter ms. */
    public SplashWindow(URL image, Frame owner, int closeAfter) {
        super(owner);
        getContentPane().add(new JLabel(new ImageIcon(image)));
        pack();
        setLocationRelativeTo(null);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
            }
        });
        close(closeAfter);
    }

    /** Closes the splash after delay ms (0 on the event thread: at once). */
    public void close(int delay) {
        if (delay <= 0 && SwingUtilities.isEventDispatchThread()) {
            dispose();
            return;
        }
        Timer t = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        t.setRepeats(false);
        t.start();
    }
}
