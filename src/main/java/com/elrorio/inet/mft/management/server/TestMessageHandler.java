/*
 * Answers test messages from management sessions. On each BindEvent it binds the four test message
 * types on that session and registers their assemblers. The authentication, datastore and log
 * tests each create the described service inside a throwaway Domain and exercise it. They reply
 * success or error under the message id, and destroy the domain in finally. The resource test
 * creates a resource through the context and closes it. Each handler marks its message handled in
 * finally.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.ErrorEvent2;
import com.elrorio.inet.mft.ThrowableEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.resources.CreateResourceRequest;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Handles requests to test services and resources.
 */
public class TestMessageHandler extends ManagerServiceBase
        implements MessageHandler, TestAuthenticationServiceMsg.Handler,
        TestDatastoreServiceMsg.Handler, TestLogServiceMsg.Handler, TestResourceMsg.Handler {

    /**
     * One assembler per test message type, shared by every session.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    static {
        assemblers = new ManagerMsgAssembler[]{
                new TestAuthenticationServiceMsg.Assembler(),
                new TestDatastoreServiceMsg.Assembler(),
                new TestLogServiceMsg.Assembler(),
                new TestResourceMsg.Assembler()
        };
    }

    public TestMessageHandler(EventContext context) {
        super(context);
        logger.log(Level.INFO, strings[0]);
        this.context.bind(BindEvent.class, this);
    }

    @Override
    public void handle(BindEvent event) {
        Session channel = event.getSession();

        channel.bind(TestAuthenticationServiceMsg.class, this);
        channel.bind(TestDatastoreServiceMsg.class, this);
        channel.bind(TestLogServiceMsg.class, this);
        channel.bind(TestResourceMsg.class, this);

        // Binding happens per session, so each new session gets the handlers and assemblers.
        registerAssemblers(channel, assemblers);
    }

    @Override
    public void handle(TestAuthenticationServiceMsg message) {
        // A new Domain per test keeps the tested service out of real domains. It is destroyed in
        // finally whatever the result.
        Domain domain = new Domain("", "");

        try {
            AuthenticationService authenticationService = (AuthenticationService) createService(
                    domain, message.getDescriptor());

            try {
                // The credentials carry the caller's remote address and the temporary domain's
                // name.
                authenticationService.authenticate(new Credentials(message.getLogin(),
                        message.getPassword(), message.getSession().getConnection().getRemoteAddress(),
                        domain.getName()));

                sendSuccess(message.getSession(), message.getId());
            } catch (Exception ex) {
                // A failed authentication is reported with its own message and is not logged. The
                // outer catch handles creation failures, which are logged.
                sendError(message.getSession(), message.getId(), strings[4], ex);
            }
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[3], ex);
            sendError(message.getSession(), message.getId(), strings[1], ex);
        } finally {
            domain.destroy();
            message.setHandled();
        }
    }

    @Override
    public void handle(TestDatastoreServiceMsg message) {
        Domain domain = new Domain("", "");

        try {
            createService(domain, message.getDescriptor());
            // The service is created before the domain starts here; the log test starts the domain
            // first.
            domain.start();

            // Rethrow an error reported by the started service.
            new ThrowableEvent(domain).rethrow();

            sendSuccess(message.getSession(), message.getId());
        } catch (HandleException ex) {
            // A HandleException, for example from rethrow, is reported without logging; anything
            // else is logged and reported with the general message.
            sendError(message.getSession(), message.getId(), strings[2], ex);
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[3], ex);
            sendError(message.getSession(), message.getId(), strings[1], ex);
        } finally {
            domain.destroy();
            message.setHandled();
        }
    }

    @Override
    public void handle(TestLogServiceMsg message) {
        Domain domain = new Domain("", "");

        try {
            domain.start();

            Service logService = createService(domain, message.getDescriptor());

            // Rethrow an error reported by the service.
            new ErrorEvent2(domain).rethrow();

            sendSuccess(message.getSession(), message.getId());

            // The service is stopped only on the success path; otherwise destroying the domain in
            // finally is the only cleanup.
            logService.stop();
        } catch (HandleException ex) {
            sendError(message.getSession(), message.getId(), strings[5], ex);
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[3], ex);
            sendError(message.getSession(), message.getId(), strings[1], ex);
        } finally {
            domain.destroy();
            message.setHandled();
        }
    }

    @Override
    public void handle(TestResourceMsg message) {
        try {
            // Dispatch event to check if resource can be created
            new CreateResourceRequest(context, message.getDescriptor())
                    .fire().getResource().close();

            sendSuccess(message.getSession(), message.getId());
        } catch (CreateResourceRequest.CreationException ex) {
            // Only CreationException is caught. Any other exception propagates after finally marks
            // the message handled.
            sendError(message.getSession(), message.getId(), strings[1], ex);
        } finally {
            message.setHandled();
        }
    }

    /**
     * Passes an empty configuration array, so a handler using resolveConfiguration falls back to
     * the stored configuration or its fallback. Failures surface as ErrorResponse.
     */
    private Service createService(Domain domain, ServiceDescriptor descriptor)
            throws ErrorResponse {
        // Dispatch event to create service in the domain
        return new CreateServiceRequest(context, domain, descriptor, new Configuration[0], false)
                .fire().getService();
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1f;
        }
        return cs;
    }

    /**
     * Uses the same five-key cycling XOR with this class's own keys.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 31;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
