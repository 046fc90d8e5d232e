/*
 * An event that carries a name and a Class, collects ServicePanel handlers, and on fire runs the
 * inherited iterateHandlers. Its accept callback casts the given handler to ClassEventHandler and
 * passes it this event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassEvent extends AbstractEvent {

    private final String name;
    private final Class type;
    private final List handlers;

    public ClassEvent(EventContext context, String name, Class type) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(type);
        this.type = type;
        this.handlers = new ArrayList();
    }

    public String getName() {
        return this.name;
    }

    public Class getType() {
        return this.type;
    }

    public ServicePanel[] getHandlers() {
        ServicePanel[] handlers = new ServicePanel[this.handlers.size()];
        // Copies the collected handlers into a new array in the order they were added. With no
        // handlers the array is empty.
        return (ServicePanel[]) this.handlers.toArray(handlers);
    }

    public void addHandler(ServicePanel handler) {
        Assert.notNull(handler);
        // Duplicates are not checked, so a handler added twice is stored twice.
        this.handlers.add(handler);
    }

    public ClassEvent fire() {
        iterateHandlers();
        // Returns the event itself, so the caller can chain calls after the handlers have run.
        return this;
    }

    //
    // AbstractEvent implementation.
    //

    @Override
    protected void accept(EventHandler handler) {
        ((ClassEventHandler) handler).handle(this);
    }
}
