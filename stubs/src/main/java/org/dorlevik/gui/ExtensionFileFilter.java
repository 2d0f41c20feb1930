// Stand-in for the maker's utility library (org.dorlevik): a file chooser filter for one file extension.
package org.dorlevik.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
    private final String suffix;
    private final String description;

    /** Accepts folders and the files named *.ext, in any case. */
    public ExtensionFileFilter(String ext, String description) {
        this.suffix = "." + ext.toLowerCase();
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(suffix);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
