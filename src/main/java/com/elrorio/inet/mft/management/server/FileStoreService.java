/*
 * Creates and describes file-store services as events arrive. A create request whose descriptor is
 * exactly a FileStoreServiceDescriptor gets its directory resolved against the request's domain,
 * passes a permission check and receives a new DatastoreService. A descriptor request for an
 * existing DatastoreService is answered with a freshly filled descriptor. An access event is
 * denied when its descriptor equals the one an existing DatastoreService describes. The
 * constructor binds the events, and the public handlers synchronize on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.VirtualPathResolver;
import com.elrorio.inet.mft.datastore.DatastoreService;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Creates and describes file store services.
 *
 */
public class FileStoreService extends AbstractServiceHandler implements ServiceLister {

    //
    // Constructors
    ///////////////

    @SuppressWarnings({"JavaDoc"})
    public FileStoreService(EventContext context, String sourcesPath, DataFileFactory factory) {
        // The super constructor runs before bindEvents, so the context it sets up exists when
        // bindEvents binds this handler as a ServiceClassLookup.
        super(context, sourcesPath, factory);
        logInfo(strings[0]);
        bindEvents();
    }

    //
    // Public methods
    /////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(CreateServiceRequest request) {
        // supports matches the exact descriptor class, so a subclass of FileStoreServiceDescriptor
        // returns here and leaves the request untouched.
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor) request.getDescriptor();

            // The directory is rewritten in place on the request's own descriptor, before the
            // permission check, so a denied request still carries the resolved directory.
            VirtualPathResolver resolver = new VirtualPathResolver(request.getDomain().getName(), "");
            descriptor.setDirectory(resolver.apply(descriptor.getDirectory()));

            // A PermissionException from this check skips the service creation below and sets a
            // PermissionDeniedResponse, so a service is set only when the check passes.
            checkPermission(request, DatastoreService.class);

            request.setService(new DatastoreService(request.getDomain(), descriptor));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Every other failure, cast errors included, is logged at WARNING and handed back as
            // an ErrorResponse rather than propagated.
            logger.log(Level.WARNING, strings[2], e);
            request.setError(new ErrorResponse(e));
        }
    }

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(DescriptorRequest request) {
        // The exact class is compared, so subclasses of DatastoreService are not described here.
        if (!isDatastoreService(request.getService())) {
            return;
        }
        DatastoreService service = (DatastoreService) request.getService();
        FileStoreServiceDescriptor descriptor = new FileStoreServiceDescriptor();
        // The service fills the empty descriptor itself, and that filled copy becomes the answer.
        service.describe(descriptor);
        request.setDescriptor(descriptor);
    }

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(AccessEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        FileStoreServiceDescriptor descriptor = (FileStoreServiceDescriptor) event.getDescriptor();
        // Each existing DatastoreService is compared by describing it into a new descriptor and
        // using equals. setDenied is called once for every service that matches.
        for (Service service : event.getServices(DatastoreService.class)) {
            DatastoreService datastoreService = (DatastoreService) service;
            FileStoreServiceDescriptor existing = new FileStoreServiceDescriptor();
            datastoreService.describe(existing);
            if (descriptor.equals(existing)) {

                event.setDenied(new PermissionException(
                        datastoreService + strings[1] + datastoreService.getDomain() + ""));
            }
        }
    }

    //
    // ServiceLister implementation
    ///////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void addServiceClass(ServiceClassLookup lookup) {
        // Makes DatastoreService known to lookups that collect the service types handlers can
        // build.
        lookup.addServiceType(DatastoreService.class);
    }

    //
    // AbstractServiceHandler overrides
    ///////////////////////////////////

    @Override
    protected void bindEvents() {
        // The base bindings come first, then this instance is added as a ServiceClassLookup
        // lister.
        super.bindEvents();
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality, so descriptor must be non-null and subclasses are not supported.
        return FileStoreServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isDatastoreService(Service service) {
        return DatastoreService.class.equals(service.getClass());
    }

    /**
     * Only a one-character input has its character XORed with a fixed constant, and longer inputs
     * come back unchanged as their char array.
     */
    private static char[] toXorChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\124';
        }
        return chars;
    }

    /**
     * Each character is XORed with a five-element key picked by index modulo 5, so index 6 uses
     * key element 1, and the result is interned.
     */
    private static String decodeString(char[] message) {
        final char[] CST_KEY = new char[] { 0x000020, 0x000064, 0x000008, 0x000036, 0x000054 };
        final char[] CST_MESSAGE = new char[message.length];
        for (int i = 0, CST_LENGTH = CST_MESSAGE.length; i < CST_LENGTH; i++) {
            CST_MESSAGE[i] = (char) (message[i] ^ CST_KEY[i % CST_KEY.length]);
        }
        return new String(CST_MESSAGE).intern();
    }

    /**
     * Static initialization fills this array before any constructor runs, so the logInfo call in
     * the constructor can already read it.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };
}
