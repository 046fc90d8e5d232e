package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks for the panel that configures an action of a trigger. */
public final class ServiceEvent extends AbstractEvent {

    private final Class triggerClass;
    private final Class eventClass;
    private AbstractConfigurationPanel panel;

    public ServiceEvent(EventContext context, Class triggerClass, Class eventClass) {
        super(context);
        Assert.notNull(triggerClass);
        this.triggerClass = triggerClass;
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    /** @return the class of the event the trigger reacts to */
    public Class getTriggerClass() {
        return triggerClass;
    }

    /** @return the class of the action to configure */
    public Class getEventClass() {
        return eventClass;
    }

    public AbstractConfigurationPanel getPanel() {
        return panel;
    }

    public void setPanel(AbstractConfigurationPanel panel) {
        this.panel = panel;
        setHandled();
    }

    public ServiceEvent build() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((Handler) handler).dispatch(this);
    }

    /** Makes the panels of actions. */
    public interface Handler extends EventHandler {

        void dispatch(ServiceEvent event);
    }
}
