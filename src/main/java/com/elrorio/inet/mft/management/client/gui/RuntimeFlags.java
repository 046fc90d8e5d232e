package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import java.awt.BorderLayout;
import javax.swing.JTabbedPane;

/** A tree item of the management window that shows its pages as tabs. */
public abstract class RuntimeFlags extends ContextPanel {

    public static int flag;

    protected final JTabbedPane tabbedPane;

    protected RuntimeFlags(EventContext context) {
        super(context);
        setLayout(new BorderLayout());
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
    }
}
