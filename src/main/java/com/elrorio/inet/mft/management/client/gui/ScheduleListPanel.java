package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import java.awt.Component;
import javax.swing.Icon;

/** The schedules page of a domain; this build holds no scheduler for it to show. */
public final class ScheduleListPanel extends AbstractDomainTab {

    public ScheduleListPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
    }

    public void showMenu(Component invoker, int x, int y) {
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        return domain;
    }
}
