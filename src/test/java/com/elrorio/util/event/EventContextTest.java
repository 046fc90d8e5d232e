package com.elrorio.util.event;

import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EventContextTest {

    private final CommonEventContext application = new CommonEventContext("application", null);
    private final CommonEventContext domain = new CommonEventContext("domain", application);
    private final CommonEventContext session = new CommonEventContext(null, domain);

    @Test
    void eventFiredInSessionReachesHandlersOfItsContextAndTheEnclosingOnes() {
        List<String> reached = new ArrayList<String>();
        ApplicationDisposedEvent.Handler atDomain = event -> reached.add("domain");
        ApplicationDisposedEvent.Handler atApplication = event -> reached.add("application");
        domain.bind(ApplicationDisposedEvent.class, atDomain);
        application.bind(ApplicationDisposedEvent.class, atApplication);

        new ApplicationDisposedEvent(session).fire();
        assertEquals(List.of("domain", "application"), reached);

        // an event raised in the application does not go down to the domain
        reached.clear();
        new ApplicationDisposedEvent(application).fire();
        assertEquals(List.of("application"), reached);

        domain.unbind(ApplicationDisposedEvent.class, atDomain);
        reached.clear();
        new ApplicationDisposedEvent(session).fire();
        assertEquals(List.of("application"), reached);
    }

    @Test
    void handlerErrorOfARequestComesBackToThePoster() {
        IOException failure = new IOException("no data");
        application.bind(InitApplicationRequest.class, (InitApplicationRequest.Handler) request -> request.setError(failure));

        AbstractRequest.RequestException e = assertThrows(AbstractRequest.RequestException.class,
                () -> new InitApplicationRequest(session).fire());
        assertSame(failure, e.getCause());
    }

    @Test
    void postedRequestIsAnsweredByTheFirstHandlerThatTakesIt() throws Exception {
        NameRequest.Handler declining = (request, context) -> false;
        NameRequest.Handler answering = (request, context) -> {
            request.name = context.getName();
            return true;
        };
        domain.attach(declining, NameRequest.class);
        application.attach(answering, NameRequest.class);

        // the domain's handler declines, the application's answers with the context it is bound in
        assertEquals("application", session.post(new NameRequest()).name);

        domain.attach(answering, NameRequest.class);
        assertEquals("domain", session.post(new NameRequest()).name);
    }

    @Test
    void postedRequestBringsBackAHandlersErrorOrThatNoneHandledIt() {
        assertThrows(Request.RequestNotHandledException.class, () -> session.post(new NameRequest()));

        Request.RequestException failure = new Request.RequestException(null, "refused");
        domain.attach((NameRequest.Handler) (request, context) -> {
            throw failure;
        }, NameRequest.class);
        assertSame(failure, assertThrows(Request.RequestException.class, () -> session.post(new NameRequest())));
    }

    @Test
    void permissionDeniedByAnyHandlerComesBackToTheAsker() {
        application.bind(AccessRequest.class, (AccessRequest.Check) request -> { });
        assertEquals(false, new AccessRequest(session).check().isDenied());

        PermissionException denial = new PermissionException("denied");
        domain.bind(AccessRequest.class, (AccessRequest.Check) request -> request.setDenied(denial));
        AccessRequest request = new AccessRequest(session);
        assertSame(denial, assertThrows(PermissionException.class, () -> request.check().assertNotDenied()));
    }

    /** A permission request as the program's own are made. */
    static final class AccessRequest extends PermissionRequest {

        AccessRequest(EventContext context) {
            super(context);
        }

        AccessRequest check() {
            iterateHandlers();
            return this;
        }

        @Override
        protected void accept(EventHandler handler) {
            ((Check) handler).check(this);
        }

        interface Check extends EventHandler {
            void check(AccessRequest request);
        }
    }

    /** A request that asks for a name. */
    static final class NameRequest implements Request<NameRequest.Handler> {

        String name;

        public boolean accept(Handler handler, EventContext context) throws RequestException {
            return handler.handle(this, context);
        }

        public void onNotHandled() throws RequestException {
            throw new RequestNotHandledException(this);
        }

        interface Handler extends Request.RequestHandler {
            boolean handle(NameRequest request, EventContext context) throws RequestException;
        }
    }
}
