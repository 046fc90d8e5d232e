package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import java.awt.BorderLayout;
import javax.swing.JTabbedPane;

/** A page of a domain in the tree of the management window, its parts as tabs. */
public abstract class AbstractDomainTab extends ContextPanel implements TreeItem, PopupMenuOwner, Destroyable {

    protected final String domain;
    protected final JTabbedPane tabbedPane;

    protected AbstractDomainTab(EventContext context, String domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        setLayout(new BorderLayout(0, 12));
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
    }

    public String getDomain() {
        return domain;
    }

    public void destroy() {
    }
}
