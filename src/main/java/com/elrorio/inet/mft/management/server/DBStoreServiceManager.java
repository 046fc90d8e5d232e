/*
 * Creates and describes JdbcAccountGroupStore services backed by a PooledDatabase. A create
 * request carrying a DBStoreServiceDescriptor becomes a pool built from the descriptor's URL,
 * username, password, pool size and idle TTL, wrapped in a store for the request's domain.
 * Descriptor requests and access events turn an existing store's pool back into a descriptor from
 * those same five values. Every handler is synchronized on this instance, so requests reaching one
 * manager are handled one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.datastore.JdbcAccountGroupStore;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DBStoreServiceManager extends AbstractServiceHandler implements ServiceLister {

    // <editor-fold defaultstate="collapsed" desc="Constructors">

    public DBStoreServiceManager(EventContext context, String serviceDir, DataFileFactory dataFileFactory) {
        super(context, serviceDir, dataFileFactory);
        // The messages table is a static field, so it is already filled when this constructor
        // runs.
        logInfo(messages[2]);
        // Goes through the override below, which adds the ServiceClassLookup binding on top of the
        // base bindings.
        bindEvents();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Handlers">

    public synchronized void handle(CreateServiceRequest createRequest) {
        // Requests for other descriptor types are left untouched and not marked with an error, so
        // another handler can answer them.
        if (!supports(createRequest.getDescriptor())) {
            return;
        }
        try {
            // The permission check comes before the pool is built, so a denied request opens no
            // database resources.
            checkPermission(createRequest, JdbcAccountGroupStore.class);
            DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) createRequest.getDescriptor();
            // These five settings are the same ones read back from the pool in the descriptor and
            // access handlers, so a created store converts back to an equal descriptor.
            PooledDatabase pooledDatabase = new PooledDatabase(descriptor.getUrl(),
                    descriptor.getUsername(), descriptor.getPassword(), descriptor.getPoolSize(),
                    descriptor.getIdleConnectionTTL());
            JdbcAccountGroupStore store = new JdbcAccountGroupStore(createRequest.getDomain(), pooledDatabase);
            createRequest.setService(store);
        } catch (PermissionException e) {
            // A permission failure becomes a PermissionDeniedResponse without logging. Any other
            // Throwable, including failures in the pool or store constructors, is logged at
            // WARNING and wrapped in an ErrorResponse.
            createRequest.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[1], e);
            createRequest.setError(new ErrorResponse(e));
        }
    }

    /**
     * Only services whose exact class is JdbcAccountGroupStore get a descriptor here; other
     * services pass through with no descriptor set.
     */
    public synchronized void handle(DescriptorRequest descriptorRequest) {
        if (isDatastoreService(descriptorRequest.getService())) {
            JdbcAccountGroupStore dbStore = (JdbcAccountGroupStore) descriptorRequest.getService();
            // The cast assumes the store's data source is a PooledDatabase, as the create handler
            // builds it; any other DataSource type throws ClassCastException.
            PooledDatabase database = (PooledDatabase) dbStore.getDataSource();
            descriptorRequest.setDescriptor(new DBStoreServiceDescriptor(
                    database.getUrl(), database.getUsername(), database.getPassword(),
                    database.getPoolSize(), database.getIdleConnectionTTL()));
        }
    }

    /**
     * Denies the event when its descriptor equals one rebuilt from a registered store's pool. The
     * exception text joins the store, a message and the event's domain. A descriptor of another
     * type returns early without denying.
     */
    public synchronized void handle(AccessEvent accessEvent) {
        int flag = AbstractServiceHandler.flag;
        if (!supports(accessEvent.getDescriptor())) {
            return;
        }
        DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) accessEvent.getDescriptor();
        for (Service service : accessEvent.getServices(JdbcAccountGroupStore.class)) {
            JdbcAccountGroupStore store = (JdbcAccountGroupStore) service;
            PooledDatabase database = (PooledDatabase) store.getDataSource();
            // The comparison depends on DBStoreServiceDescriptor.equals, applied to a descriptor
            // built the same way as in the descriptor handler.
            if (descriptor.equals(new DBStoreServiceDescriptor(
                    database.getUrl(), database.getUsername(), database.getPassword(),
                    database.getPoolSize(), database.getIdleConnectionTTL()))) {
                accessEvent.setDenied(new PermissionException(store + messages[0] + accessEvent.getDomain()));
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Adds JdbcAccountGroupStore to the lookup's list of service types.
     */
    public synchronized void addServiceClass(ServiceClassLookup serviceClassLookup) {
        serviceClassLookup.addServiceType(JdbcAccountGroupStore.class);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Utils">

    @Override
    protected void bindEvents() {
        // The base bindings are kept first; the extra binding is what routes ServiceClassLookup to
        // addServiceClass.
        super.bindEvents();
        context.bind(ServiceClassLookup.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Matches the exact class, so subclasses of DBStoreServiceDescriptor are not supported. A
        // null descriptor throws NullPointerException.
        return DBStoreServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isDatastoreService(Service service) {
        // Uses the same exact-class rule for services.
        return JdbcAccountGroupStore.class.equals(service.getClass());
    }

    // </editor-fold>

    private final static String[] messages = new String[] {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };
    /**
     * Only a one-character string is changed, by XOR with 35; longer strings come back as their
     * own character array unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] arr = text.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ (char) 35);
        }
        return arr;
    }
    /**
     * XORs each character in place with a key picked by position modulo 5. For example, index 7
     * gives 7 % 5 = 2 and key 110, and index 4 uses 35. The result is interned.
     */
    private static String decodeStrings(char[] text) {
        char[] result = text;
        for (int i=0; i<result.length; i++) {
            char current = result[i];
            int key;
            switch (i%5) {
                case 0: { key = (int) 83;  break; }
                case 1: { key = (int) 110;  break; }
                case 2: { key = (int) 110;  break; }
                case 3: { key = (int) 64;  break; }
                default: { key = (int) 35;  break; }
            }
            result[i] = (char) (current ^ (char) key);
        }
        return new String(result).intern();
    }
}
