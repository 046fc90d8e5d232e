package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuotaHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the download quotas of the domains (bytes per period).
 */
public class ClusterServiceFactory extends AbstractServiceHandler implements ServiceEventHandler {

    public ClusterServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, DownloadQuotaHandler.class);
            MaxDownloadsServiceDescriptor descriptor = (MaxDownloadsServiceDescriptor) request.getDescriptor();
            request.setService(new DownloadQuotaHandler(request.getDomain(), descriptor.getValue(), descriptor.getResetPeriod(),
                    descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!DownloadQuotaHandler.class.equals(request.getService().getClass())) {
            return;
        }
        DownloadQuotaHandler service = (DownloadQuotaHandler) request.getService();
        request.setDescriptor(new MaxDownloadsServiceDescriptor(service.getValue(), service.getResetPeriod(),
                service.getTransferredBytes(), service.getNextResetTime()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, MaxDownloadsServiceDescriptor.class, DownloadQuotaHandler.class);
    }

    public synchronized void handle(ServiceBindEvent event) {
        event.addServiceType(DownloadQuotaHandler.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return MaxDownloadsServiceDescriptor.class.equals(descriptor.getClass());
    }
}
