package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;

/** Saves a set of texts (a language, the texts of a document) to a file. */
public final class ExportAction extends ContextAction {

    private final JComboBox box;

    public ExportAction(EventContext context, JComboBox box) {
        super(context, "", "");
        Assert.notNull(box);
        this.box = box;
    }

    /** Saves the texts chosen in the box to a properties file. */
    public void actionPerformed(ActionEvent event) {
        Properties properties = (Properties) box.getSelectedItem();
        if (properties == null) return;
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(box) != JFileChooser.APPROVE_OPTION) return;
        try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
            properties.store(out, null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
