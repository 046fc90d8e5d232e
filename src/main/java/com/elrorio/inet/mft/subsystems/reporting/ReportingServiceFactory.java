/*
 * Creates ReportingService instances from ReportServiceDescriptor requests, reports existing ones
 * back as descriptors, and turns session messages into domain events. GetReportsMsg,
 * StoreReportMsg and DeleteReportMsg are bound on each session in handle(BindEvent). Each looks up
 * the named domain and dispatches GetReportsEvent, ReportEvent or DeleteReportEvent there for that
 * domain's ReportingService to act on. It then answers the session with reports, success,
 * domain-not-found or an error. registerService runs after a store or delete, and when a
 * ReportCompletedEvent arrives from an attached context. Every handler except handle(BindEvent) is
 * synchronized on the factory.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.DeleteReportEvent;
import com.elrorio.inet.mft.GetReportsEvent;
import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportEventSource;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.DomainNotFoundException;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class ReportingServiceFactory
        extends AbstractServiceHandler
        implements HttpsRestartListener, ReportEventSource, MessageHandler, GetReportsMsg.Handler,
        StoreReportMsg.Handler, DeleteReportMsg.Handler
{

    /**
     * Registered on every bound session: the three request messages plus the ReportsMsg reply.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = { new GetReportsMsg.Assembler(), new ReportsMsg.Assembler(), new StoreReportMsg.Assembler(), new DeleteReportMsg.Assembler() };

    private static final String[] decodedStrings = {
            decodeStrings( toXorChars("")),
            decodeStrings( toXorChars("")),
            decodeStrings( toXorChars("")),
            decodeStrings( toXorChars("")),
            decodeStrings( toXorChars("")),
            decodeStrings( toXorChars(""))
    };

    /**
     * bindEvents runs inside the constructor, so events can reach the factory before any subclass
     * constructor has finished.
     */
    public ReportingServiceFactory(EventContext context, String alias, DataFileFactory fileFactory) {
        super(context, alias, fileFactory);
        logInfo(decodedStrings[3]);
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        // Requests for other descriptor types are left untouched. The permission check runs first:
        // a PermissionException becomes a permission-denied response, and any other failure,
        // including one from start, is logged and returned as an ErrorResponse.
        if (!(supports(request.getDescriptor()))) return;
        try {
            checkPermission(request, ReportingService.class);
            ReportServiceDescriptor descriptor = (ReportServiceDescriptor) request.getDescriptor();
            ReportingService subsystem = new ReportingService(request.getDomain(), descriptor.getReports());
            // start is called before setService, so the request only ever receives a started
            // service.
            subsystem.start(request.getDomain());
            request.setService(subsystem);
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, decodedStrings[5], e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!(supports(request.getService()))) return;
        ReportingService service = (ReportingService) request.getService();
        request.setDescriptor(new ReportServiceDescriptor(service.getReports()));
    }

    public synchronized void handle(AccessEvent accessEvent) {
        denyIfMismatched(accessEvent, ReportServiceDescriptor.class, ReportingService.class);
    }

    public synchronized void handle(AttachEvent attachEvent) {
        // Binding on each attached context lets completion events from that context's domains
        // reach handle(ReportCompletedEvent).
        attachEvent.getContext().bind(ReportCompletedEvent.class, this);
    }

    public synchronized void handle(ReportCompletedEvent reportCompletedEvent) {
        try {
            // A failure here is only logged, since no request is waiting for an answer.
            registerService(reportCompletedEvent.getDomain(), ReportingService.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, decodedStrings[4], e);
        }
    }

    public void handle(BindEvent bindEvent) {
        Session session = bindEvent.getSession();

        session.bind(GetReportsMsg.class, this);
        session.bind(StoreReportMsg.class, this);
        session.bind(DeleteReportMsg.class, this);

        registerAssemblers(session, ASSEMBLERS);
    }

    public synchronized void handle(GetReportsMsg getReportsMsg) {
        try {
            Domain domain = findDomain(getReportsMsg.getDomainName());
            // The reports are whatever a listener set on the event during dispatch, normally the
            // domain's ReportingService through getReports.
            Report[] reports = new GetReportsEvent(domain).dispatch().getReports();
            new ReportsMsg(getReportsMsg.getSession(), getReportsMsg.getId(), reports).send();
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(getReportsMsg.getSession(), getReportsMsg.getId());
        } catch (Exception e) {
            // Any other exception is answered with a fixed error text; the exception itself is
            // neither logged nor sent.
            sendError(getReportsMsg.getSession(), getReportsMsg.getId(), decodedStrings[0], "");
        } finally {
            // Marking the message handled in finally covers every path, including domain-not-found
            // and errors.
            getReportsMsg.setHandled();
        }
    }

    public synchronized void handle(StoreReportMsg storeReportMsg) {
        try {
            Domain domain = findDomain(storeReportMsg.getDomainName());
            // ReportingService ignores a report whose name it already holds, so storing an
            // existing name still reaches sendSuccess without replacing the stored report.
            ReportEvent event = new ReportEvent(domain, storeReportMsg.getReport());
            event.dispatch();
            registerService(domain, ReportingService.class);
            sendSuccess(storeReportMsg.getSession(), storeReportMsg.getId());
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(storeReportMsg.getSession(), storeReportMsg.getId());
        } catch (Exception e) {
            sendError(storeReportMsg.getSession(), storeReportMsg.getId(), decodedStrings[1], "");
        } finally {
            storeReportMsg.setHandled();
        }
    }

    public synchronized void handle(DeleteReportMsg deleteReportMsg) {
        try {
            Domain domain = findDomain(deleteReportMsg.getDomainName());
            // ReportingService marks every DeleteReportEvent handled, so a name it does not hold
            // is still answered with success.
            DeleteReportEvent event = new DeleteReportEvent(domain, deleteReportMsg.getReportName());
            event.dispatch();
            registerService(domain, ReportingService.class);
            sendSuccess(deleteReportMsg.getSession(), deleteReportMsg.getId());
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(deleteReportMsg.getSession(), deleteReportMsg.getId());
        } catch (Exception e) {
            sendError(deleteReportMsg.getSession(), deleteReportMsg.getId(), decodedStrings[2], "");
        } finally {
            deleteReportMsg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(AttachEvent.class, this);
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // An exact class comparison, so a subclass of ReportServiceDescriptor is not supported;
        // ReportingService is final, so the check below equals an instanceof test.
        return ReportServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return ReportingService.class.equals(service.getClass());
    }

    private static char[] toXorChars(String string)
    {
        char[] chars = string.toCharArray();
        // Only a one-character input gets this extra fixed XOR before decodeStrings.
        if ((((chars.length == 1) ? 1 : 0) != 0)) chars[0] ^= 93;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decodeStrings(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; ++i) chars[i] ^= ((i % 5) != 3) ? (((i % 5) != 1) ? (((i % 5) != 2) ? ((i % 5) == 0) ? 41 : 93 : 26) : 47) : 127;
        return new String(chars).intern();
    }
}
