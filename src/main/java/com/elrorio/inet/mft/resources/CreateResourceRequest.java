/*
 * Carries a resource descriptor through the bound event handlers and brings back either an opened
 * resource or the failure a handler met. fire runs iterateHandlers, and each handler reaches
 * handle through accept. A handler that recognises the descriptor calls setResource or setError,
 * and both of these call setHandled. Afterwards fire throws when no handler marked the request
 * handled, rethrows a stored error, or returns the request so the caller can read getResource.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

public class CreateResourceRequest extends AbstractEvent
{

    /**
     * Fixed at construction and never null; handlers read it to decide whether the request is
     * theirs.
     */
    private final ResourceDescriptor descriptor;
    private Resource resource;
    private CreationException error;

    private static final String errorMessage =
            decodeString(toCharBuffer(""));


    public CreateResourceRequest(EventContext context, ResourceDescriptor descriptor)
    {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public Resource getResource()
    {
        return resource;
    }

    public void setResource(Resource resource)
    {
        Assert.notNull(resource);
        this.resource = resource;
        // Marking the request handled is what lets fire return instead of throwing the unhandled
        // CreationException.
        setHandled();
    }

    public Throwable getError()
    {
        return error;
    }

    public void setError(CreationException error)
    {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * The unhandled check comes before the error check, so a request handled through setError ends
     * with its stored error being rethrown.
     */
    public CreateResourceRequest fire() throws CreationException
    {
        iterateHandlers();
        if (!this.handled) {
            throw new CreationException(errorMessage);
        }
        if (error != null) {
            throw error;
        }
        return this;
    }

    /**
     * Casts each bound handler to Handler, so a handler of any other type bound to this event
     * raises ClassCastException here.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    private static char[] toCharBuffer(final String encodedString) {
        char[] charBuffer = encodedString.toCharArray();
        // A one-character input gets an extra XOR before the per-position XOR in decodeString.
        if (charBuffer.length == 1) {charBuffer[0] ^= 30;}
        return charBuffer;
    }

    private static String decodeString(final char[] encodedBuffer)
    {
        // Each char is XORed with one of five constants chosen by its index modulo 5, and the
        // resulting string is interned.
        for (int i = 0, n =  encodedBuffer.length; i < n; i++)
        {
            encodedBuffer[i]^= (i % 5) == 0 ? 77:
                    (i % 5) == 1 ? 51:
                            (i % 5) == 2 ? 16:
                                    (i % 5) == 3 ? 42:30;
        }
        return new String(encodedBuffer).intern();
    }

    /**
     * Thrown where no factory opens the resource, or with the error the factory met.
     */
    public static class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }

    public interface Handler extends EventHandler {
        void handle(CreateResourceRequest request);
    }
}
