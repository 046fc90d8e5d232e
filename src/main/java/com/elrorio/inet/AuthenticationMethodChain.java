package com.elrorio.inet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.elrorio.util.Assert;

/**
 * The services started in turn for a signed-in session: the first that takes the session ends the
 * turn.
 */
public class AuthenticationMethodChain implements MessageListener {
    private final List<MessageListener> services = new CopyOnWriteArrayList<>();

    public void add(MessageListener service) {
        Assert.notNull(service);
        services.add(service);
    }

    public boolean accept(Session session) {
        for (MessageListener service : services) {
            if (service.accept(session)) return true;
        }
        return false;
    }
}
