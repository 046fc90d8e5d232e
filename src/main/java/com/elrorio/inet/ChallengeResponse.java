package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Changes the password of the account signed in on a session (SITE PSWD old new): the domain's
 * password service answers by returning, or refuses with one of the errors {@link #execute()}
 * throws (the cause of its {@link Request.RequestException}). Without a service that answers, the
 * request is refused.
 */
public class ChallengeResponse implements Request<ChallengeResponse.Handler> {
    private final Session session;
    private final String account;
    private final String username;
    private final String password;

    /**
     * @param account  the signed-in login
     * @param username the old password
     * @param password the new password
     */
    public ChallengeResponse(Session session, String account, String username, String password) {
        Assert.notNull(session);
        this.session = session;
        this.account = account;
        this.username = username;
        this.password = password;
    }

    public Session getSession() {
        return session;
    }

    public String getAccount() {
        return account;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void execute() throws LoginDeniedException, GroupDeniedException, ResourceDeniedException,
            LimitException, AccessException {
        try {
            session.post(this);
        } catch (Request.RequestException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LoginDeniedException) throw (LoginDeniedException) cause;
            if (cause instanceof GroupDeniedException) throw (GroupDeniedException) cause;
            if (cause instanceof ResourceDeniedException) throw (ResourceDeniedException) cause;
            if (cause instanceof LimitException) throw (LimitException) cause;
            if (cause instanceof AccessException) throw (AccessException) cause;
            throw new AccessException(e);
        }
    }

    public boolean accept(Handler handler, EventContext context) throws Request.RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestException(this, new AccessException(username));
    }

    public interface Handler extends Request.RequestHandler {
        boolean handle(ChallengeResponse request, EventContext context) throws Request.RequestException;
    }
}
