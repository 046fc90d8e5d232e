package com.elrorio.util.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The event context of the program: see {@link EventContext}. */
public class CommonEventContext implements EventContext {

    private final String name;
    private volatile EventContext enclosedContext;
    /** handlers per bound class, in the order they were bound */
    private final Map<Class, List<Object>> handlers = new LinkedHashMap<Class, List<Object>>();
    private final Map<Object, Object> attributes = new LinkedHashMap<Object, Object>();

    public CommonEventContext() {
        this(null, null);
    }

    public CommonEventContext(String name, EventContext enclosedContext) {
        this.name = name;
        this.enclosedContext = enclosedContext;
    }

    public String getName() {
        return name;
    }

    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    public void bind(Class type, EventHandler eventHandler) {
        add(type, eventHandler);
    }

    public void unbind(Class type, EventHandler eventHandler) {
        remove(type, eventHandler);
    }

    public <H extends Event.EventHandler> void attach(H h, Class<? extends Event<H>> type) {
        add(type, h);
    }

    public <H extends Event.EventHandler> void detach(H h, Class<? extends Event<H>> type) {
        remove(type, h);
    }

    public <H extends Request.RequestHandler> void attach(H h, Class<? extends Request<H>> type) {
        add(type, h);
    }

    public <H extends Request.RequestHandler> void detach(H h, Class<? extends Request<H>> type) {
        remove(type, h);
    }

    public void clearHandlers() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public <H> Collection<H> getHandlers(Class type) {
        List<H> result = new ArrayList<H>();
        synchronized (handlers) {
            for (Map.Entry<Class, List<Object>> entry : handlers.entrySet()) {
                if (entry.getKey().isAssignableFrom(type)) {
                    for (Object handler : entry.getValue()) {
                        if (!result.contains(handler)) result.add((H) handler);
                    }
                }
            }
        }
        return result;
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        for (EventContext context = this; context != null; context = context.getEnclosedContext()) {
            for (Object handler : context.getHandlers(event.getClass())) {
                event.accept((H) handler, context);
            }
        }
        return event;
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request)
            throws Request.RequestException {
        for (EventContext context = this; context != null; context = context.getEnclosedContext()) {
            for (Object handler : context.getHandlers(request.getClass())) {
                if (request.accept((H) handler, context)) return request;
            }
        }
        request.onNotHandled();
        return request;
    }

    public Iterator<Object> attributes() {
        synchronized (attributes) {
            return new ArrayList<Object>(attributes.keySet()).iterator();
        }
    }

    public Object getAttribute(Object name) {
        synchronized (attributes) {
            return attributes.get(name);
        }
    }

    public EventContext setAttribute(Object name, Object attribute) {
        synchronized (attributes) {
            attributes.put(name, attribute);
        }
        return this;
    }

    public Object removeAttribute(Object name) {
        synchronized (attributes) {
            return attributes.remove(name);
        }
    }

    public void clearAttributes() {
        synchronized (attributes) {
            attributes.clear();
        }
    }

    private void add(Class type, Object handler) {
        synchronized (handlers) {
            List<Object> list = handlers.get(type);
            if (list == null) {
                list = new ArrayList<Object>();
                handlers.put(type, list);
            }
            if (!list.contains(handler)) list.add(handler);
        }
    }

    private void remove(Class type, Object handler) {
        synchronized (handlers) {
            List<Object> list = handlers.get(type);
            if (list != null && list.remove(handler) && list.isEmpty()) handlers.remove(type);
        }
    }
}
