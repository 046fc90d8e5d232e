/*
 * Keeps the set of domains known on an EventContext and tells the service's Listener when each one
 * becomes available, unavailable or destroyed. On start it loads the current domains through a
 * DomainLister, passes each to an AvailableInformer, and only then binds to AttachEvent and
 * DomainDestroyedEvent, so later domains arrive through the handle methods. On stop it unbinds
 * first, passes each tracked domain to an UnavailableInformer, and empties the set. The handle
 * methods are synchronized on the instance, so set updates and listener calls happen one event at
 * a time.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Set;

public class DomainEventService extends AbstractService<DomainEventService.Listener> implements HttpsRestartListener, DomainEventListener {

    private final EventContext eventContext;
    /**
     * Insertion-ordered set of tracked domains; a domain reported twice is kept once.
     */
    private final Set<EventContext> domains;

    public DomainEventService(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        domains = CollectionTools.newLinkedSet();
    }

    public synchronized void handle(AttachEvent e) {
        Domain d = e.getDomain();
        domains.add(d);
        context.onDomainAvailable(this, d);
    }

    public synchronized void handle(DomainDestroyedEvent e) {
        Domain d = e.getDomain();
        domains.remove(d);
        // Unavailable is reported before destroyed, so listeners get the same unavailable call
        // they would get on a stop, followed by the destroy.
        context.onDomainUnavailable(this, d);
        context.onDomainDestroyed(this, d);
    }

    @Override
    public String toString() {
        return strings[0] + eventContext + strings[1] + domains + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Clearing first means a restart reloads the domain list from scratch instead of keeping
        // entries from the previous run.
        domains.clear();
        domains.addAll(CollectionTools.set(new DomainLister(eventContext).dispatch().getDomains()));
        Algorithms.forEach(domains, new AvailableInformer(this));
        // Binding last keeps attach and destroy events from arriving before the initial domains
        // have been reported.
        attach();
    }

    @Override
    protected void actualStop() {
        // Unbinding first stops new attach or destroy events from changing the set while it is
        // being walked below.
        detach();
        Algorithms.forEach(domains, new UnavailableInformer(this));
        domains.clear();
    }

    private void attach() {
        eventContext.bind(AttachEvent.class, this);
        eventContext.bind(DomainDestroyedEvent.class, this);
    }

    private void detach() {
        eventContext.unbind(AttachEvent.class, this);
        eventContext.unbind(DomainDestroyedEvent.class, this);
    }
    private final static String[] strings = {decodeStrings(toXorChars("")), decodeStrings(toXorChars(""))};
    private static char[] toXorChars(String a) { char[] b = a.toCharArray(); if (b.length == 1)    b[0] = (char)(b[0] ^ 0x39); return b; }



    private static String decodeStrings(char[] a) { for (int i = 0, n = a.length; i < n; i++)     { switch (i % 5)     {         case 0: a[i] ^= 0x28;             break;         case 1: a[i] ^= 0x58;             break;         case 2: a[i] ^= 0x27;             break;         case 3: a[i] ^= 0x11;             break;         default:             a[i] ^= 0x39;    }     }     return new String(a).intern(); }

    Listener getListener() {
        return context;
    }

    /**
     * Told when domains become available (started, or attached later), unavailable and destroyed.
     */
    public interface Listener {
        void onDomainAvailable(DomainEventService service, EventContext domain);

        void onDomainUnavailable(DomainEventService service, EventContext domain);

        void onDomainDestroyed(DomainEventService service, EventContext domain);
    }
}
