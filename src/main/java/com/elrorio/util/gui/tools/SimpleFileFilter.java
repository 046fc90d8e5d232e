package com.elrorio.util.gui.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and the files with one of the given extensions.
 */
public class SimpleFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public SimpleFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            String suffix = extension.toLowerCase();
            if (suffix.length() > 0 && suffix.charAt(0) != '.') {
                suffix = '.' + suffix;
            }
            if (suffix.length() > 0 && name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
