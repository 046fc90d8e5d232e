package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@code ServiceRequestEvent} defines a base for service creation request events.
 */
public class ServiceRequestEvent extends AbstractEvent {

    private static final String unhandledMessage;

    private final Domain connection;
    private final ServiceDescriptor descriptor;
    private ServiceDirectoryError failure;

    static {
        unhandledMessage = decode(decodeChars(""));
    }

    /**
     * Creates a new service request event.
     *
     * @param context    context.
     * @param connection connection.
     * @param descriptor descriptor.
     */
    public ServiceRequestEvent(EventContext context, Domain connection, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Retrieves the connection.
     *
     * @return connection.
     */
    public Domain getConnection() {
        return connection;
    }

    /**
     * Retrieves the descriptor.
     *
     * @return descriptor.
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Flags the event as handled.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Flags the event as handled, to fail with the specified failure.
     *
     * @param failure failure for request.
     */
    public void fail(ServiceDirectoryError failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    /**
     * Requires the event is handled.
     *
     * @return event.
     * @throws ServiceDirectoryError if event is not handled or was failed.
     */
    public ServiceRequestEvent ensureHandled() throws ServiceDirectoryError {
        iterateHandlers();
        if (!handled) {
            throw new ServiceDirectoryError(unhandledMessage);
        }

        if (failure != null) {
            throw failure;
        }

        return this;
    }

    /**
     * Calls <code>ServiceEventListener#handle(ServiceRequestEvent)</code> on <code>handler</code>.
     *
     * @param handler EventHandler to call method upon.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventListener) handler).handle(this);
    }

    private static char[] decodeChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x2e;
        }
        return temp;
    }

    private static String decode(char[] input) {
        for (int j = 0, separator = input.length; separator > j; ++j) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 46;
                    break;
            }
            input[j] ^= (char) key;
        }
        return new String(input).intern();
    }
}
