package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.awt.Component;

/** Selects the image file of the web service's logo, with a preview of the image. */
public class LogoFileSelectionDialog extends PreviewFileSelectionDialog {

    public LogoFileSelectionDialog(Component parent) {
        super(parent, new PreviewFileSelectionDialog.ImagePanel());
    }
}
