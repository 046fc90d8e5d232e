package com.elrorio.util.event;

/**
 * An event raised in a context: {@link #iterateHandlers()} hands it to every handler bound
 * (with {@link EventContext#bind(Class, EventHandler)}) to its class or a class it extends,
 * in its context and then in the contexts enclosing it. Each subclass delivers itself to its
 * handler interface in {@link #accept(EventHandler)} and fires itself with a method of its own.
 */
public abstract class AbstractEvent {

    // flags and counters left by the obfuscator, read in dead-branch checks
    public static int counter;
    public static int flag;
    public static int guardCounter;
    public static int flowCounter;
    public static int mode;
    public static int controlCounter;
    public static int controlFlag;
    public static int a;
    public static int count;
    public static int pendingEvents;
    public static int state;
    public static int level;
    public static int branchFlag;
    public static int flowState;
    public static int eventFlag;
    public static int eventCount;
    public static int eventCheck;
    public static int flowFlag;
    public static int branchCounter;
    public static int eventCounter;
    public static int guardFlag;
    public static int checkFlag;
    public static int traceCounter;
    public static int suppressFlag;
    public static int countFlag;
    public static int callCount;
    public static int guard;
    public static int traceLevel;

    private final EventContext context;
    protected volatile boolean handled;

    protected AbstractEvent(EventContext context) {
        this.context = context;
    }

    /** @return the context the event was raised in */
    public EventContext getContext() {
        return context;
    }

    /** Hands the event to the handlers bound to its class, in its context and the enclosing ones. */
    protected void iterateHandlers() {
        for (EventContext c = context; c != null; c = c.getEnclosedContext()) {
            for (Object handler : c.getHandlers(getClass())) {
                accept((EventHandler) handler);
            }
        }
    }

    /** Hands the event to the handlers bound to its class in its own context only. */
    protected void iterateOwnHandlers() {
        for (Object handler : context.getHandlers(getClass())) {
            accept((EventHandler) handler);
        }
    }

    /** Delivers the event to one handler. */
    protected abstract void accept(EventHandler handler);

    /** Marks the event as answered by a handler. */
    public void setHandled() {
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }

    /** @throws HandleException where no handler answered the event */
    protected void assertHandled() throws HandleException {
        if (!handled) throw new HandleException(this);
    }
}
