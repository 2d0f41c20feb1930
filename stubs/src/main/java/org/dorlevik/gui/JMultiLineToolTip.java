// Stand-in for the maker's utility library (org.dorlevik): a tool tip that keeps line breaks and wraps long text.
package org.dorlevik.gui;

import javax.swing.JToolTip;

public class JMultiLineToolTip extends JToolTip {
    private static final long serialVersionUID = 1L;

    @Override
    public void setTipText(String text) {
        if (text != null && !text.startsWith("<html>")) {
            String body = text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
            text = "<html>" + (text.length() > 60 ? "<body style='width:300px'>" : "") + body + "</html>";
        }
        super.setTipText(text);
    }
}
