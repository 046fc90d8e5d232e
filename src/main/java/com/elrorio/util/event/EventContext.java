package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

/**
 * The event bus. Handlers bind to an event class in a context; an event or request posted in a
 * context reaches the handlers bound in it and then those bound in the contexts enclosing it
 * (a session's context is enclosed by its connection's, that one by its domain's, the domain's
 * by the application's). A context also holds named attributes.
 */
public interface EventContext {

    /** @return the name of this context (a domain's name, for instance), or null */
    String getName();

    /** @return the context enclosing this one, or null for the outermost context */
    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext enclosedContext);

    /** Binds a handler to an event class (and the classes extending it) in this context. */
    void bind(Class type, EventHandler eventHandler);

    void unbind(Class type, EventHandler eventHandler);

    <H extends Event.EventHandler> void attach(H h, Class<? extends Event<H>> type);

    <H extends Event.EventHandler> void detach(H h, Class<? extends Event<H>> type);

    <H extends Request.RequestHandler> void attach(H h, Class<? extends Request<H>> type);

    <H extends Request.RequestHandler> void detach(H h, Class<? extends Request<H>> type);

    void clearHandlers();

    /** @return the handlers bound in this context to the given class or a class it extends */
    <H> Collection<H> getHandlers(Class type);

    /** Delivers an event to every handler attached to its class here and in the enclosing contexts. */
    <H extends Event.EventHandler, E extends Event<H>> E post(E event);

    /**
     * Offers a request to the handlers attached to its class here and in the enclosing contexts
     * until one handles it; where none does, {@link Request#onNotHandled()} decides.
     */
    <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException;

    /** @return the names of the attributes */
    Iterator<Object> attributes();

    Object getAttribute(Object name);

    EventContext setAttribute(Object name, Object attribute);

    Object removeAttribute(Object name);

    void clearAttributes();
}
