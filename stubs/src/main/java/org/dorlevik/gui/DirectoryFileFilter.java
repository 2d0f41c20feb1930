// Stand-in for the maker's utility library (org.dorlevik): a file chooser filter that shows folders only.
package org.dorlevik.gui;

import java.io.File;

import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class DirectoryFileFilter extends FileFilter {
    @Override
    public boolean accept(File f) {
        return f.isDirectory();
    }

    @Override
    public String getDescription() {
        return UIManager.getString("FileChooser.directoryDescriptionText");
    }
}
