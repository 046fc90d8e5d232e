/*
 * Keeps running counters for one domain by listening to the domain's connection, login, file
 * transfer and lifecycle events, and passing each successful one to a Statistics object. The
 * constructor binds every handler to the domain through bindEvents, and unbindEvents removes the
 * same set. A DomainStartedEvent replaces the counters with a new Statistics, and a
 * DomainStoppedEvent calls stop on the current one. A DataFormatException event is used as a
 * query: it receives a new Statistics built from the current one. Log and toString text comes from
 * the static messages table, which is built when the class loads.
 */
package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.DataFormatException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ManagedService;
import com.elrorio.inet.mft.common.SessionEventListener;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;

public final class StatisticsService extends AbstractService2 implements ManagedService, ConnectionEventListener, SessionEventListener, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler, EmailFileRetrievedEvent.Handler {

    /**
     * This object is replaced, not reset, on each DomainStartedEvent, so any handler reading the
     * field after that sees the new instance.
     */
    private Statistics statistics = new Statistics();
    /**
     * Each literal passes through xorToChars, then xorToString. Index 0 prefixes the constructor's
     * log line, and index 1 is returned by toString.
     */
    private static final java.lang.String[] messages = new java.lang.String[]{xorToString(xorToChars("")), xorToString(xorToChars(""))};

    public static StatisticsService create(final Domain domain) {
        return new StatisticsService(domain);
    }

    public StatisticsService(Domain source) {
        super(source);
        // The start date is cleared here; the Statistics installed by a later DomainStartedEvent
        // replaces this object entirely.
        statistics.setStartDate(null);
        logger.log(Level.INFO, messages[0] + domain);
        // Binding in the constructor means the service receives domain events as soon as it is
        // created.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * This answers a statistics request fired by the factory's GetStatisticsMsg handler; the event
     * comes back carrying a Statistics built from the current one.
     */
    public void handle(DataFormatException event) {
        event.setStatistics(new Statistics(statistics));
    }

    public void handle(DomainStartedEvent event) {
        statistics = new Statistics();
    }

    public void handle(DomainStoppedEvent event) {
        statistics.stop();
    }

    public void handle(UserConnectEvent event) {
        statistics.sessionStarted();
    }

    public void handle(UserDisconnectEvent event) {
        statistics.sessionClosed();
    }

    /**
     * Failed logins are ignored, but logouts are passed on without a success check.
     */
    public void handle(UserLoginEvent event) {
        if (event.isSuccess()) statistics.userLogin(event.getUsername());
    }

    public void handle(UserLogoutEvent event) {
        statistics.userLogout(event.getUsername());
    }

    public void handle(FileUploadEvent event) {
        // Only successful transfers add their byte count.
        if (event.isSuccess()) statistics.fileUploaded(event.getBytes());
    }

    public void handle(FileDownloadEvent event) {
        if (event.isSuccess()) statistics.fileDownloaded(event.getBytes());
    }

    public void handle(FileDeleteEvent event) {
        if (event.isSuccess()) statistics.fileDeleted();
    }

    public void handle(EmailFileRetrievedEvent event) {
        if (event.isSuccess()) {
            // Retrieving a file by email is counted as a download and feeds the same counters as
            // FileDownloadEvent.
            statistics.fileDownloaded(event.getBytes());
        }
    }

    @Override
    public java.lang.String toString() {
        return messages[1];
    }

    @Override
    protected synchronized void bindEvents() {
        boolean a = StatisticsServiceFactory.toggled;
        super.bindEvents();
        domain.bind(DataFormatException.class, this);
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
        domain.bind(UserLoginEvent.class, this);
        domain.bind(UserLogoutEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileDeleteEvent.class, this);
        domain.bind(EmailFileRetrievedEvent.class, this);
        if (AbstractEvent.flag != 0) StatisticsServiceFactory.toggled = !a;
    }

    @Override
    protected synchronized void unbindEvents() {
        boolean a = StatisticsServiceFactory.toggled;
        domain.unbind(DataFormatException.class, this);
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(UserConnectEvent.class, this);
        domain.unbind(UserDisconnectEvent.class, this);
        domain.unbind(UserLoginEvent.class, this);
        domain.unbind(UserLogoutEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);
        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileDeleteEvent.class, this);
        domain.unbind(EmailFileRetrievedEvent.class, this);
        super.unbindEvents();
        if (a) ++AbstractEvent.flag;
    }

    // First step of string decoding: single-char strings get an extra XOR
    private static char[] xorToChars(java.lang.String theString) {
        // toCharArray returns a new array, so the edits below leave the literal itself unchanged.
        char[] result = theString.toCharArray();
        // A one-char string is XORed with '$' here, and again with 123 in xorToString, because its
        // only char sits at index 0.
        if (result.length == 1) result[0] = (char) (result[0] ^ '$');
        return result;
    }


    // Second step of string decoding: XOR with a 5-value repeating key
    private static java.lang.String xorToString(char[] theChars) {
        int key;
        // result points at theChars, so the loop edits the caller's array in place and the String
        // is built from the edited chars.
        char[] result = theChars;
        for (int i = 0, len = theChars.length; i < len; ++i) {
            // 36 is the default and is used when i % 5 is 4; positions 0 to 3 use 123, 95, 99 and
            // 49. For example, index 7 gives 7 % 5 = 2, so the key is 99.
            key = 36;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 49;
                    break;
            }
            theChars[i] = (char) (theChars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String.
        return new java.lang.String(result).intern();
    }
}
