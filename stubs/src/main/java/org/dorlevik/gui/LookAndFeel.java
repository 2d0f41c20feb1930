// Stand-in for the maker's utility library (org.dorlevik): switches Swing to the platform's look and feel.
package org.dorlevik.gui;

import javax.swing.UIManager;

public class LookAndFeel {
    /** Uses the system look and feel; if it cannot be set, the current one stays. */
    public static void setPlatformLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.err.println("Cannot set the platform look and feel: " + e);
        }
    }
}
