package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

/**
 * A panel that works in an event context.
 */
public class ContextPanel extends JPanel {

    protected final EventContext context;

    public ContextPanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    /**
     * @return the text the status bar shows while the panel is visible (see
     *         {@link com.elrorio.util.gui.tools.Informer}), or null for none
     */
    public String getInfo() {
        return null;
    }
}
