package com.elrorio.util.event;

/**
 * An event that asks its handlers for an answer: a handler answers with {@link #setHandled()}
 * or reports an error with {@link #setError(Throwable)}; the poster checks both after
 * {@link #iterateHandlers()}.
 */
public abstract class AbstractRequest extends AbstractEvent {

    private volatile Throwable error;

    protected AbstractRequest(EventContext context) {
        super(context);
    }

    /** Records a handler's error (the first one is kept). */
    public void setError(Throwable error) {
        if (this.error == null) this.error = error;
    }

    /** @throws RequestException carrying the error a handler reported */
    protected void assertNoErrors() throws RequestException {
        if (error != null) throw new RequestException(error);
    }

    /** @throws RequestException where no handler answered with {@link #setHandled()} */
    protected void assertHandledExplicitly() throws RequestException {
        if (!isHandled()) throw new RequestException(new HandleException(this));
    }

    /** The error a request's handling brings back to the poster. */
    public static class RequestException extends Exception {

        public RequestException(Throwable cause) {
            super(cause);
        }
    }
}
