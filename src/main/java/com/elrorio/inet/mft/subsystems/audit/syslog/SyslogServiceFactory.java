/*
 * Handles management requests for syslog services. A create request whose descriptor is exactly a
 * SyslogServiceDescriptor is permission-checked, and its settings, plus this factory's
 * separate-thread choice, are copied into a Configuration that the new SyslogService is built
 * from. A descriptor request lets an existing SyslogService export its settings into an empty
 * Configuration, which is then turned back into a descriptor. Requests about other types return
 * without touching the request. Both request handlers are synchronized on the factory instance.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class SyslogServiceFactory extends AbstractServiceHandler {

    private final boolean useSeparatedThread;

    /**
     * The separate-thread choice is fixed per factory and applies to every service it creates; it
     * never comes from the descriptor.
     */
    public SyslogServiceFactory(EventContext context, String logContext, DataFileFactory dataFileFactory, boolean useSeparatedThread) {
        super(context, logContext, dataFileFactory);
        this.useSeparatedThread = useSeparatedThread;
        logInfo(messages[0]);
        bindEvents();
    }

    /**
     * Failures are recorded on the request instead of being thrown. A PermissionException becomes
     * a PermissionDeniedResponse. Any other Throwable, including one from the SyslogService
     * constructor, is logged at WARNING with messages[1] and wrapped in an ErrorResponse.
     * setService is reached only when every earlier step succeeded.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, SyslogService.class);
            // This cast cannot fail here, because supports has just matched the descriptor's exact
            // class.
            SyslogServiceDescriptor descriptor = (SyslogServiceDescriptor)request.getDescriptor();
            SyslogServiceFactory.Configuration configuration = SyslogServiceFactory.Configuration.getImporter(descriptor, useSeparatedThread);
            request.setService(new SyslogService(request.getContext(), configuration));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    /**
     * Unlike creation, this path has no try block, so an exception from export reaches the caller.
     */
    public synchronized void handle(DescriptorRequest descriptorRequest) {
        if (!supports(descriptorRequest.getService())) {
            return;
        }
        SyslogService service = (SyslogService) descriptorRequest.getService();
        // getExporter yields a Configuration in which only the facility has a value (User). export
        // fills in the settings, and asDescriptor reads host, port, facility code and process name
        // back out. The separate-thread flag is not carried into the descriptor.
        SyslogServiceFactory.Configuration configuration = SyslogServiceFactory.Configuration.getExporter();
        service.export(configuration);
        descriptorRequest.setDescriptor(configuration.asDescriptor());
    }

    public void handle(AccessEvent event) {
        denyIfMismatched(event, SyslogServiceDescriptor.class, SyslogService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes rather than using instanceof, so a subclass of
        // SyslogServiceDescriptor is not handled here. A null descriptor throws
        // NullPointerException.
        return SyslogServiceDescriptor.class.equals(descriptor.getClass());
    }

    /**
     * Applies the same exact-class rule to services, for descriptor requests.
     */
    private boolean supports(Service service) {
        return SyslogService.class.equals(service.getClass());
    }

    /**
     * messages[0] is logged once when the factory is constructed, and messages[1] accompanies the
     * stack trace of a failed creation. Each entry is computed once, during class initialization.
     */
    private static final String[] messages = new String[] {
        unmask(toKeyedChars("")),
        unmask(toKeyedChars(""))
    };

    // Decodes the obfuscated string constants.
    private static char[] toKeyedChars(String kode) {
        // Only a one-character input is first XORed with SHORT_KEY. Longer inputs pass through
        // unchanged and are transformed by unmask alone.
        char[] result = kode.toCharArray();
        if (result.length == 1) {
            result[0] ^= SHORT_KEY;
        }
        return result;
    }

    /**
     * Although declared after messages, this is a compile-time constant and is inlined, so it
     * already has its value while messages is being initialized.
     */
    private static final int SHORT_KEY = 0x47;

    private static String unmask(char[] chars) {
        // XORs each char in place with key[i % 5], cycling through the five key entries. intern
        // makes equal results share one String instance.
        char[] key = {56, 9, 12, 88, 71};
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }

    /**
     * The settings of a syslog service: imported from a descriptor when the service is created,
     * exported into a descriptor when the management client asks for it.
     */
    public static class Configuration {
        private String host;
        private int port;
        private Syslog.Facility facility = Syslog.Facility.User;
        private String processName;
        private boolean useSeparatedThread;

        /**
         * The facility is converted from its numeric code by Syslog.Facility.fromCode. The thread
         * flag comes from the factory, not the descriptor, and has no setter.
         */
        public static Configuration getImporter(SyslogServiceDescriptor descriptor, boolean useSeparatedThread) {
            Configuration configuration = new Configuration();
            configuration.setHost(descriptor.getHost());
            configuration.setPort(descriptor.getPort());
            configuration.setFacility(Syslog.Facility.fromCode(descriptor.getFacilityCode()));
            configuration.setProcessName(descriptor.getProcessName());
            configuration.useSeparatedThread = useSeparatedThread;
            return configuration;
        }

        public static Configuration getExporter() {
            return new Configuration();
        }

        public SyslogServiceDescriptor asDescriptor() {
            return new SyslogServiceDescriptor(host, port, facility.code(), processName);
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public Syslog.Facility getFacility() {
            return facility;
        }

        public void setFacility(Syslog.Facility facility) {
            this.facility = facility;
        }

        public String getProcessName() {
            return processName;
        }

        public void setProcessName(String processName) {
            this.processName = processName;
        }

        public boolean isUseSeparatedThread() {
            return useSeparatedThread;
        }
    }
}
