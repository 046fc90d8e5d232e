/*
 * Serves management requests for statistics services. It creates a StatisticsService when a
 * CreateServiceRequest carries a StatisticsServiceDescriptor, reports that descriptor for an
 * existing StatisticsService, and denies mismatched access. When a session is bound, it registers
 * itself for GetStatisticsMsg and installs the message assemblers. A GetStatisticsMsg is answered
 * by finding the named domain, firing a DataFormatException event on it so the domain's
 * StatisticsService fills in its statistics, and sending them back in a StatisticsMsg.
 */
package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.mft.common.DataFormatException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.DomainNotFoundException;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class StatisticsServiceFactory extends AbstractServiceHandler implements MessageHandler, GetStatisticsMsg.Handler {

    /**
     * Covers both the request and the reply message; these are registered on each session in
     * handle(BindEvent).
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
        new GetStatisticsMsg.Assembler(),
        new StatisticsMsg.Assembler()};
    /**
     * Built when the class loads. Index 0 is logged by the constructor, 1 is the error text for a
     * failed statistics request, and 2 is the warning for a failed service creation.
     */
    private static final java.lang.String[] messages = new java.lang.String[]{
    	decodeStrings(toXorChars("")),
    	decodeStrings(toXorChars("")),
    	decodeStrings(toXorChars(""))};

    public StatisticsServiceFactory(EventContext source, java.lang.String root, DataFileFactory factory) {
        super(source, root, factory);
        logInfo(messages[0]);
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest event) {
        // Requests for any other descriptor type are left untouched.
        if (supports(event.getDescriptor())) {
            try {
                // Permission is checked before construction. A PermissionException becomes a
                // PermissionDeniedResponse, and any other Throwable, including one from the
                // StatisticsService constructor, is logged and returned as an ErrorResponse.
                checkPermission(event, StatisticsService.class);
                event.setService(new StatisticsService(event.getDomain()));
            } catch (PermissionException ex) {
                event.setError(new PermissionDeniedResponse());
            } catch (Throwable t) {
                logger.log(Level.WARNING, messages[2], t);
                event.setError(new ErrorResponse(t));
            }
        }
    }

    public synchronized void handle(DescriptorRequest event) {
        // Services of any other class get no descriptor from this handler.
        if (supports(event.getService()))
            event.setDescriptor(new StatisticsServiceDescriptor());
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, StatisticsServiceDescriptor.class, StatisticsService.class);
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        // Without this binding, a session's GetStatisticsMsg would not reach this handler.
        session.bind(GetStatisticsMsg.class, this);
        registerAssemblers(session, ASSEMBLERS);
    }

    public synchronized void handle(GetStatisticsMsg event) {
        try {
            Domain domain = findDomain(event.getDomainName());
            // The statistics reach this handler only through the event, which the domain's
            // StatisticsService fills in while it is fired.
            DataFormatException msg = new DataFormatException(domain).fire();
            new StatisticsMsg(event.getSession(), event.getId(), msg.getStatistics()).send();
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(event.getSession(), event.getId());
        } catch (Exception e) {
            sendError(event.getSession(), event.getId(), messages[1], e);
        } finally {
            // Placed in finally, so the message is marked handled on success and on both error
            // paths.
            event.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor newDescriptor) {
        // Uses an exact class comparison, so a subclass of the descriptor is not supported.
        return StatisticsServiceDescriptor.class.equals(newDescriptor.getClass());
    }

    private boolean supports(Service service) {
        // Calls getClass, so a null service would throw here.
        return StatisticsService.class.equals(service.getClass());
    }

// First step of string decoding: single-char strings get an extra XOR
private static char[] toXorChars(java.lang.String theString) {
    char[] result = theString.toCharArray();

    // A one-char string is XORed with '"' here, and again with 114 in decodeStrings, because index
    // 0 uses that key.
    if (result.length == 1) result[0] = (char) (result[0] ^ '\"');
    return (result);
}

// Second step of string decoding: XOR with a 5-value repeating key
private static java.lang.String decodeStrings(char[] theChars) {
    // result points at theChars, so the chars are rewritten in place before the String is built.
    char[] result = theChars;
    int key;

    for (int i = 0, len = theChars.length; i < len; ++i) {
        // 34 applies when i % 5 is 4; positions 0 to 3 use 114, 108, 6 and 78. For example, index
        // 9 gives 9 % 5 = 4, so the key is 34.
        key = 34;
        switch (i % 5) {
            case 0:
                key = 114;
                break;
            case 1:
                key = 108;
                break;
            case 2:
                key = 6;
                break;
            case 3:
                key = 78;
                break;
        }
        theChars[i] = (char) (theChars[i] ^ key);
    }
    return (new java.lang.String(result).intern());
}

	/**
	 * Static and shared by all instances. It is read and possibly flipped by
	 * StatisticsService.bindEvents, and read by its unbindEvents.
	 */
	public static boolean toggled;

}
