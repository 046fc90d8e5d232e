package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the classes of the logs the service factories create: a domain has one service of this kind at most.
 */
public class SecurityClassCatalog extends AbstractEvent {


    public SecurityClassCatalog(EventContext context) {
        super(context);
    }

    private final List<Class> classes = new ArrayList<Class>();

    public void addServiceType(Class serviceClass) {
        if (!classes.contains(serviceClass)) {
            classes.add(serviceClass);
        }
        setHandled();
    }

    public Class[] getClasses() {
        return classes.toArray(new Class[classes.size()]);
    }

    public SecurityClassCatalog execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SecurityClassCatalog event);
    }
}
