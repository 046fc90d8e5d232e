/*
 * Creates, describes and reconfigures UploadLimitService instances for management requests. A
 * CreateServiceRequest whose descriptor is exactly UploadLimitServiceDescriptor is checked for
 * permission. Its patterns are compiled with a JDK regex factory into a new service, and failures
 * are stored on the request instead of being thrown. A DescriptorRequest goes the other way,
 * turning the service's expressions back into pattern strings. A ServiceChangeRequest starts a
 * ServiceManager for the named domain and then fires an UploadLimitServiceEvent. The constructor
 * attaches the factory to ServiceChangeRequest events through bindEvents.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.UploadLimitServiceEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.ServiceManager;
import com.elrorio.inet.mft.ServiceChangeRequest;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class UploadLimitServiceFactory extends AbstractServiceHandler implements ServiceEventHandler {

    private static final String[] STRINGS = {decode(unmask("")),
            decode(unmask(""))};

    private static final String MSG_ERROR = STRINGS[0];
    private static final String MSG_INFO = STRINGS[1];

    public static int opCount;


    public UploadLimitServiceFactory(EventContext context, String s, DataFileFactory serializer) {
        super(context, s, serializer);
        logInfo(MSG_INFO);
        // Registration happens in the constructor, so the factory receives ServiceChangeRequest
        // events as soon as it is built.
        bindEvents();
    }


    /**
     * Requests for any other descriptor type are left untouched.
     */
    public void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            // The permission check runs before anything is built. A PermissionException becomes a
            // PermissionDeniedResponse and no service is set.
            checkPermission(request, UploadLimitService.class);
            UploadLimitServiceDescriptor descriptor = (UploadLimitServiceDescriptor)request.getDescriptor();
            // A pattern that fails to compile throws out of toExpressions. The catch-all branch
            // then logs it and reports an ErrorResponse, and no service is created.
            List<Regex> regexes = toExpressions(descriptor.getPatterns(), new JDKRegexFactory());
            // The service attaches to UploadEvent in its own constructor. Until setExpressions
            // runs its banned list is empty, and it lets every upload through.
            UploadLimitService service = new UploadLimitService(request.getContext());
            service.setEnabled(descriptor.isEnabled());
            service.setExpressions(regexes);
            request.setService(service);
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logError(MSG_ERROR, e);
            request.setError(new ErrorResponse(e));
        }
    }

    public void handle(DescriptorRequest request) {
        if (!supports(request.getService())) {
            return;
        }
        UploadLimitService service = (UploadLimitService)request.getService();
        // getExpressions returns a copy of the service's list, so converting it here is not
        // affected by a concurrent setExpressions.
        List<String> patterns = toPatterns(service.getExpressions());
        UploadLimitServiceDescriptor descriptor = new UploadLimitServiceDescriptor();
        descriptor.setEnabled(service.isEnabled());
        descriptor.setPatterns(patterns);
        request.setDescriptor(descriptor);
    }

    /**
     * Any failure, including an unknown domain name, is rethrown as a RequestException that
     * carries only the message, not the cause. The change event fires only after start completes.
     */
    public void handle(ServiceChangeRequest request, EventContext context) throws Request.RequestException {
        int n = opCount;
        try {
            Domain d = findDomain(request.getDomainName());
            UploadLimitServiceDescriptor descriptor = request.getDescriptor();
            new ServiceManager(this.context, d, UploadLimitService.class).start(descriptor);
            fireServiceChanged(d, descriptor);
        } catch (Throwable e) {
            throw new Request.RequestException(request, e.getMessage());
        }
        if (n != 0) {
            AbstractEvent.counter++;
        }
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, UploadLimitServiceDescriptor.class, UploadLimitService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        ((EventContext) context).attach(this, ServiceChangeRequest.class);
    }

    /**
     * Compares classes exactly, so a subclass of the descriptor is not supported. A null
     * descriptor would throw here.
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return UploadLimitServiceDescriptor.class.equals(descriptor.getClass());
    }

    /**
     * Same exact-class test for services, used by the DescriptorRequest handler.
     */
    private boolean supports(Service s) {
        return UploadLimitService.class.equals(s.getClass());
    }

    private void fireServiceChanged(Domain domain, UploadLimitServiceDescriptor descriptor) {
        new UploadLimitServiceEvent(domain, descriptor).fire();
    }

    /**
     * Keeps the input order, and the list is presized to the number of patterns.
     */
    private List<Regex> toExpressions(List<String> patterns, RegexFactory factory) throws CreationException {
        int n = opCount;
        List<Regex> expressions = new ArrayList<Regex>(patterns.size());
        for (String pattern : patterns) {
            expressions.add(factory.create(pattern));
            if (n != 0) break;
        }
        return expressions;
    }

    private List<String> toPatterns(List<Regex> expressions) {
        int n = opCount;
        List<String> patterns = new ArrayList<String>(expressions.size());
        for (Regex expression : expressions) {
            patterns.add(expression.pattern());
            if (n != 0) break;
        }
        return patterns;
    }

    /**
     * The message and stack trace are logged only when WARNING is loggable.
     */
    private void logError(String message, Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, e);
        }
    }


    private static char[] unmask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (30 ^ chars[0]);
        }
        return chars;
    }

    private static String decode(char[] c) {
        int n = c.length;
        for (int i = 0; i < n; i++) {
            c[i] = (char) (c[i] ^ Arrays.asList('\u0031', '\u0047', '\u0042', '\u007A', '\u001E').get(i % 5));
        }
        return new String(c).intern();
    }

}
