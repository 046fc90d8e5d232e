package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DatabaseLogHandler;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;

/**
 * The factory of the database logs of the domains (the audit log written to a table of a
 * database, through a pool of connections).
 */
public class EventLogServiceFactory extends AbstractServiceHandler implements SecurityClassCatalog.Handler {

    public EventLogServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, DatabaseLogHandler.class);
            DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) request.getDescriptor();
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(request, LogConfiguration.class,
                    new LogConfiguration(false));
            PooledDatabase database = new PooledDatabase(descriptor.getUrl(), descriptor.getUsername(),
                    descriptor.getPassword(), descriptor.getPoolSize(), descriptor.getIdleConnectionTTL());
            request.setService(new DatabaseLogHandler(request.getDomain(), database, configuration.getVerbose(),
                    new MultiThreadedExecutor(true)));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!(request.getService() instanceof DatabaseLogHandler)) {
            return;
        }
        PooledDatabase database = (PooledDatabase) ((DatabaseLogHandler) request.getService()).getDataSource();
        request.setDescriptor(new DBLogServiceDescriptor(database.getUrl(), database.getUsername(),
                database.getPassword(), database.getPoolSize(), database.getIdleConnectionTTL()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, DBLogServiceDescriptor.class, DatabaseLogHandler.class);
    }

    public void handle(SecurityClassCatalog catalog) {
        catalog.addServiceType(DatabaseLogHandler.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(SecurityClassCatalog.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return DBLogServiceDescriptor.class.equals(descriptor.getClass());
    }
}
