package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File choosers over a component's window.
 */
public final class FileSelectionDialog {

    private FileSelectionDialog() {
    }

    /**
     * Lets the user choose a directory.
     * @param approveText the text of the button that chooses
     * @return the directory chosen
     * @throws CancellationException where the user chose none
     */
    public static File getDirectory(Component parent, String title, String approveText) throws CancellationException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showDialog(parent, approveText) != JFileChooser.APPROVE_OPTION
                || chooser.getSelectedFile() == null) {
            throw new CancellationException();
        }
        return chooser.getSelectedFile();
    }
}
