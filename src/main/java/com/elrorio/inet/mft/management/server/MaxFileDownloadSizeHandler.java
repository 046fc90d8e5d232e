package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LongValueHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * {@code MaxFileDownloadSizeHandler} handles Max File Download Size Service creation and deletion.
 */
public class MaxFileDownloadSizeHandler
        extends AbstractServiceHandler implements ServiceEventHandler {

    private static final String[] messages;

    static {
        messages = new String[]{decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};
    }

    /**
     * Creates a new max file download size handler.
     *
     * @param context       context.
     * @param name          name.
     * @param dataFactory   service data file factory.
     */
    public MaxFileDownloadSizeHandler(EventContext context, String name, DataFileFactory dataFactory) {
        super(context, name, dataFactory);
        logInfo(messages[0]);
        bindEvents();
    }

    /**
     * Handles an instance of CreateServiceRequest.
     * <p/>
     * If this handler supports the service descriptor and permissions allow, the handled
     * service is created and set on the request; otherwise the request is failed accordingly.
     *
     * @param request CreateServiceRequest to handle.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, LongValueHandler.class);
            MaxFileDownloadSizeServiceDescriptor descriptor =
                    (MaxFileDownloadSizeServiceDescriptor) request.getDescriptor();
            request.setService(new LongValueHandler(request.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    /**
     * Handles an instance of DescriptorRequest.
     * <p/>
     * If the service of the request is a max file download size service,
     * a matching descriptor is set on the request.
     *
     * @param request DescriptorRequest to handle.
     */
    public synchronized void handle(DescriptorRequest request) {
        if (!isLongValueHandler(request.getService())) {
            return;
        }
        LongValueHandler service = (LongValueHandler) request.getService();
        request.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(service.getValue()));
    }

    /**
     * Handles an access event for max file download size descriptors and services.
     *
     * @param e AccessEvent to handle.
     */
    public synchronized void handle(AccessEvent e) {
        denyIfMismatched(e, MaxFileDownloadSizeServiceDescriptor.class,
                LongValueHandler.class);
    }

    /**
     * Registers the Max File Download Size Service class with the bind event.
     *
     * @param e ServiceBindEvent to handle.
     */
    public synchronized void handle(ServiceBindEvent e) {
        e.addServiceType(LongValueHandler.class);
    }

    /**
     * Binds this handler to all events it can handle.
     *
     * @see ServiceBindEvent
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    /**
     * Tests if this handler supports the specified service descriptor.
     *
     * @param d descriptor to test.
     * @return true if service is supported, false otherwise.
     */
    @Override
    protected boolean supports(ServiceDescriptor d) {
        return MaxFileDownloadSizeServiceDescriptor.class.equals(d.getClass());
    }

    /**
     * Tests if this handler supports the service implementation.
     *
     * @param service Service to test.
     * @return true if service is supported, false otherwise.
     */
    private boolean isLongValueHandler(Service service) {
        return LongValueHandler.class.equals(service.getClass());
    }

    private static char[] toXorChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x3d;
        }
        return temp;
    }

    private static String decodeStrings(char[] input) {
        for (int j = 0, separator = input.length; separator > j; ++j) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 61;
                    break;
            }
            input[j] ^= (char) key;
        }
        return new String(input).intern();
    }
}
