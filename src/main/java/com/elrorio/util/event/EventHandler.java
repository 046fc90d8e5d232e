package com.elrorio.util.event;

/**
 * Marks an object that handles events bound to an {@link EventContext} with
 * {@link EventContext#bind(Class, EventHandler)}. Each event type hands itself to
 * the handler interface it declares in {@link AbstractEvent#accept(EventHandler)}.
 */
public interface EventHandler {
}
