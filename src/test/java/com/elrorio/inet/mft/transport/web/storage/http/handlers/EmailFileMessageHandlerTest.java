package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The send form of e-mailed file links. A form counts as posted only when the request's method is a hidden
 * string (empty), the form's fields are read from request parameters whose names are hidden (one empty name),
 * and the session keeps its account and its file system under one hidden attribute name: a send stops where it
 * asks the session for the file system (and logs that failure), before any mail is made.
 */
class EmailFileMessageHandlerTest {

    @Test
    void aSessionDeniedEmailingFilesSendsNothing() {
        Map<String, Object> httpSession = new HashMap<>();
        HttpSession sessionProxy = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpSession.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getAttribute" -> httpSession.get(args[0]);
                    case "setAttribute" -> httpSession.put((String) args[0], args[1]);
                    default -> null;
                });
        // a posted form (hidden method name): recipient, sender, subject and file under one hidden parameter name
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getSession" -> sessionProxy;
                    case "getMethod" -> "";
                    case "getParameter" -> "bob@example.com";
                    case "getParameterValues" -> new String[] {"/report.txt"};
                    case "getLocalPort", "getRemotePort" -> 0;
                    default -> null;
                });
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> null);

        CommonEventContext server = new CommonEventContext("server", null);
        Session session = new ContextHandle(new CommonEventContext("web", new Domain(server, "d1", "")),
                new WebConnection(request, null, null), false);
        Account alice = new Account("alice", "Alice", new char[0], new VirtualFileDescriptor[0], null);
        alice.setEmailFileTransferAllowed(false); // the right the session is denied
        // the account under the session's (hidden) attribute name
        session.setAttribute("", alice);
        httpSession.put(Session.class.getName(), session);
        EmailFileMsg message = new EmailFileMsg(new RequestContext(request), new ResponseContext(response));

        List<String> sends = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if ("sendEmail".equals(record.getSourceMethodName())) {
                    sends.add(String.valueOf(record.getThrown()));
                }
            }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("").addHandler(handler);
        try {
            // the form shown again stops at its view, whose content type is a hidden string
            assertThrows(IllegalArgumentException.class, () -> new EmailFileMessageHandler().handle(message));
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        assertEquals(List.of(), sends);
    }
}
