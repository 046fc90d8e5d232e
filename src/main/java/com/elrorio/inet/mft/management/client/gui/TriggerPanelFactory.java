package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Tells the trigger pages the events of a domain that a trigger can react to. */
public final class TriggerPanelFactory implements ClientServices.Handler {

    /** The events of a domain that a trigger can react to (each with the handler a trigger service binds). */
    private static final Class[] EVENT_CLASSES = {UserConnectEvent.class, UserDisconnectEvent.class,
        UserLoginEvent.class, UserLogoutEvent.class, CommandReceivedEvent.class, ReplySentEvent.class,
        FileUploadEvent.class, FileDownloadEvent.class, FileRenameEvent.class, FileDeleteEvent.class,
        DirectoryCreateEvent.class, DirectoryDeleteEvent.class, DirectoryChangeEvent.class,
        EmailFileSentEvent.class, EmailFileRetrievedEvent.class, ServiceStartEvent.class, ServiceStopEvent.class,
        DomainStartedEvent.class, DomainStoppedEvent.class, LogUpdatedEvent.class, LogRotatedEvent.class,
        FileUploadQuotaExceededEvent.class, FileDownloadQuotaExceededEvent.class,
        FileTransferQuotaExceededEvent.class, TriggerErrorEvent.class};

    public TriggerPanelFactory(EventContext context) {
        Assert.notNull(context);
        context.bind(ClientServices.class, this);
    }

    public void handle(ClientServices request) {
        request.setEventClasses(EVENT_CLASSES);
    }
}
