package com.elrorio.util.event;

/**
 * A request posted with {@link EventContext#post(Request)}: it is offered to the handlers attached
 * to its type, in the context and then in the contexts enclosing it, until one handles it.
 * A handler's error comes back to the poster as a {@link RequestException}.
 *
 * @param <H> the handler type the request is offered to
 */
public interface Request<H extends Request.RequestHandler> {

    /**
     * Offers this request to a handler.
     *
     * @param handler the handler
     * @param context the context the handler is attached to
     * @return true where the handler handled the request (no other handler is asked)
     * @throws RequestException the handler's error
     */
    boolean accept(H handler, EventContext context) throws RequestException;

    /**
     * Called where no handler handled the request.
     *
     * @throws RequestException where the request needs a handler
     */
    void onNotHandled() throws RequestException;

    /** The handlers of a {@link Request}. */
    interface RequestHandler {
    }

    /** An error that a request's handling brings back to the poster. */
    class RequestException extends Exception {

        public RequestException(Request request, String message) {
            super(message);
        }

        public RequestException(Request request, Throwable cause) {
            super(cause);
        }

        public RequestException(Request request, String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Thrown where no handler handled a request that needs one. */
    class RequestNotHandledException extends RequestException {

        public RequestNotHandledException(Request request) {
            super(request, String.valueOf(request));
        }
    }
}
