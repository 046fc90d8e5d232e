package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import java.awt.BorderLayout;
import javax.swing.JTabbedPane;

/** A settings page of a domain in the tree of the management window. */
public abstract class AbstractDomainPanel extends ContextPanel implements TreeItem, PopupMenuOwner, Destroyable {

    protected final String domainName;
    protected final JTabbedPane tabbedPane;

    protected AbstractDomainPanel(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        setLayout(new BorderLayout(0, 12));
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
    }

    public String getDomainName() {
        return domainName;
    }

    public void destroy() {
    }
}
