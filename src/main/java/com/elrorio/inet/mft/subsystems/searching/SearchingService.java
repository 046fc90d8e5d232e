/*
 * Keeps a search index of virtual-file-system content in step with account, group, file and domain
 * changes, and answers search, configuration and full-reindex requests. The domain event handlers
 * do no indexing themselves: each change becomes a Runnable (FileIndexer, FileIndexDeleter,
 * IndexDeleter, or an anonymous wrapper around AccountIndexer or GroupIndexer) submitted to one
 * single-thread executor, so queued changes reach the SearchingEngine one at a time in submission
 * order. A full reindex flows from Indexer through DomainIndexer into GroupIndexer and
 * AccountIndexer, started either by an IndexingRequest or by the timer-driven IndexingTask. The
 * configuration is restored from a DataFile at start and can be replaced at runtime; it decides
 * which events trigger indexing and how often the periodic reindex runs. actualStart must run
 * before any handler, because it creates the executor and loads the configuration that the
 * handlers read.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.ConfigurationQuery;
import com.elrorio.inet.mft.ConfigurationRequestHandler;
import com.elrorio.inet.mft.ConfigurationUpdateRequest;
import com.elrorio.inet.mft.EventRequestHandler;
import com.elrorio.inet.mft.IndexingRequest;
import com.elrorio.inet.mft.SearchRequest;
import com.elrorio.inet.mft.ServiceLifecycle;
import com.elrorio.inet.mft.ServiceStatusHandler;
import com.elrorio.inet.mft.datastore.AccountChangeListener;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.FileEventHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupEventHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.DomainEventService;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.Collection;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.GroupLister;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.inet.mft.common.DomainLister;
import java.util.Timer;

/**
 * Acts as a DomainEventService listener so it can bind its event handlers to each domain as that
 * domain appears or goes away. It also handles the four request types that attach registers on the
 * service's own context.
 */
public class SearchingService extends AbstractService<EventContext> implements DomainEventService.Listener, ConfigurationRequestHandler, EventRequestHandler, AccountChangeListener,
            AccountEventHandler, FileEventHandler, GroupEventHandler, FileUploadEvent.Handler, FileDeleteEvent.Handler, FileRenameEvent.Handler,
            DirectoryDeleteEvent.Handler, ServiceStatusHandler, ServiceLifecycle {

    /**
     * Persistent store for the configuration. It is read once per start and written before an
     * update takes effect.
     */
    private final DataFile<SearchingServiceConfiguration> configurationFile;
    /**
     * Fallback returned by restoreConfiguration when the file cannot be read or its read throws.
     * restoreConfiguration never writes it back to the file.
     */
    private final SearchingServiceConfiguration defaultConfiguration;
    /**
     * Shared by every queued task. Index writes happen only inside Runnables on the executor
     * thread, while search calls run on the request thread.
     */
    private final SearchingEngine engine;

    private final Logger logger;

    /**
     * Created anew in each actualStart and shut down in actualStop. It has a single worker thread,
     * so tasks never overlap, and a delete queued before an add for the same file runs first.
     */
    private ExecutorService taskExecutor;
    /**
     * Null until actualStart assigns it. Event handlers read its flags on every event, and a
     * ConfigurationUpdateRequest whose write succeeds replaces the whole object.
     */
    private SearchingServiceConfiguration configuration;
    /**
     * Started in actualStart with this service as its listener, and stopped as the first step of
     * actualStop.
     */
    private DomainEventService domainEventService;
    /**
     * Null whenever no periodic indexing is scheduled. startIndexingTask cancels the previous task
     * before assigning a new one, so the service keeps at most one live timer.
     */
    private TimerTask indexingTask;

    public static int counter;

    /**
     * Assert.notNull rejects null for any of the three collaborators. The configuration field is
     * still null here and stays null until actualStart restores it.
     */
    public SearchingService(DataFile<SearchingServiceConfiguration> configurationFile, SearchingServiceConfiguration defaultConfiguration, SearchingEngine engine) {
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(engine);
        this.engine = engine;
        logger = Logger.getLogger(stringTable[8]);
        // The CONFIG line written here includes toString, which shows the configuration as null
        // because nothing has been restored yet.
        logInstanceCreated();
    }

    /**
     * Called when a domain becomes available. From then on, that domain's account, group, file and
     * directory events reach the handle methods below.
     */
    public void onDomainAvailable(DomainEventService service, EventContext context) {
        attachDomainEvents(context);
    }

    /**
     * Reverses attachDomainEvents on the domain's context, so that domain's events stop queuing
     * indexing work.
     */
    public void onDomainUnavailable(DomainEventService service, EventContext context) {
        detachDomainEvents(context);
    }

    /**
     * Queues removal of the whole domain's index under a DomainKey built from the domain name, and
     * returns before the deletion runs. If submission fails, for example with
     * RejectedExecutionException from an executor already shut down, the error is logged and
     * swallowed.
     */
    public void onDomainDestroyed(DomainEventService service, EventContext context) {
        logDeletingDomainIndex(context.getName());
        try {
            SearchingService.this.taskExecutor.submit(new SearchingService.IndexDeleter(engine, new DomainKey(context.getName())));
        } catch (Exception e) {
            logErrorDeletingDomainIndex(e, context.getName());
        }
    }

    /**
     * Answers with the configuration field itself, which is null if the service has not been
     * started.
     */
    public boolean handle(ConfigurationQuery query, EventContext context) throws Request.RequestException {
        query.setConfiguration(configuration);
        return true;
    }

    /**
     * Writes the new configuration to the file first and switches over only after the write
     * succeeds, so file and memory agree. When storeConfiguration throws, the old configuration is
     * written back through safeStoreConfiguration, the field keeps its old value, and the caller
     * gets a RequestException that wraps the cause.
     */
    public boolean handle(ConfigurationUpdateRequest request, EventContext context) throws Request.RequestException {
        SearchingServiceConfiguration newConfiguration = request.getConfiguration();
        logSettingNewConfiguration(newConfiguration);
        try {
            storeConfiguration(newConfiguration);
            configuration = newConfiguration;
            // Reschedules periodic indexing with the new period. The old timer is cancelled even
            // when the new period is null.
            startIndexingTask();
            return true;
        } catch (Exception e) {
            logErrorStoringServiceConfiguration(e);
            safeStoreConfiguration(configuration);
            throw new Request.RequestException(request, stringTable[25], e);
        }
    }

    /**
     * Does nothing unless the configuration enables account reindexing on update. Otherwise it
     * builds an AccountIndexer for the event's domain and queues a task that indexes the account's
     * whole file system under its account key.
     */
    public void handle(AccountUpdatedEvent event) {
        if (!configuration.isUpdateAccountIndexUponUpdating()) {
            return;
        }
        logCreatingAccountIndex(event.getDomainName(), event.getAccount().getLogin());
        try {
            // The indexer and the account are captured in effectively final locals so the
            // anonymous Runnable can use them after this handler returns.
            SearchingService.AccountIndexer indexer = new SearchingService.AccountIndexer(event.getDomainName(), engine, new CommonFileSystemFactory(event.getContext()));
            Account account = event.getAccount();
            taskExecutor.submit(new Runnable() {
                public void run() {
                    indexer.evaluate(account);
                }
            });
        } catch (Throwable e) {
            // Throwable is caught, so event dispatch never sees a failure from building the
            // indexer or queuing it; the failure is only logged.
            logErrorCreatingAccountIndex(e, event.getDomainName(), event.getAccount().getLogin());
        }
    }

    /**
     * Deletions are not gated by the configuration, unlike updates. The account's index is always
     * queued for removal, keyed by domain name and login.
     */
    public void handle(AccountDeletedEvent event) {
        logDeletingAccountIndex(event.getDomainName(), event.getAccount().getLogin());
        try {
            taskExecutor.submit(new SearchingService.IndexDeleter(engine, new AccountKey(event.getDomainName(), event.getAccount().getLogin())));
        } catch (Throwable e) {
            logErrorDeletingAccountIndex(e, event.getDomainName(), event.getAccount().getLogin());
        }
    }

    /**
     * Follows the account-update path with a GroupIndexer instead. The empty username reaches
     * SearchingServiceTools.createGroupVFS when the task runs.
     */
    public void handle(GroupUpdatedEvent event) {
        if (!configuration.isUpdateGroupIndexUponUpdating()) {
            return;
        }
        logCreatingGroupIndex(event.getDomainName(), event.getGroup().getName());
        try {
            SearchingService.GroupIndexer indexer = new SearchingService.GroupIndexer(event.getDomainName(), "", engine, new CommonFileSystemFactory(event.getContext()));
            Group group = event.getGroup();
            taskExecutor.submit(new Runnable() {
                public void run() {
                    indexer.evaluate(group);
                }
            });
        } catch (Throwable e) {
            logErrorCreatingGroupIndex(e, event.getDomainName(), event.getGroup().getName());
        }
    }

    /**
     * Always queues removal of the group's index under a GroupKey made of domain and group name,
     * whatever the configuration says.
     */
    public void handle(GroupDeletedEvent event) {
        logDeletingGroupIndex(event.getDomainName(), event.getGroup().getName());
        try {
            taskExecutor.submit(new SearchingService.IndexDeleter(engine, new GroupKey(event.getDomainName(), event.getGroup().getName())));
        } catch (Throwable e) {
            logErrorDeletingGroupIndex(e, event.getDomainName(), event.getGroup().getName());
        }
    }

    /**
     * Indexes an uploaded file only when the configuration enables it and the file still exists
     * when the event is handled. A file that is gone by then is skipped without a log entry.
     */
    public void handle(FileUploadEvent event) {
        if (!configuration.isUpdateFileIndexUponUpload()) {
            return;
        }
        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        Account account = event.getAccount();
        if (!file.exists()) {
            return;
        }
        logCreatingFileIndex(event.getContext().getName(), event.getUsername(), file);
        try {
            // FileIndexer chooses between the account index and the group index later, on the
            // executor thread, so this handler does no file-system lookups.
            taskExecutor.submit(new SearchingService.FileIndexer(engine, context, account, file, new CommonFileSystemFactory(context, false)));
        } catch (Throwable e) {
            logErrorCreatingFileIndex(e, event.getContext().getName(), event.getUsername(), file);
        }
    }

    /**
     * Deletion is not gated by the configuration. deleteFileIndex applies the file-existence and
     * null-account checks and queues the actual removals.
     */
    public void handle(FileDeleteEvent event) {
        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        Account account = event.getAccount();
        try {
            deleteFileIndex(file, account, context);
        } catch (Throwable e) {
            logErrorDeletingFileIndex(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Treats a rename as a delete followed by an add. With a null account nothing is queued, not
     * even removal of the old entries, and the rename is not logged.
     */
    public void handle(FileRenameEvent event) {
        if (!configuration.isUpdateFileIndexUponRename()) {
            return;
        }
        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        VirtualFile newFile = event.getNewFile();
        Account account = event.getAccount();
        if (account == null) {
            return;
        }
        logRenamingFileIndex(context.getName(), account.getLogin(), file);
        try {
            // Old entries are dropped only while the old file still exists. Because the executor
            // runs tasks in order, these deletions complete before the FileIndexer queued below.
            if (file.exists()) {
                deleteFileIndex(file, account, context);
            }
            // When the new file is missing, the rename ends after the deletions and nothing is
            // re-added.
            if (!newFile.exists()) {
                return;
            }
            taskExecutor.submit(new SearchingService.FileIndexer(engine, context, account, newFile, new CommonFileSystemFactory(context, false)));
        } catch (Throwable e) {
            logErrorRenamingFileIndex(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Takes the same path as a single-file deletion: deleteFileIndex queues FileIndexDeleter tasks
     * for the directory's VirtualFile. What that removes for a directory depends on
     * SearchingEngine.delete.
     */
    public void handle(DirectoryDeleteEvent event) {
        EventContext context = event.getContext();
        VirtualFile file = event.getFile();
        Account account = event.getAccount();
        try {
            deleteFileIndex(file, account, context);
        } catch (Throwable e) {
            logErrorDeletingFileIndex(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Queues one full pass over every domain. The Indexer receives this service's own context
     * field, not the request's context parameter. Only queuing can fail here; failures during the
     * pass are logged inside Indexer and never reach the requester.
     */
    public boolean handle(IndexingRequest request, EventContext context) throws Request.RequestException {
        logStartingIndexing();
        try {
            taskExecutor.submit(new SearchingService.Indexer(this.context, engine));
            return true;
        } catch (Throwable e) {
            logErrorStartingIndexing();
            throw new Request.RequestException(request, stringTable[14], e);
        }
    }

    /**
     * Runs the query synchronously on the request thread. Hits from the login's account index come
     * first. When the request names a group, that group's hits are appended to the same collection
     * returned by the first search.
     */
    public boolean handle(SearchRequest request, EventContext context) throws Request.RequestException {
        logSearchRequest(request);
        try {
            AccountKey accountKey = new AccountKey(request.getDomainName(), request.getLogin());
            Collection searchResult = engine.search(accountKey, request.getQuery());
            if (request.getGroupName() != null) {
                GroupKey groupKey = new GroupKey(request.getDomainName(), request.getGroupName());
                searchResult.addAll(engine.search(groupKey, request.getQuery()));
            }
            request.setResult(searchResult);
            return true;
        } catch (Throwable e) {
            // Any failure, whether from key construction, the engine or addAll, reaches the caller
            // wrapped in a RequestException without being logged here.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public String toString() {
        // Used by the CONFIG message of logInstanceCreated, and it prints all four state fields in
        // that message.
        return stringTable[31] + configurationFile + stringTable[30] + defaultConfiguration + stringTable[32] + configuration + stringTable[29] + engine + '}';
    }

    /**
     * The order matters. The configuration is loaded before anything reads it. The executor exists
     * before the DomainEventService starts, because events bound from then on submit tasks to it.
     * The executor also exists before startIndexingTask, whose IndexingTask keeps a reference to
     * it.
     */
    @Override
    protected void actualStart() throws Exception {
        configuration = restoreConfiguration();
        logServiceStarted();
        taskExecutor = Executors.newSingleThreadExecutor();
        domainEventService = (DomainEventService) new DomainEventService(context).start(this);
        attach();
        startIndexingTask();
    }

    /**
     * Stops event intake first, then removes the request handlers, then stops the timer, and shuts
     * the executor down last, so new work stops arriving before the executor closes.
     * ExecutorService.shutdown still runs tasks already queued but accepts no new ones.
     */
    @Override
    protected void actualStop() {
        domainEventService.stop();
        detach();
        stopIndexingTask();
        taskExecutor.shutdown();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        // Only logs; the executor, timer and registrations are released in actualStop.
        logServiceDisposed();
    }

    /**
     * Registers the four request types on the service's own context. detach must list the same
     * four types to undo this.
     */
    private void attach() {
        context.attach(this, ConfigurationQuery.class);
        context.attach(this, ConfigurationUpdateRequest.class);
        context.attach(this, IndexingRequest.class);
        context.attach(this, SearchRequest.class);
    }

    private void detach() {
        context.detach(this, ConfigurationQuery.class);
        context.detach(this, ConfigurationUpdateRequest.class);
        context.detach(this, IndexingRequest.class);
        context.detach(this, SearchRequest.class);
    }

    /**
     * Binds all eight domain event types on the given domain context, with this service as the
     * handler for each.
     */
    private void attachDomainEvents(EventContext context) {
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(AccountDeletedEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
    }

    /**
     * Called from onDomainUnavailable with the domain's context. It unbinds the same eight event
     * types that attachDomainEvents binds.
     */
    private void detachDomainEvents(EventContext context) {
        context.detach(this, SearchRequest.class);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
    }

    /**
     * Never throws. An unreadable file, or any Throwable from read, yields the default
     * configuration, so startup continues with defaults.
     */
    private SearchingServiceConfiguration restoreConfiguration() {
        if (!configurationFile.readAllowed()) {
            logConfigurationFileNotAvailable();
            return defaultConfiguration;
        }
        try {
            return configurationFile.read();
        } catch (Throwable e) {
            logErrorRestoringConfiguration(e);
            return defaultConfiguration;
        }
    }

    private void storeConfiguration(SearchingServiceConfiguration config) throws Exception {
        configurationFile.write(config);
    }

    /**
     * Best-effort write used only on the rollback path of a configuration update. Its own failure
     * is logged, so the update's original exception still reaches the caller.
     */
    private void safeStoreConfiguration(SearchingServiceConfiguration config) {
        try {
            storeConfiguration(config);
        } catch (Throwable e) {
            logErrorStoringOriginalConfiguration(e);
        }
    }

    /**
     * Cancels any existing timer first, so repeated calls never leave two timers. A null period
     * disables periodic indexing. The null check must come before the Long is unboxed into
     * IndexingTask's long parameter. For example, a period of 600000 ms makes the first reindex
     * fire ten minutes after this call and then repeat.
     */
    private void startIndexingTask() {
        stopIndexingTask();
        Long indexingPeriod = configuration.getIndexingPeriod();
        if (indexingPeriod == null) {
            return;
        }
        indexingTask = new SearchingService.IndexingTask(taskExecutor, context, engine, indexingPeriod);
    }

    /**
     * When no task is scheduled, this only clears the field. Otherwise the overridden cancel also
     * stops the task's own Timer thread.
     */
    private void stopIndexingTask() {
        if (indexingTask != null) {
            indexingTask.cancel();
        }
        indexingTask = null;
    }

    /**
     * Queues removal of the file's entries from the account index. When the account belongs to a
     * group, it also queues removal from the group's index, since FileIndexer may have added the
     * file to either one. For example, account bob in group sales of domain d gets two tasks, one
     * for AccountKey(d, bob) and one for GroupKey(d, sales). A missing file or a null account
     * queues nothing. Submission exceptions propagate to the calling handler, which logs them.
     */
    private void deleteFileIndex(VirtualFile file, Account account, EventContext context) throws Exception {
        if (!file.exists() || account == null) {
            return;
        }
        logDeletingFileIndex(context.getName(), account.getLogin(), file);
        taskExecutor.submit(new SearchingService.FileIndexDeleter(engine, new AccountKey(context.getName(), account.getLogin()), file));
        if (account.getGroupName() == null) {
            return;
        }
        taskExecutor.submit(new SearchingService.FileIndexDeleter(engine, new GroupKey(context.getName(), account.getGroupName()), file));
    }

    private void logInstanceCreated() {
        // Each log helper checks isLoggable before building its message, so String.format and
        // toString cost nothing when the level is off. Here the CONFIG detail is reached only when
        // INFO is loggable too.
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, stringTable[15]);
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        logger.log(Level.CONFIG, stringTable[16] + this);
    }

    /**
     * Runs after restoreConfiguration in actualStart, so the CONFIG detail shows the configuration
     * actually in use, default or restored.
     */
    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, stringTable[3]);
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        logger.log(Level.CONFIG, stringTable[2] + configuration);
    }

    /**
     * INFO only; it is written after the executor has been asked to shut down, while queued tasks
     * may still be running.
     */
    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, stringTable[35]);
    }

    private void logServiceDisposed() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, stringTable[34]);
    }

    /**
     * CONFIG level, because falling back to defaults when the file is unreadable is treated as a
     * normal setup path, not a warning.
     */
    private void logConfigurationFileNotAvailable() {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        logger.log(Level.CONFIG, stringTable[4]);
    }

    /**
     * The Throwable is attached to the record so the stack trace of the failed read is kept while
     * startup continues with defaults.
     */
    private void logErrorRestoringConfiguration(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, stringTable[22], e);
    }

    /**
     * Uses the same message entry that the RequestException in the update handler carries, so the
     * log and the reply match.
     */
    private void logErrorStoringServiceConfiguration(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, stringTable[25], e);
    }

    /**
     * Reached only when rewriting the previous configuration also fails. In that case the file may
     * differ from the configuration held in memory.
     */
    private void logErrorStoringOriginalConfiguration(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, stringTable[0], e);
    }

    /**
     * Takes only the domain name, because a domain deletion has no account or group to report.
     */
    private void logDeletingDomainIndex(String domainName) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, String.format(stringTable[18], domainName));
    }

    private void logErrorDeletingDomainIndex(Throwable e, String domainName) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[9], domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * FINE level; the full new configuration is concatenated through its toString.
     */
    private void logSettingNewConfiguration(SearchingServiceConfiguration newConfiguration) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, stringTable[20] + newConfiguration);
    }

    /**
     * The format arguments are the login and then the domain name. The account, group and file
     * helpers below all put the most specific name first.
     */
    private void logCreatingAccountIndex(String domainName, String login) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[33], login, domainName);
        logger.log(Level.FINE, message);
    }

    /**
     * Same argument order as the FINE message, with the Throwable attached for its stack trace.
     */
    private void logErrorCreatingAccountIndex(Throwable e, String domainName, String login) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[27], login, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logDeletingAccountIndex(String domainName, String login) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[19], login, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorDeletingAccountIndex(Throwable e, String domainName, String login) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[13], login, domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * Arguments are the group name and then the domain name, matching the account helpers.
     */
    private void logCreatingGroupIndex(String domainName, String groupName) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[11], groupName, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorCreatingGroupIndex(Throwable e, String domainName, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[7], groupName, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logDeletingGroupIndex(String domainName, String groupName) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[10], groupName, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorDeletingGroupIndex(Throwable e, String domainName, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[24], groupName, domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * Arguments are the file path, the username and then the domain name; the file path is taken
     * from VirtualFile.getPath at logging time.
     */
    private void logCreatingFileIndex(String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[5], file.getPath(), username, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorCreatingFileIndex(Throwable e, String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[12], file.getPath(), username, domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * Called from deleteFileIndex once per file, not once per key, so one message can stand for
     * two queued deletions.
     */
    private void logDeletingFileIndex(String domainName, String login, VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[6], file.getPath(), login, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorDeletingFileIndex(Throwable e, String domainName, String login, VirtualFile file) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[28], file.getPath(), login, domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * Logs the old path only. The new file's path is not part of the message.
     */
    private void logRenamingFileIndex(String domainName, String login, VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        String message = String.format(stringTable[1], file.getPath(), login, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorRenamingFileIndex(Throwable e, String domainName, String login, VirtualFile file) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        String message = String.format(stringTable[17], file.getPath(), login, domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * Logged before the Indexer is queued, so it marks the request, not the start of the pass on
     * the executor thread.
     */
    private void logStartingIndexing() {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, stringTable[26]);
    }

    /**
     * No Throwable is attached here, although the RequestException thrown next carries it.
     */
    private void logErrorStartingIndexing() {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, stringTable[23]);
    }

    /**
     * FINER, one level below the FINE used for indexing messages. The arguments are login, domain
     * name and query.
     */
    private void logSearchRequest(SearchRequest request) {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        String message = String.format(stringTable[21], request.getLogin(), request.getDomainName(), request.getQuery());
        logger.log(Level.FINER, message);
    }

    /**
     * Built once at class initialisation, before the constructor's getLogger call reads entry 8.
     * Every outer-class message and the logger name come from this table by index.
     */
    private static final String[] stringTable = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))};

    /**
     * Copies the string into a new char array. Only a one-character input is changed here, by one
     * extra XOR on that character, before decodeStrings runs its own pass; longer inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 26;
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeStrings(char[] chars) {
        int length = chars.length;
        // The index modulo five picks the key, so positions 0, 5 and 10 share one key and the
        // cycle restarts every five characters.
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 26;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so identical table entries share one String object.
        return new String(chars).intern();
    }

    /**
     * Reusable procedure that indexes one account's file system. DomainIndexer applies one
     * instance to every account of a domain, and the account-update handler applies a fresh one to
     * a single account.
     */
    public static class AccountIndexer extends UnaryProcedure<Account> {
       private final String domainName;
       private final SearchingEngine engine;
       private final FileSystemFactory fsFactory;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       /**
        * The domain name and file-system factory are fixed for each instance; only the account
        * changes between evaluate calls.
        */
       public AccountIndexer(String domainName, SearchingEngine engine, FileSystemFactory fsFactory) {
          Assert.notNull(domainName);
          this.domainName = domainName;
          Assert.notNull(engine);
          this.engine = engine;
          Assert.notNull(fsFactory);
          this.fsFactory = fsFactory;
          this.logger = Logger.getLogger(stringTable[2]);
       }

       @Override
       public void evaluate(Account account) {
          this.logStarted(account.getLogin());

          try {
             VirtualFileSystem accountFS = SearchingServiceTools.createAccountVFS(account.getResources(), this.domainName, account.getLogin(), this.fsFactory);
             Collection files = SearchingServiceTools.listFiles(accountFS);
             this.engine.index(new AccountKey(this.domainName, account.getLogin()), files);
             this.logCompleted(account.getLogin());
          } catch (Throwable e) {
             this.logError(e, account.getLogin());
          }

       }

       private void logStarted(String login) {
          if(this.logger.isLoggable(Level.FINE)) {
             // Arguments are login and then domain name; the same pair is used by the completion
             // and error messages below.
             String message = String.format(stringTable[3], new Object[]{login, this.domainName});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logCompleted(String login) {
          if(this.logger.isLoggable(Level.FINE)) {
             String message = String.format(stringTable[1], new Object[]{login, this.domainName});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logError(Throwable e, String login) {
          if(this.logger.isLoggable(Level.WARNING)) {
             String message = String.format(stringTable[0], new Object[]{login, this.domainName});
             this.logger.log(Level.WARNING, message, e);
          }

       }

       /**
        * Same two-step scheme as the outer class, with this class's own constants. The static
        * table is built when AccountIndexer is first initialised.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 106);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // Position i uses the key for i modulo five; an empty input leaves the loop without
          // running it.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 39;
                break;
             case 1:
                key = 24;
                break;
             case 2:
                key = 6;
                break;
             case 3:
                key = 95;
                break;
             default:
                key = 106;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Indexes every group and every account of one domain. Indexer applies one instance to each
     * listed domain, on the executor thread.
     */
    public static class DomainIndexer extends UnaryProcedure<EventContext> {
       private final SearchingEngine engine;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       public DomainIndexer(SearchingEngine engine) {
          Assert.notNull(engine);
          this.engine = engine;
          this.logger = Logger.getLogger(stringTable[2]);
       }

       @Override
       public void evaluate(EventContext context) {
          this.logStarted(context.getName());

          try {
             CommonFileSystemFactory fsFactory = new CommonFileSystemFactory(context, false);
             this.indexGroups(context, fsFactory);
             this.indexAccounts(context, fsFactory);
             this.logCompleted(context.getName());
          } catch (Throwable e) {
             this.logError(e, context.getName());
          }

       }

       /**
        * Catches its own failures, so a failing group listing still lets indexAccounts run.
        * Failures of single groups are already handled inside GroupIndexer.evaluate.
        */
       private void indexGroups(EventContext context, CommonFileSystemFactory fsFactory) {
          try {
             GroupLister groupLister = new GroupLister(context);
             // Arrays.asList wraps the lister's array as a fixed-size list without copying it.
             Collection groups = Arrays.asList(groupLister.execute().getGroups());
             // The empty username is passed on to createGroupVFS for every group, because this
             // pass indexes groups on their own and not for a particular user.
             Algorithms.forEach(groups, new SearchingService.GroupIndexer(context.getName(), "", this.engine, fsFactory));
          } catch (Throwable e) {
             this.logError(e, context.getName());
          }

       }

       /**
        * Same isolation as indexGroups: a failure to list accounts is logged under the domain name
        * and does not affect groups already indexed.
        */
       private void indexAccounts(EventContext context, CommonFileSystemFactory fsFactory) {
          try {
             AccountLister accountLister = new AccountLister(context);
             Collection accounts = Arrays.asList(accountLister.execute().getAccounts());
             Algorithms.forEach(accounts, new SearchingService.AccountIndexer(context.getName(), this.engine, fsFactory));
          } catch (Throwable e) {
             this.logError(e, context.getName());
          }

       }

       private void logStarted(String domainName) {
          if(this.logger.isLoggable(Level.FINE)) {
             this.logger.log(Level.FINE, String.format(stringTable[3], new Object[]{domainName}));
          }

       }

       private void logCompleted(String domainName) {
          if(this.logger.isLoggable(Level.FINE)) {
             this.logger.log(Level.FINE, String.format(stringTable[1], new Object[]{domainName}));
          }

       }

       private void logError(Throwable e, String domainName) {
          if(this.logger.isLoggable(Level.WARNING)) {
             this.logger.log(Level.WARNING, String.format(stringTable[0], new Object[]{domainName}), e);
          }

       }

       /**
        * This class's own decoding pair, with its own constants, used only for the four entries of
        * its table.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 109);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // The key cycles every five positions, in the same way as the other decoders in this
          // file.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 82;
                break;
             case 1:
                key = 33;
                break;
             case 2:
                key = 104;
                break;
             case 3:
                key = 63;
                break;
             default:
                key = 109;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Removes one file's entries from the index named by the key. deleteFileIndex queues one
     * instance for each key under which the file may be indexed.
     */
    public static class FileIndexDeleter implements Runnable {
       private final SearchingEngine engine;
       private final IndexKey key;
       private final VirtualFile file;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       public FileIndexDeleter(SearchingEngine engine, IndexKey key, VirtualFile file) {
          Assert.notNull(engine);
          this.engine = engine;
          Assert.notNull(key);
          this.key = key;
          Assert.notNull(file);
          this.file = file;
          this.logger = Logger.getLogger(stringTable[1]);
       }

       /**
        * Runs on the executor thread. A failure is logged and not rethrown, so the worker thread
        * moves on to the next queued task.
        */
       public void run() {
          this.logStarted();

          try {
             this.engine.delete(this.key, this.file);
          } catch (Throwable e) {
             this.logError(e);
          }

       }

       private void logStarted() {
          if(this.logger.isLoggable(Level.FINE)) {
             // Arguments are the file path and the key; the key is formatted through its toString.
             String message = String.format(stringTable[0], new Object[]{this.file.getPath(), this.key});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logError(Throwable e) {
          if(this.logger.isLoggable(Level.WARNING)) {
             String message = String.format(stringTable[2], new Object[]{this.file.getPath(), this.key});
             this.logger.log(Level.WARNING, message, e);
          }

       }

       /**
        * Decoding pair private to this class; its table has three entries.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 23);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // Position i uses the key for i modulo five, as in the other decoders.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 97;
                break;
             case 1:
                key = 16;
                break;
             case 2:
                key = 69;
                break;
             case 3:
                key = 41;
                break;
             default:
                key = 23;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Adds one uploaded or renamed file to either the account index or the group index, whichever
     * determineSource picks. When the file is a directory, it adds the listing of the chosen file
     * system instead.
     */
    public static class FileIndexer implements Runnable {
       private final SearchingEngine engine;
       private final EventContext domain;
       private final Account account;
       private final VirtualFile file;
       private final FileSystemFactory fsFactory;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       /**
        * All five arguments are required to be non-null. The account and the domain context are
        * kept so the group lookup can run later on the executor thread.
        */
       public FileIndexer(SearchingEngine engine, EventContext domain, Account account, VirtualFile file, FileSystemFactory fsFactory) {
          int counter = SearchingService.counter;
          Assert.notNull(engine);
          this.engine = engine;
          Assert.notNull(domain);
          this.domain = domain;
          Assert.notNull(account);
          this.account = account;
          Assert.notNull(file);
          this.file = file;
          Assert.notNull(fsFactory);
          this.fsFactory = fsFactory;
          this.logger = Logger.getLogger(stringTable[2]);
          if(AbstractEvent.counter != 0) {
             counter++;
             SearchingService.counter = counter;
          }

       }

       /**
        * The key and the file system are chosen together, and the files are listed from that same
        * file system, so the key and the listed files always belong together. engine.add is used
        * here, while the full indexers call engine.index.
        */
       public void run() {
          this.logStarted();

          try {
             Pair source = this.determineSource();
             Collection files = this.listFiles((VirtualFileSystem)source.getSecond());
             this.engine.add((IndexKey)source.getFirst(), files);
          } catch (Throwable e) {
             this.logError(e);
          }

       }

       /**
        * Without a group, the account's index is always used. With a group, the file's parent path
        * is resolved in both the account and the group file systems, and the longer resolved path
        * wins; a path that fails to resolve counts as empty. For example, if the parent resolves
        * to "/docs/reports" (13 characters) in the account file system and fails in the group one
        * (0), the account key is used. Equal lengths, including both failing, choose the group.
        */
       private Pair<IndexKey, VirtualFileSystem> determineSource() throws Exception {
          VirtualFileSystem accountFS = SearchingServiceTools.createAccountVFS(this.account.getResources(), this.domain.getName(), this.account.getLogin(), this.fsFactory);
          if(this.account.getGroupName() == null) {
             return Pair.pair(new AccountKey(this.domain.getName(), this.account.getLogin()), accountFS);
          } else {
             VirtualFileSystem groupFS = this.getGroupVFS();
             String path = VfsPaths.getParentPath(this.file.getPath());
             String accountVFSPath = this.resolvePath(path, accountFS);
             String groupVFSPath = this.resolvePath(path, groupFS);
             return accountVFSPath.length() > groupVFSPath.length()?Pair.pair(new AccountKey(this.domain.getName(), this.account.getLogin()), accountFS):Pair.pair(new GroupKey(this.domain.getName(), this.account.getGroupName()), groupFS);
          }
       }

       /**
        * Posts a GroupRequest on the domain context to fetch the account's group, then builds that
        * group's VFS using the account's login as the username.
        */
       private VirtualFileSystem getGroupVFS() throws Exception {
          GroupRequest groupRequest = new GroupRequest(this.account.getGroupName());
          Group group = this.domain.post(groupRequest).getGroup();
          return SearchingServiceTools.createGroupVFS(group.getResources(), this.domain.getName(), this.account.getLogin(), this.fsFactory);
       }

       /**
        * Only VfsException is mapped to an empty string. Other runtime exceptions propagate to run
        * and abort indexing of this file.
        */
       private String resolvePath(String path, VirtualFileSystem vfs) {
          try {
             return vfs.getFile(path).getPath();
          } catch (VfsException e) {
             return "";
          }
       }

       /**
        * A directory is handled by calling SearchingServiceTools.listFiles on the chosen file
        * system, which receives no directory argument. A plain file yields a one-element list.
        */
       private Collection<VirtualFile> listFiles(VirtualFileSystem fs) throws Exception {
          return this.file.isDirectory()?SearchingServiceTools.listFiles(fs):CollectionTools.list(new VirtualFile[]{this.file});
       }

       private void logStarted() {
          if(this.logger.isLoggable(Level.FINE)) {
             // Arguments are file path, login and domain name, in that order.
             String message = String.format(stringTable[0], new Object[]{this.file.getPath(), this.account.getLogin(), this.domain.getName()});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logError(Throwable e) {
          if(this.logger.isLoggable(Level.WARNING)) {
             String message = String.format(stringTable[1], new Object[]{this.file.getPath(), this.account.getLogin(), this.domain.getName()});
             this.logger.log(Level.WARNING, message, e);
          }

       }

       /**
        * Decoding pair private to FileIndexer, used for its three-entry table.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 96);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // The key cycles every five positions, as in the other decoders in this file.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 2;
                break;
             case 1:
                key = 35;
                break;
             case 2:
                key = 96;
                break;
             case 3:
                key = 119;
                break;
             default:
                key = 96;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Reusable procedure that indexes one group's file system under GroupKey(domain, group name).
     * The stored username is handed to createGroupVFS; the callers shown here pass an empty
     * string.
     */
    public static class GroupIndexer extends UnaryProcedure<Group> {
       private final String domainName;
       private final String username;
       private final SearchingEngine engine;
       private final FileSystemFactory fsFactory;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       /**
        * Unlike AccountIndexer, it also needs a username, which Assert.notNull requires to be
        * non-null even when it is empty.
        */
       public GroupIndexer(String domainName, String username, SearchingEngine engine, FileSystemFactory fsFactory) {
          Assert.notNull(domainName);
          this.domainName = domainName;
          Assert.notNull(username);
          this.username = username;
          Assert.notNull(engine);
          this.engine = engine;
          Assert.notNull(fsFactory);
          this.fsFactory = fsFactory;
          this.logger = Logger.getLogger(stringTable[2]);
       }

       @Override
       public void evaluate(Group group) {
          this.logStarted(group.getName());

          try {
             VirtualFileSystem fs = SearchingServiceTools.createGroupVFS(group.getResources(), this.domainName, this.username, this.fsFactory);
             Collection files = SearchingServiceTools.listFiles(fs);
             this.engine.index(new GroupKey(this.domainName, group.getName()), files);
             this.logCompleted(group.getName());
          } catch (Throwable e) {
             this.logError(e, group.getName());
          }

       }

       private void logStarted(String groupName) {
          if(this.logger.isLoggable(Level.FINE)) {
             // Arguments are group name and then domain name, matching the completion and error
             // messages.
             String message = String.format(stringTable[0], new Object[]{groupName, this.domainName});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logCompleted(String groupName) {
          if(this.logger.isLoggable(Level.FINE)) {
             String message = String.format(stringTable[3], new Object[]{groupName, this.domainName});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logError(Throwable e, String groupName) {
          if(this.logger.isLoggable(Level.WARNING)) {
             String message = String.format(stringTable[1], new Object[]{groupName, this.domainName});
             this.logger.log(Level.WARNING, message, e);
          }

       }

       /**
        * Decoding pair private to GroupIndexer; its table has four entries.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 116);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // Position i uses the key for i modulo five, with the cycle restarting every five
          // characters.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 91;
                break;
             case 1:
                key = 72;
                break;
             case 2:
                key = 67;
                break;
             case 3:
                key = 44;
                break;
             default:
                key = 116;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Drops the whole index stored under one key. The service uses it with DomainKey, AccountKey
     * and GroupKey, depending on whether a domain, an account or a group was deleted.
     */
    public static class IndexDeleter implements Runnable {
       private final SearchingEngine engine;
       private final IndexKey key;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       public IndexDeleter(SearchingEngine engine, IndexKey key) {
          Assert.notNull(engine);
          this.engine = engine;
          Assert.notNull(key);
          this.key = key;
          this.logger = Logger.getLogger(stringTable[2]);
       }

       /**
        * Runs on the executor thread. Failures are logged and not rethrown, so later queued tasks
        * still run.
        */
       public void run() {
          this.logStarted();

          try {
             this.engine.delete(this.key);
          } catch (Throwable e) {
             this.logError(e);
          }

       }

       private void logStarted() {
          if(this.logger.isLoggable(Level.FINE)) {
             // The only argument is the key, formatted through its toString.
             String message = String.format(stringTable[1], new Object[]{this.key});
             this.logger.log(Level.FINE, message);
          }

       }

       private void logError(Throwable e) {
          if(this.logger.isLoggable(Level.WARNING)) {
             String message = String.format(stringTable[0], new Object[]{this.key});
             this.logger.log(Level.WARNING, message, e);
          }

       }

       /**
        * Decoding pair private to IndexDeleter; its table has three entries.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 46);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // The key cycles every five positions, as in the other decoders in this file.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 2;
                break;
             case 1:
                key = 67;
                break;
             case 2:
                key = 58;
                break;
             case 3:
                key = 76;
                break;
             default:
                key = 46;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Indexes every domain. It runs on the single executor thread, so incremental tasks queued
     * during a full pass wait until the pass ends.
     */
    public static class Indexer implements Runnable {
       private final EventContext context;
       private final SearchingEngine engine;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       public Indexer(EventContext context, SearchingEngine engine) {
          Assert.notNull(context);
          this.context = context;
          Assert.notNull(engine);
          this.engine = engine;
          this.logger = Logger.getLogger(stringTable[1]);
       }

       /**
        * Lists domains through DomainLister.dispatch on the given context and runs a fresh
        * DomainIndexer over them. DomainIndexer catches per-domain failures itself, so only a
        * failing domain listing reaches logError here.
        */
       public void run() {
          this.logStarted();

          try {
             DomainLister domainLister = new DomainLister(this.context);
             Collection domains = Arrays.asList(domainLister.dispatch().getDomains());
             Algorithms.forEach(domains, new SearchingService.DomainIndexer(this.engine));
             this.logCompleted();
          } catch (Throwable e) {
             this.logError(e);
          }

       }

       /**
        * FINE marks the start of the pass on the executor thread, not the moment the pass was
        * queued.
        */
       private void logStarted() {
          if(this.logger.isLoggable(Level.FINE)) {
             this.logger.log(Level.FINE, stringTable[0]);
          }

       }

       private void logCompleted() {
          if(this.logger.isLoggable(Level.FINE)) {
             this.logger.log(Level.FINE, stringTable[2]);
          }

       }

       private void logError(Throwable e) {
          if(this.logger.isLoggable(Level.WARNING)) {
             this.logger.log(Level.WARNING, stringTable[3], e);
          }

       }

       /**
        * Decoding pair private to Indexer; its table has four entries.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 9);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // Position i uses the key for i modulo five, as in the other decoders.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 60;
                break;
             case 1:
                key = 77;
                break;
             case 2:
                key = 104;
                break;
             case 3:
                key = 84;
                break;
             default:
                key = 9;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }

    /**
     * Each instance owns its own daemon Timer and schedules itself when constructed. run only
     * queues an Indexer on the service's executor, so the timer thread never does indexing work,
     * and a slow pass delays later queued work instead of overlapping it.
     */
    public static class IndexingTask extends TimerTask {
       private final ExecutorService taskExecutor;
       private final EventContext context;
       private final SearchingEngine engine;
       private final Timer timer;
       private final Logger logger;
       private static final String[] stringTable = {decodeString(decodeChars("")),
             decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

       /**
        * Constructing an instance starts it; startIndexingTask keeps the reference only so the
        * task can be cancelled later.
        */
       public IndexingTask(ExecutorService taskExecutor, EventContext context, SearchingEngine engine, long period) {
          int counter = SearchingService.counter;
          Assert.notNull(taskExecutor);
          this.taskExecutor = taskExecutor;
          Assert.notNull(context);
          this.context = context;
          Assert.notNull(engine);
          this.engine = engine;
          // A daemon Timer thread does not keep the JVM alive after the other threads end.
          this.timer = new Timer(true);
          this.logger = Logger.getLogger(stringTable[2]);
          // Schedules with a fixed delay, with the first run one period after construction. For
          // example, a period of 3600000 ms first fires after an hour and then roughly hourly. A
          // negative period makes Timer.schedule throw IllegalArgumentException.
          this.timer.schedule(this, period, period);
          if(counter != 0) {
             AbstractEvent.counter = AbstractEvent.counter + 1;
          }

       }

       @Override
       public void run() {
          this.logStarted();

          try {
             this.taskExecutor.submit(new SearchingService.Indexer(this.context, this.engine));
          } catch (Throwable e) {
             this.logError(e);
          }

       }

       @Override
       public boolean cancel() {
          boolean result = super.cancel();
          this.timer.cancel();
          return result;
       }

       /**
        * Logged on the timer thread each time a pass is queued, before the submit call.
        */
       private void logStarted() {
          if(this.logger.isLoggable(Level.FINE)) {
             this.logger.log(Level.FINE, stringTable[0]);
          }

       }

       private void logError(Throwable e) {
          if(this.logger.isLoggable(Level.WARNING)) {
             this.logger.log(Level.WARNING, stringTable[1], e);
          }

       }

       /**
        * Decoding pair private to IndexingTask; its table has three entries.
        */
       private static char[] decodeChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] = (char)(chars[0] ^ 74);
          }

          return chars;
       }

       // XOR-decodes the characters with a five-value repeating key
       private static String decodeString(char[] chars) {
          int length = chars.length;

          // The key cycles every five positions; in this class the keys for positions 3 and 4 are
          // equal.
          for(int i = 0; length > i; ++i) {
             char c = chars[i];
             byte key = 0;
             switch(i % 5) {
             case 0:
                key = 71;
                break;
             case 1:
                key = 96;
                break;
             case 2:
                key = 24;
                break;
             case 3:
                key = 74;
                break;
             default:
                key = 74;
             }

             c = (char)(c ^ key);
             chars[i] = c;
          }

          return (new String(chars)).intern();
       }
    }
}
