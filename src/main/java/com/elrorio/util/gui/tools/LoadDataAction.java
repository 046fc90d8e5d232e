package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Lets the user choose a file and hands its bytes to a listener; where the file can't be read,
 * shows the notification with the reason.
 */
public class LoadDataAction extends AbstractAction {

    private final Listener listener;
    private final JFileChooser chooser;
    private final Notification notification;

    /**
     * @param nameKey the resource key of the action's name
     */
    public LoadDataAction(EventContext context, String nameKey, Listener listener, JFileChooser chooser,
                          Notification notification) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(chooser);
        this.chooser = chooser;
        Assert.notNull(notification);
        this.notification = notification;
    }

    public void actionPerformed(ActionEvent e) {
        Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            notification.show(file.getPath(), ex.getMessage());
            return;
        }
        listener.onLoad(data);
    }

    /** Takes the bytes of the file the user chose. */
    public interface Listener {
        void onLoad(byte[] data);
    }
}
