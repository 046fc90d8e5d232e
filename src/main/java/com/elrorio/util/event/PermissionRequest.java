package com.elrorio.util.event;

/**
 * Asks the handlers bound to it whether something is allowed: any handler may deny it
 * with {@link #setDenied(PermissionException)}.
 */
public abstract class PermissionRequest extends AbstractEvent {

    private volatile PermissionException denial;

    protected PermissionRequest(EventContext context) {
        super(context);
    }

    /** Denies the request (the first denial is kept). */
    public void setDenied(PermissionException denial) {
        if (this.denial == null) this.denial = denial;
    }

    public boolean isDenied() {
        return denial != null;
    }

    /** @throws PermissionException the denial, where a handler denied the request */
    protected void assertNotDenied() throws PermissionException {
        if (denial != null) throw denial;
    }
}
