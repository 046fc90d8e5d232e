/*
 * Turns domain, service, session, file-transfer, account, group, proxy, security, monitor and
 * manager events into audit records and hands each one to a subclass. Each handler builds a new
 * FileMetadata, fills it from the event and adds text looked up in a resource bundle by a key from
 * the static strings table. It then passes the record to the abstract publish method, so the
 * subclass decides where records end up. bindEvents subscribes this instance to the event bus for
 * WrappedEvent and for each event type it handles, and unbindEvents removes the same
 * subscriptions. Two private builders give transport and file-system events a shared layout of
 * server endpoint, client endpoint and username.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.MessageSink;
import com.elrorio.inet.mft.WrappedEvent;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActivityEventListener;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEventListener2;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ResourceEventListener;
import com.elrorio.inet.mft.common.ServerEventListener;
import com.elrorio.inet.mft.common.SessionEventListener;
import com.elrorio.inet.mft.common.TransferEventListener;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountChangeListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.FileEventHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupEventHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.MonitorEventListener;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountSecurityListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IpEventListener;
import com.elrorio.inet.mft.security.SecurityEventListener;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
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
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

/**
 * The listener and Handler interfaces let the event bus deliver each bound event type to the
 * matching handle overload. A concrete subclass must supply publish, which receives every record
 * built here.
 */
public abstract class AbstractAuditEventLogger extends AbstractService2
        implements ConnectionEventListener, SessionEventListener, ServiceStartEvent.Handler, ServiceStopEvent.Handler, 
        UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, 
        CommandReceivedEvent.Handler, ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler, 
        DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileRenameEvent.Handler, 
        FileDeleteEvent.Handler, EmailFileSentEvent.Handler, EmailFileRetrievedEvent.Handler, ServerEventListener,
        TransferEventListener, SecurityEventListener, IpEventListener, ActivityEventListener,
        MessageSink, AccountChangeListener, AccountEventHandler, FileEventHandler, GroupEventHandler, 
        ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, AccountSecurityListener, 
        ResourceEventListener, DomainEventListener2, DirectoryMonitorListener, MonitorEventListener {

    /**
     * Assigned in the static initializer, which completes before any instance exists, so the
     * resources field initializer below always sees it set.
     */
    protected static final String bundleName;
    /**
     * Fixed at construction. When false, the CommandReceived and ReplySent handlers return before
     * building a record; no other handler reads it.
     */
    protected final boolean verbose;
    /**
     * Instance-level lookup built from the static bundle name. Handlers pass a key from strings,
     * and for some messages they also pass event values as extra arguments.
     */
    protected final Resources resources = new Resources(bundleName);
    /**
     * Static counter shared by every instance. bindEvents raises it by one only when
     * AbstractEvent.counter is nonzero, and unbindEvents reads it on entry.
     */
    public static int bindCount;
    /**
     * Lookup keys at indices 0 to 55, filled once by the static initializer. Handlers pick their
     * label and detail keys by fixed index, so those indices must stay aligned with the order of
     * assignments in the initializer.
     */
    private static final String[] strings;

    /**
     * The domain goes to the base service. The resources field initializer runs after super
     * returns and before verbose is assigned.
     */
    public AbstractAuditEventLogger(Domain domain, boolean verbose) {
        super(domain);

        this.verbose = verbose;
    }

    /**
     * Publishes metadata the wrapped event already carries, without building a new record. If
     * publish throws, setHandled is never reached and the event stays unhandled.
     */
    public void relayEvent(WrappedEvent event) {
        publish(event.getMetadata());

        event.setHandled();
    }

    /**
     * Domain records carry no endpoint fields. The label comes from a resource lookup, but the
     * comment is plain concatenation of strings[2] with the domain name, with no lookup.
     */
    public void handle(DomainStartedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[27]));
        metadata.setComment(strings[2] + event.getDomainName());
        publish(metadata);
    }

    /**
     * Same layout as the started record; only the label key differs.
     */
    public void handle(DomainStoppedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[1]));
        metadata.setComment(strings[2] + event.getDomainName());
        publish(metadata);
    }

    /**
     * The server IP goes in the name field and the port in the type field, the same placement
     * createTransportRecord uses, so service and session records line up. The success flag picks
     * the label key: strings[26] if the service started, strings[25] if not.
     */
    public void handle(ServiceStartEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setName(event.getServerIP());
        metadata.setType(event.getServerPort());

        String action = (event.isSuccess()) ? strings[26] : strings[25];
        metadata.setLabel(resources.getString(action));
        metadata.setComment(event.getService());
        publish(metadata);
    }

    /**
     * Stop events have no success flag, so there is a single label key; the service name goes in
     * the comment as on start.
     */
    public void handle(ServiceStopEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setName(event.getServerIP());
        metadata.setType(event.getServerPort());
        metadata.setLabel(resources.getString(strings[46]));
        metadata.setComment(event.getService());
        publish(metadata);
    }

    /**
     * Only the endpoint fields and a label are filled; no alias is set on a connect record.
     */
    public void handle(UserConnectEvent event) {
        FileMetadata metadata = createTransportRecord(event);
        metadata.setLabel(resources.getString(strings[52]));
        publish(metadata);
    }

    /**
     * The disconnect reason is passed as an argument to the label lookup, so it ends up inside the
     * label rather than in the comment.
     */
    public void handle(UserDisconnectEvent event) {
        FileMetadata metadata = createTransportRecord(event);
        metadata.setLabel(resources.getString(strings[51], event.getReason()));
        publish(metadata);
    }

    /**
     * The alias is set before the outcome is checked, so failed attempts also record the username
     * the event carries. The event message is passed to the label lookup in both branches.
     */
    public void handle(UserLoginEvent event) {
        FileMetadata metadata = createTransportRecord(event);
        metadata.setAlias(event.getUsername());

        String action = (event.isSuccess())
                ? strings[13]
                : strings[12];

        metadata.setLabel(resources.getString(action, event.getMessage()));
        publish(metadata);
    }

    public void handle(UserLogoutEvent event) {
        FileMetadata metadata = createTransportRecord(event);
        metadata.setAlias(event.getUsername());
        metadata.setLabel(resources.getString(strings[55]));
        publish(metadata);
    }

    /**
     * Verbose only. The command goes in the owner field and its parameters in the group field; no
     * label is set.
     */
    public void handle(CommandReceivedEvent event) {
        if (!verbose)
            return;

        FileMetadata metadata = createTransportRecord(event);
        metadata.setAlias(event.getUsername());
        metadata.setOwner(event.getCommand());
        metadata.setGroup(event.getParameters());
        publish(metadata);
    }

    /**
     * Verbose only. The raw reply text is used as the label with no resource lookup, and the reply
     * parameters go in the comment.
     */
    public void handle(ReplySentEvent event) {
        if (!verbose)
            return;

        FileMetadata metadata = createTransportRecord(event);
        metadata.setAlias(event.getUsername());
        metadata.setLabel(event.getReply());
        metadata.setComment(event.getParameters());
        publish(metadata);
    }

    /**
     * createFileSystemRecord has already set the alias from the username. The success flag picks
     * key 44 or 45, and the directory name goes in the comment.
     */
    public void handle(DirectoryCreateEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);

        String action = (event.isSuccess())
                ? strings[44]
                : strings[45];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(event.getName());
        publish(metadata);
    }

    /**
     * Same pattern as directory creation: key 32 on success, 33 on failure.
     */
    public void handle(DirectoryDeleteEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);

        String action = (event.isSuccess())
                ? strings[32]
                : strings[33];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(event.getName());
        publish(metadata);
    }

    /**
     * Built with createTransportRecord plus an explicit alias, which gives the same layout as
     * file-system records. The old and new paths are both passed to the detail key strings[6], and
     * the result goes in the comment.
     */
    public void handle(DirectoryChangeEvent event) {
        FileMetadata metadata = createTransportRecord(event);
        metadata.setAlias(event.getUsername());

        String action = (event.isSuccess())
                ? strings[5]
                : strings[7];
        String details = strings[6];
        metadata.setLabel(resources.getString(action));
        metadata.setComment(resources.getString(details, event.getPath(), event.getNewPath()));
        publish(metadata);
    }

    /**
     * The byte count is stored in the start field, while download and email handlers use the end
     * field. For example, a 1024-byte upload sets start to 1024 and leaves end untouched.
     */
    public void handle(FileUploadEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);

        String action = (event.isSuccess())
                ? strings[40]
                : strings[39];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(event.getName());
        metadata.setStart(event.getBytes());
        publish(metadata);
    }

    /**
     * Download byte counts go in the end field, the opposite of uploads; the success flag picks
     * key 14 or 15.
     */
    public void handle(FileDownloadEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);

        String action = (event.isSuccess())
                ? strings[14]
                : strings[15];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(event.getName());
        metadata.setEnd(event.getBytes());
        publish(metadata);
    }

    /**
     * The rename detail is a lookup of strings[50] with the old name and the new name as
     * arguments, placed in the comment.
     */
    public void handle(FileRenameEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);

        String action = (event.isSuccess())
                ? strings[49]
                : strings[48];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(resources.getString(strings[50], event.getName(), event.getNewName()));
        publish(metadata);
    }

    /**
     * Key 23 on success and 22 on failure; the file name goes in the comment.
     */
    public void handle(FileDeleteEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);

        String action = (event.isSuccess())
                ? strings[23]
                : strings[22];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(event.getName());
        publish(metadata);
    }

    /**
     * There is no success branch. The recipient is formatted through strings[38] into the group
     * field, and the byte count goes in the end field like a download.
     */
    public void handle(EmailFileSentEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);
        metadata.setGroup(resources.getString(strings[38], event.getRecipient()));
        metadata.setLabel(resources.getString(strings[37]));
        metadata.setComment(event.getName());
        metadata.setEnd(event.getBytes());
        publish(metadata);
    }

    /**
     * The alias is overwritten with the recipient, replacing the username createFileSystemRecord
     * set. The username is then moved into the group field through a lookup.
     */
    public void handle(EmailFileRetrievedEvent event) {
        FileMetadata metadata = createFileSystemRecord(event);
        metadata.setAlias(event.getRecipient());
        metadata.setGroup(resources.getString(strings[30], event.getUsername()));
        metadata.setLabel(resources.getString(strings[30]));
        metadata.setComment(event.getName());
        metadata.setEnd(event.getBytes());
        publish(metadata);
    }

    /**
     * External transfers carry no client endpoint, so only the server fields are set. The
     * attachment flag, not a success flag, picks the label. File.getAbsolutePath resolves a
     * relative local path against the process working directory, and the byte count goes in the
     * start field as for internal uploads.
     */
    public void handle(ExternalFileUploadEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setName(event.getServerIP());
        metadata.setType(event.getServerPort());

        String action = (event.isAttachment())
                ? strings[3]
                : strings[4];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(new File(event.getLocalPath()).getAbsolutePath());
        metadata.setStart(event.getBytes());
        publish(metadata);
    }

    /**
     * Mirrors the external upload record, but the byte count goes in the end field.
     */
    public void handle(ExternalFileDownloadEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setName(event.getServerIP());
        metadata.setType(event.getServerPort());

        String action = (event.isAttachment())
                ? strings[43]
                : strings[42];

        metadata.setLabel(resources.getString(action));
        metadata.setComment(new File(event.getLocalPath()).getAbsolutePath());
        metadata.setEnd(event.getBytes());
        publish(metadata);
    }

    /**
     * The success flag picks key 34 or 36. The trigger name, the action class and the message are
     * all passed to strings[35] to build the comment.
     */
    public void handleActionExecuted(ActionExecutedEvent event) {
        FileMetadata metadata = new FileMetadata();

        String label = (event.isSuccess())
                ? strings[34]
                : strings[36];
        metadata.setLabel(resources.getString(label));
        metadata.setComment(resources.getString(strings[35], event.getTriggerName(), event.getActionClass(), event.getMessage()));
        publish(metadata);
    }

    /**
     * Reads the account twice from the event, so getAccount must return a non-null account. The
     * username and login are formatted through strings[9].
     */
    public void handle(AccountUpdatedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[8]));
        metadata.setComment(resources.getString(strings[9], event.getAccount().getUsername(), event.getAccount().getLogin()));
        publish(metadata);
    }

    /**
     * Same layout as the account update, using keys 17 and 16.
     */
    public void handle(AccountDeletedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[17]));
        metadata.setComment(resources.getString(strings[16], event.getAccount().getUsername(), event.getAccount().getLogin()));
        publish(metadata);
    }

    /**
     * This event carries only a username, which goes into the comment unformatted.
     */
    public void handle(AccountDisabledEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[10]));
        metadata.setComment(event.getUsername());
        publish(metadata);
    }

    /**
     * Only the group's first resource is described, so the group must have at least one; with an
     * empty array, entries[0] throws before anything is published.
     */
    public void handle(GroupUpdatedEvent event) {
        FileMetadata metadata = new FileMetadata();
        Group group = event.getGroup();
        VirtualFileDescriptor[] entries = group.getResources();
        metadata.setLabel(resources.getString(strings[29]));
        String groupName = group.getName();
        // An empty virtual path is shown as the separator, so a resource mounted at the root still
        // prints a visible path.
        String path = entries[0].getPath().equals(VfsPaths.getEmptyPath())
            ? VfsPaths.getSeparator()
            : entries[0].getPath();
        // Only local descriptors have a real path; any other kind gets an empty root argument.
        String root = (entries[0] instanceof VirtualLocalFileDescriptor)
            ? ((VirtualLocalFileDescriptor) entries[0]).getRealPath()
            : "";

        metadata.setComment(resources.getString(strings[28],
                groupName,
                path,
                root));
        publish(metadata);
    }

    /**
     * Same logic as the group update, with keys 21 and 20, and the same requirement that the group
     * has at least one resource.
     */
    public void handle(GroupDeletedEvent event) {
        FileMetadata metadata = new FileMetadata();
        Group group = event.getGroup();
        VirtualFileDescriptor[] entries = group.getResources();
        metadata.setLabel(resources.getString(strings[21]));
        String groupName = group.getName();
        String path = entries[0].getPath().equals(VfsPaths.getEmptyPath())
                ? VfsPaths.getSeparator()
                : entries[0].getPath();
        String root = (entries[0] instanceof VirtualLocalFileDescriptor)
                ? ((VirtualLocalFileDescriptor) entries[0]).getRealPath()
                : "";

        metadata.setComment(resources.getString(strings[20],
                groupName,
                path,
                root));
        publish(metadata);
    }

    /**
     * The port is converted with Integer.toString so that all three lookup arguments are strings;
     * port 2121, for example, is passed as "2121".
     */
    public void handle(ReverseProxyUpdatedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[53]));
        metadata.setComment(resources.getString(strings[54], 
                event.getReverseProxyName(), 
                event.getHost(), 
                Integer.toString(event.getPort())));
        publish(metadata);
    }

    /**
     * Same layout as the proxy update, with keys 19 and 18.
     */
    public void handle(ReverseProxyDeletedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[19]));
        metadata.setComment(resources.getString(strings[18], 
                event.getReverseProxyName(), 
                event.getHost(), 
                Integer.toString(event.getPort())));
        publish(metadata);
    }

    /**
     * The record has a label only; the event's content is not copied into it.
     */
    public void handle(IPAccessRulesUpdatedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[0]));
        publish(metadata);
    }

    /**
     * The blocked address goes into the comment as it is.
     */
    public void handle(IPBlockedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[24]));
        metadata.setComment(event.getIP());
        publish(metadata);
    }

    /**
     * The manager's host goes in the path field, which transport records use for the client IP; no
     * server fields are set.
     */
    public void handleManagerConnected(ManagerConnectedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setPath(event.getHost());
        metadata.setLabel(resources.getString(strings[11]));
        publish(metadata);
    }

    /**
     * Mirrors the connected record with a different label key.
     */
    public void handleManagerDisconnected(ManagerDisconnectedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setPath(event.getHost());
        metadata.setLabel(resources.getString(strings[41]));
        publish(metadata);
    }

    /**
     * Only the monitor name is recorded, in the comment.
     */
    public void handle(DirectoryMonitorUpdatedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[31]));
        metadata.setComment(event.getMonitorName());
        publish(metadata);
    }

    /**
     * Same layout as the monitor update, with key 47.
     */
    public void handle(DirectoryMonitorDeletedEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setLabel(resources.getString(strings[47]));
        metadata.setComment(event.getMonitorName());
        publish(metadata);
    }

    /**
     * Called once by each handler with a FileMetadata that this class does not touch afterwards.
     * Any exception it throws propagates out of the handler that called it.
     */
    protected abstract void publish(FileMetadata metadata);

    @Override
    protected synchronized void bindEvents() {
        int count = bindCount;
        super.bindEvents();
        eventBus.bind(WrappedEvent.class, this);
        eventBus.bind(DomainStartedEvent.class, this);
        eventBus.bind(DomainStoppedEvent.class, this);
        eventBus.bind(ServiceStartEvent.class, this);
        eventBus.bind(ServiceStopEvent.class, this);
        eventBus.bind(UserConnectEvent.class, this);
        eventBus.bind(UserDisconnectEvent.class, this);
        eventBus.bind(UserLoginEvent.class, this);
        eventBus.bind(UserLogoutEvent.class, this);
        eventBus.bind(CommandReceivedEvent.class, this);
        eventBus.bind(ReplySentEvent.class, this);
        eventBus.bind(DirectoryCreateEvent.class, this);
        eventBus.bind(DirectoryDeleteEvent.class, this);
        eventBus.bind(DirectoryChangeEvent.class, this);
        eventBus.bind(FileUploadEvent.class, this);
        eventBus.bind(FileDownloadEvent.class, this);
        eventBus.bind(FileRenameEvent.class, this);
        eventBus.bind(FileDeleteEvent.class, this);
        eventBus.bind(EmailFileRetrievedEvent.class, this);
        eventBus.bind(EmailFileSentEvent.class, this);
        eventBus.bind(ExternalFileUploadEvent.class, this);
        eventBus.bind(ExternalFileDownloadEvent.class, this);
        eventBus.bind(ActionExecutedEvent.class, this);
        eventBus.bind(AccountUpdatedEvent.class, this);
        eventBus.bind(AccountDeletedEvent.class, this);
        eventBus.bind(AccountDisabledEvent.class, this);
        eventBus.bind(GroupUpdatedEvent.class, this);
        eventBus.bind(GroupDeletedEvent.class, this);
        eventBus.bind(FtpReverseProxyUpdatedEvent.class, this);
        eventBus.bind(SftpReverseProxyUpdatedEvent.class, this);
        eventBus.bind(WebDavReverseProxyUpdatedEvent.class, this);
        eventBus.bind(FtpReverseProxyDeletedEvent.class, this);
        eventBus.bind(SftpReverseProxyDeletedEvent.class, this);
        eventBus.bind(WebDavReverseProxyDeletedEvent.class, this);
        eventBus.bind(IPAccessRulesUpdatedEvent.class, this);
        eventBus.bind(IPBlockedEvent.class, this);
        eventBus.bind(DirectoryMonitorUpdatedEvent.class, this);
        eventBus.bind(DirectoryMonitorDeletedEvent.class, this);
        eventBus.bind(ManagerDisconnectedEvent.class, this);
        eventBus.bind(ManagerConnectedEvent.class, this);
        // Uses the value of bindCount read on entry, and writes the incremented value back only
        // when AbstractEvent.counter is nonzero.
        if (AbstractEvent.counter != 0) {
            count++;
            bindCount = count;
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        int count = bindCount;
        eventBus.unbind(WrappedEvent.class, this);
        eventBus.unbind(DomainStartedEvent.class, this);
        eventBus.unbind(DomainStoppedEvent.class, this);
        eventBus.unbind(ServiceStartEvent.class, this);
        eventBus.unbind(ServiceStopEvent.class, this);
        eventBus.unbind(UserConnectEvent.class, this);
        eventBus.unbind(UserDisconnectEvent.class, this);
        eventBus.unbind(UserLoginEvent.class, this);
        eventBus.unbind(UserLogoutEvent.class, this);
        eventBus.unbind(CommandReceivedEvent.class, this);
        eventBus.unbind(ReplySentEvent.class, this);
        eventBus.unbind(DirectoryCreateEvent.class, this);
        eventBus.unbind(DirectoryDeleteEvent.class, this);
        eventBus.unbind(DirectoryChangeEvent.class, this);
        eventBus.unbind(FileUploadEvent.class, this);
        eventBus.unbind(FileDownloadEvent.class, this);
        eventBus.unbind(EmailFileRetrievedEvent.class, this);
        eventBus.unbind(EmailFileSentEvent.class, this);
        eventBus.unbind(FileRenameEvent.class, this);
        eventBus.unbind(FileDeleteEvent.class, this);
        eventBus.unbind(ExternalFileUploadEvent.class, this);
        eventBus.unbind(ExternalFileDownloadEvent.class, this);
        eventBus.unbind(ActionExecutedEvent.class, this);
        eventBus.unbind(AccountUpdatedEvent.class, this);
        eventBus.unbind(AccountDeletedEvent.class, this);
        eventBus.unbind(AccountDisabledEvent.class, this);
        eventBus.unbind(GroupUpdatedEvent.class, this);
        eventBus.unbind(GroupDeletedEvent.class, this);
        eventBus.unbind(FtpReverseProxyUpdatedEvent.class, this);
        eventBus.unbind(SftpReverseProxyUpdatedEvent.class, this);
        eventBus.unbind(WebDavReverseProxyUpdatedEvent.class, this);
        eventBus.unbind(FtpReverseProxyDeletedEvent.class, this);
        eventBus.unbind(SftpReverseProxyDeletedEvent.class, this);
        eventBus.unbind(WebDavReverseProxyDeletedEvent.class, this);
        eventBus.unbind(IPAccessRulesUpdatedEvent.class, this);
        eventBus.unbind(IPBlockedEvent.class, this);
        eventBus.unbind(DirectoryMonitorUpdatedEvent.class, this);
        eventBus.unbind(DirectoryMonitorDeletedEvent.class, this);
        eventBus.unbind(ManagerDisconnectedEvent.class, this);
        eventBus.unbind(ManagerConnectedEvent.class, this);
        super.unbindEvents();
        // Depends on the value of bindCount read on entry. If it was nonzero, the shared
        // AbstractEvent.counter is raised by one.
        if (count != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    /**
     * The shared layout for session records: server IP in name, server port in type, client IP in
     * path and client port in state. Handlers add the label and any alias afterwards.
     */
    private FileMetadata createTransportRecord(AbstractTransportEvent event) {
        FileMetadata metadata = new FileMetadata();
        metadata.setName(event.getServerIP());
        metadata.setType(event.getServerPort());
        metadata.setPath(event.getClientIP());
        metadata.setState(event.getClientPort());
        return metadata;
    }

    /**
     * Adds the username as alias on top of the transport layout. Handlers that need a different
     * alias, such as email retrieval, overwrite it after this returns.
     */
    private FileMetadata createFileSystemRecord(AbstractFileSystemEvent event) {
        FileMetadata metadata = createTransportRecord(event);
        metadata.setAlias(event.getUsername());
        return metadata;
    }

    // First stage of the string table decoding: single-character values get an extra mask.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is masked here and again at index 0 in decode, so it goes through
        // two XORs.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    // Second stage: XOR each character with a five-step rotating key.
    private static String decode(char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            // The key depends only on the position modulo five, so positions 0, 5 and 10 share a
            // key, and so on.
            switch (idx % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ key);
        }
        // Interning means equal decoded values share one pooled String instance.
        return new String(chars).intern();
    }

    static {
        // Fills a local 56-slot array and assigns it to strings only after every slot is set.
        // bundleName is decoded first. All of this runs once, when the class is initialized.
        String[] values = new String[56];
        bundleName = decode(prepare(""));
        values[0] = decode(prepare(""));
        values[1] = decode(prepare(""));
        values[2] = decode(prepare(""));
        values[3] = decode(prepare(""));
        values[4] = decode(prepare(""));
        values[5] = decode(prepare(""));
        values[6] = decode(prepare(""));
        values[7] = decode(prepare(""));
        values[8] = decode(prepare(""));
        values[9] = decode(prepare(""));
        values[10] = decode(prepare(""));
        values[11] = decode(prepare(""));
        values[12] = decode(prepare(""));
        values[13] = decode(prepare(""));
        values[14] = decode(prepare(""));
        values[15] = decode(prepare(""));
        values[16] = decode(prepare(""));
        values[17] = decode(prepare(""));
        values[18] = decode(prepare(""));
        values[19] = decode(prepare(""));
        values[20] = decode(prepare(""));
        values[21] = decode(prepare(""));
        values[22] = decode(prepare(""));
        values[23] = decode(prepare(""));
        values[24] = decode(prepare(""));
        values[25] = decode(prepare(""));
        values[26] = decode(prepare(""));
        values[27] = decode(prepare(""));
        values[28] = decode(prepare(""));
        values[29] = decode(prepare(""));
        values[30] = decode(prepare(""));
        values[31] = decode(prepare(""));
        values[32] = decode(prepare(""));
        values[33] = decode(prepare(""));
        values[34] = decode(prepare(""));
        values[35] = decode(prepare(""));
        values[36] = decode(prepare(""));
        values[37] = decode(prepare(""));
        values[38] = decode(prepare(""));
        values[39] = decode(prepare(""));
        values[40] = decode(prepare(""));
        values[41] = decode(prepare(""));
        values[42] = decode(prepare(""));
        values[43] = decode(prepare(""));
        values[44] = decode(prepare(""));
        values[45] = decode(prepare(""));
        values[46] = decode(prepare(""));
        values[47] = decode(prepare(""));
        values[48] = decode(prepare(""));
        values[49] = decode(prepare(""));
        values[50] = decode(prepare(""));
        values[51] = decode(prepare(""));
        values[52] = decode(prepare(""));
        values[53] = decode(prepare(""));
        values[54] = decode(prepare(""));
        values[55] = decode(prepare(""));
        strings = values;
    }
}
