/*
 * Manages a set of domains, each backed by a subdirectory of a domains directory that holds its
 * description file. It answers management messages that list, create, delete, describe, start and
 * stop domains, or install and replace their services. The constructor makes sure the directory
 * exists and binds the lifecycle handlers on the event context. On init, domains come from the
 * legacy descriptor file when it imports cleanly, otherwise from the subdirectories; they are
 * started on application start and stopped on dispose. Each session bind registers the manager for
 * the incoming management messages and registers the message assemblers, and all handlers except
 * the session bind handler are synchronized on the manager, so lifecycle steps and requests run
 * one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.ServicesQuery;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogService;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.regex.DirectoryRegexFilter;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

/**
 * Each incoming management message appears three times: as a Handler interface here, in a session
 * bind call in handle(BindEvent), and as an assembler in the static initializer.
 */
public class DomainManager extends ManagerServiceBase
    implements InitApplicationRequest.Handler, StartApplicationRequest.Handler,
    ApplicationDisposedEvent.Handler, DomainLifecycleHandler, MessageHandler,
    GetDomainsMsg.Handler, StoreDomainMsg.Handler, DeleteDomainMsg.Handler,
    SetDomainParametersMsg.Handler, StartDomainMsg.Handler, StopDomainMsg.Handler,
    StartDomainsMsg.Handler, StopDomainsMsg.Handler,
    SetAuthenticationServiceMsg.Handler, SetDatastoreServiceMsg.Handler,
    SetLogServiceMsg.Handler, SetSyslogServiceMsg.Handler,
    SetTransportServicesMsg.Handler, SetRestrictionServicesMsg.Handler,
    SetEventServiceMsg.Handler, SetPasswordServiceMsg.Handler,
    DeleteServiceMessage.Handler, ReplaceServiceMessage.Handler, GetDefaultConfigurationsMsg.Handler
{   
    /**
     * Name of the per-domain file holding the domain description; writeDescription writes it and
     * readDescription reads it.
     */
    private static final String DESCRIPTOR_FILE_NAME;
    /**
     * Character encoding shared by reading and writing the description file, so text written by
     * one reads back the same through the other.
     */
    private static final String ENCODING;
    /**
     * Message assemblers handed to registerAssemblers for each session that binds.
     */
    private static final ManagerMsgAssembler[] assemblers;
    
    /**
     * Descriptors appended by withDefaultServices when a domain has no matching service; the same
     * instances are added to every domain that lacks them.
     */
    private static final ServiceDescriptor[] DEFAULT_SERVICES;
    
    /**
     * Root under which each domain gets a subdirectory named after it; getDomainDirectory refuses
     * names that would land anywhere other than directly inside it.
     */
    private final File domainsDirectory;
    /**
     * Legacy descriptor file checked at init; an import attempt renames it away, so on later inits
     * exists() fails and loadDomains runs instead.
     */
    private final File legacyDomainsFile;

    /**
     * Log and error messages selected by index at the call sites (0 to 17), filled in by the
     * static initializer.
     */
    private static final String[] STRINGS;
    
    /**
     * The directory is created before any handler is bound, so a path that can't be made a
     * directory throws IOException out of the constructor and the manager never receives lifecycle
     * events.
     */
    public DomainManager(EventContext context, String domains, String legacy) throws IOException
    {
        super(context);
        this.domainsDirectory = new File(domains);
        this.legacyDomainsFile = new File(legacy);
        createDomainsDirectory();
        logger.log(Level.INFO, STRINGS[16]);
        bindHandlers();
    }
    
    /**
     * loadDomains runs only when the legacy file is absent or its import failed; a successful
     * legacy import skips scanning the subdirectories on this init.
     */
    public synchronized void handle(InitApplicationRequest request)
    {
        if (!importLegacyDomains())
        {
            loadDomains();
        }
    }

    /**
     * Starts each domain that listDomains returns at this point, which includes those created or
     * loaded during init.
     */
    public synchronized void handle(StartApplicationRequest request)
    {
        startDomains();
    }

    /**
     * Stops each domain that listDomains returns when the application is disposed.
     */
    public synchronized void handle(ApplicationDisposedEvent event)
    {
        stopDomains();
    }
    
    /**
     * Answers a directory query by pointing it at the domain's subdirectory, which
     * getDomainDirectory creates on demand; on a rejected name or a failed mkdir the warning is
     * logged and setDirectory is not called.
     */
    public synchronized void handle(DirectoryResolver event)
    {
        Domain domain = event.getDomain();
        try
        {
            event.setDirectory(getDomainDirectory(domain.getName()));
        }
        catch (Throwable e)
        {
            logger.log(Level.WARNING, STRINGS[14], e);
        }
    }
    
    /**
     * Not synchronized: it reads no domain state itself, only binds this manager on the new
     * session for each request type and registers the assemblers there.
     */
    public void handle(BindEvent event)
    {
        Session session = event.getSession();
        
        session.bind(GetDomainsMsg.class, this);
        session.bind(StoreDomainMsg.class, this);
        session.bind(DeleteDomainMsg.class, this);
        session.bind(SetDomainParametersMsg.class, this);
        session.bind(StartDomainMsg.class, this);
        session.bind(StopDomainMsg.class, this);
        session.bind(StartDomainsMsg.class, this);
        session.bind(StopDomainsMsg.class, this);
        session.bind(SetAuthenticationServiceMsg.class, this);
        session.bind(SetDatastoreServiceMsg.class, this);
        session.bind(SetLogServiceMsg.class, this);
        session.bind(SetSyslogServiceMsg.class, this);
        session.bind(SetTransportServicesMsg.class, this);
        session.bind(SetRestrictionServicesMsg.class, this);
        session.bind(SetEventServiceMsg.class, this);
        session.bind(SetPasswordServiceMsg.class, this);
        session.bind(DeleteServiceMessage.class, this);
        session.bind(ReplaceServiceMessage.class, this);
        session.bind(GetDefaultConfigurationsMsg.class, this);
        
        registerAssemblers(session, assemblers);
    }

    /**
     * Builds one DomainDescriptor per domain, filled with the configurations from a
     * ConfigurationQueryEvent and with descriptors for the services a ServicesQuery reports, then
     * sends them all in one DomainsMsg. A failure for any single domain drops the whole reply: it
     * is logged and one error reply goes back instead.
     */
    public synchronized void handle(GetDomainsMsg request)
    {
        try
        {
            Domain[] domains = listDomains();
            DomainDescriptor[] descriptors = new DomainDescriptor[domains.length];
            for (int i=0; i<domains.length; i++)
            {
                Domain domain = domains[i];
                descriptors[i] = new DomainDescriptor(domain.getName(), domain.getDescription());
                Configuration[] configurations = new ConfigurationQueryEvent(context, domain).execute().getConfigurations();
                descriptors[i].setConfigurations(configurations);
                Service[] services = new ServicesQuery(domain).execute().getServices();
                ServiceDescriptor[] describedServices = describeServices(domain, services);
                descriptors[i].setServiceDescriptors(describedServices);
            }
            new DomainsMsg(request.getSession(), request.getId(), descriptors).send();
        }
        catch (Throwable t)
        {
            logger.log(Level.WARNING, STRINGS[2], t);
            sendError(request.getSession(), request.getId(), "", t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Create-only: the name is looked up first, and an existing domain gets an error reply rather
     * than being overwritten. New domains are created with strict set to false, so only the
     * services listed in the descriptor are started, with no defaults appended.
     */
    public synchronized void handle(StoreDomainMsg request)
    {
        try
        {
            DomainDescriptor descriptor = request.getDescriptor();
            Domain domain = new DomainFinder(context, descriptor.getName()).dispatch().getDomain();
            if (domain == null)
            {
                createDomain(descriptor, false);
                sendSuccess(request.getSession(), request.getId());
            }
            else
            {
                sendError(request.getSession(), request.getId(),
                    STRINGS[17], "");
            }
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[4], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Deleting a name that matches no domain replies success, so a repeated delete also succeeds.
     * The domain is destroyed first, then its directory is deleted, then DomainDeleteRequest is
     * executed; an exception at any step skips the later ones, logs a warning and sends an error.
     */
    public synchronized void handle(DeleteDomainMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            domain.destroy();
            // Holding the domain's monitor while its files are removed keeps the deletion from
            // interleaving with any other code that synchronizes on the same domain object.
            synchronized (domain)
            {
                FileTools.delete(getDomainDirectory(domain.getName()), true);
            }
            new DomainDeleteRequest(context, domain).execute();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendSuccess(request.getSession(), request.getId());
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, STRINGS[8], e);
            sendError(request.getSession(), request.getId(), STRINGS[9], e);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * The in-memory description changes before it is written to the description file, so if the
     * write throws, the running domain holds the new text, the file keeps the old one, and the
     * caller receives an error.
     */
    public synchronized void handle(SetDomainParametersMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            domain.setDescription(request.getNewDescription());
            writeDescription(domain.getDescription(), getDomainDirectory(domain.getName()));
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Exception e)
        {
            sendError(request.getSession(), request.getId(), STRINGS[4], e);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Looks the domain up by name and starts it; a name that matches no domain gets the not-found
     * reply instead of success.
     */
    public synchronized void handle(StartDomainMsg request)
    {
        try
        {
            findDomain(request.getDomainName()).start();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Same lookup as the start handler, but calls stop on the domain found.
     */
    public synchronized void handle(StopDomainMsg request)
    {
        try
        {
            findDomain(request.getDomainName()).stop();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Replies success once startDomains returns; startDomains reports no result for individual
     * domains.
     */
    public synchronized void handle(StartDomainsMsg request)
    {
        startDomains();
        sendSuccess(request.getSession(), request.getId());
        request.setHandled();
    }

    /**
     * Replies success once stopDomains has gone through the domain list.
     */
    public synchronized void handle(StopDomainsMsg request)
    {
        stopDomains();
        sendSuccess(request.getSession(), request.getId());
        request.setHandled();
    }

    /**
     * The service handlers share one shape: find the domain, execute a query event that returns an
     * array of classes, start the descriptor through a ServiceManager built with those classes,
     * then fire an event announcing the change. The event fires only after start returns, and an
     * exception at any step sends an error instead of success.
     */
    public synchronized void handle(SetAuthenticationServiceMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new ServiceTypeQuery(context).execute().getClasses();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceManager(context, domain, classes).start(descriptors);
            new SetAuthenticationEvent(domain, request.getDescriptor()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Same sequence as the authentication handler, with classes from ServiceClassLookup and
     * SetDatastoreEvent fired afterwards.
     */
    public synchronized void handle(SetDatastoreServiceMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new ServiceClassLookup(context).execute().getClasses();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceManager(context, domain, classes).start(descriptors);
            new SetDatastoreEvent(domain, request.getDescriptor()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Unlike the single-descriptor handlers, this one passes the request's configuration too, so
     * startWith receives two one-element arrays and SetLogEvent carries both the descriptor and
     * the configuration.
     */
    public synchronized void handle(SetLogServiceMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new SecurityClassCatalog(context).execute().getClasses();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            Configuration[] configurations = new Configuration[]{request.getConfiguration()};
            new ServiceManager(context, domain, classes).startWith(descriptors, configurations);
            new SetLogEvent(domain, request.getDescriptor(), request.getConfiguration()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * The class list is fixed to SyslogService rather than coming from a query, and no change
     * event is fired after the start.
     */
    public synchronized void handle(SetSyslogServiceMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new Class[]{SyslogService.class};
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceManager(context, domain, classes).start(descriptors);
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Every descriptor passes checkPermissions before any service starts, so one denied descriptor
     * fails the whole request with nothing started by it. Descriptors and configurations then go
     * to startWith and SetTransportEvent as sent.
     */
    public synchronized void handle(SetTransportServicesMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            checkPermissions(request.getDescriptors());
            Class[] classes = new TransportServiceQuery(context).execute().getClasses();
            new ServiceManager(context, domain, classes).startWith(request.getDescriptors(), request.getConfigurations());
            new SetTransportEvent(domain, request.getDescriptors(), request.getConfigurations()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Takes several descriptors, started without configurations, with classes from
     * ServiceBindEvent; SetRestrictionEvent then announces the whole array.
     */
    public synchronized void handle(SetRestrictionServicesMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new ServiceBindEvent(context).execute().getClasses();
            new ServiceManager(context, domain, classes).start(request.getDescriptors());
            new SetRestrictionEvent(domain, request.getDescriptors()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Classes come from ServiceTypeRequest, and SetEventEvent announces the new descriptor after
     * it starts.
     */
    public synchronized void handle(SetEventServiceMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new ServiceTypeRequest(context).execute().getClasses();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceManager(context, domain, classes).start(descriptors);
            new SetEventEvent(domain, request.getDescriptor()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * Classes come from ConfigEvent, and SetPasswordEvent announces the descriptor after it
     * starts.
     */
    public synchronized void handle(SetPasswordServiceMsg request)
    {
        try
        {
            Domain domain = findDomain(request.getDomainName());
            Class[] classes = new ConfigEvent(context).execute().getClasses();
            ServiceDescriptor[] descriptors = new ServiceDescriptor[]{request.getDescriptor()};
            new ServiceManager(context, domain, classes).start(descriptors);
            new SetPasswordEvent(domain, request.getDescriptor()).fire();
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * A null descriptor turns the request into a no-op that still replies success once the domain
     * is found. Otherwise the descriptor is first dispatched on the domain as a
     * ServiceDescriptorRequest, and then ServiceDeleteRequest is executed; if either throws, a
     * warning is logged and an error is sent.
     */
    public synchronized void handle(DeleteServiceMessage request)
    {
        ServiceDescriptor descriptor = request.getDescriptor();
        try
        {
            Domain domain = findDomain(request.getDomainName());
            if (descriptor != null)
            {
                new ServiceDescriptorRequest(domain, descriptor).dispatch();
                new ServiceDeleteRequest(context, domain, descriptor).execute();
            }
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            logger.log(Level.WARNING, STRINGS[15], t);
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * A new descriptor equal to the old one returns success at once, with no events. Otherwise:
     * dispatch the old descriptor on the domain, create the new service, execute the delete for
     * the old one, and for an active domain verify that a ServiceRequest for the new descriptor is
     * handled. A null old descriptor skips the dispatch and the delete, leaving only the create
     * and the check.
     */
    public synchronized void handle(ReplaceServiceMessage request)
    {
        ServiceDescriptor oldDescriptor = request.getOldDescriptor();
        ServiceDescriptor newDescriptor = request.getNewDescriptor();
        try
        {
            Domain domain = findDomain(request.getDomainName());
            if (newDescriptor.equals(oldDescriptor))
            {
                sendSuccess(request.getSession(), request.getId());
                return;
            }
            if (oldDescriptor != null)
            {
                new ServiceDescriptorRequest(domain, oldDescriptor).dispatch();
            }
            // Created with no configurations and false as the last argument, whereas loadDomain
            // passes the domain's stored configurations and true.
            new CreateServiceRequest(context, domain, newDescriptor,
                new Configuration[0], false).fire();
            if (oldDescriptor != null)
            {
                new ServiceDeleteRequest(context, domain, oldDescriptor).execute();
            }
            if (domain.isActive())
            {
                new ServiceRequest(domain, newDescriptor).verifyHandled();
            }
            sendSuccess(request.getSession(), request.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendDomainNotFound(request.getSession(), request.getId());
        }
        catch (Throwable t)
        {
            logger.log(Level.WARNING, STRINGS[6], t);
            sendError(request.getSession(), request.getId(), STRINGS[3], t);
        }
        finally
        {
            request.setHandled();
        }
    }

    /**
     * No domain is involved: the configurations come from a ConfigurationEvent on the manager's
     * context and go back unchanged in a DefaultConfigurationsMsg.
     */
    public synchronized void handle(GetDefaultConfigurationsMsg request)
    {
        ConfigurationEvent event = new ConfigurationEvent(context).execute();
        Configuration[] configurations = event.getConfigurations();
        new DefaultConfigurationsMsg(request.getSession(),
            request.getId(), configurations).send();
        request.setHandled();
    }

    @Override
    public String toString()
    {
        return STRINGS[10];
    }

    /**
     * Does nothing when the directory already exists; otherwise mkdirs also creates missing
     * parents. A false result, for example when a regular file sits at that path, becomes an
     * IOException naming the absolute path.
     */
    private void createDomainsDirectory() throws IOException
    {
        if (domainsDirectory.isDirectory())
        {
            return;
        }
        if (!domainsDirectory.mkdirs())
        {
            throw new IOException(STRINGS[11] + domainsDirectory.getAbsolutePath());
        }
    }

    /**
     * Binds the manager on the shared context for application lifecycle events, directory queries
     * and session binds; the bindings for individual messages happen per session in
     * handle(BindEvent).
     */
    private void bindHandlers()
    {
        context.bind(InitApplicationRequest.class, this);
        context.bind(StartApplicationRequest.class, this);
        context.bind(ApplicationDisposedEvent.class, this);
        context.bind(DirectoryResolver.class, this);
        context.bind(BindEvent.class, this);
    }

    /**
     * Rejects any name that does not resolve to a direct child of the domains directory, then
     * creates that child if needed. With base /srv/domains, "alpha" normalizes to
     * /srv/domains/alpha, whose parent is the base, so it passes. "../alpha" becomes /srv/alpha
     * and "alpha/beta" has the parent /srv/domains/alpha, so both throw before any directory is
     * touched.
     */
    private File getDomainDirectory(String domainName) throws IOException
    {
        Path basePath = domainsDirectory.toPath().toAbsolutePath().normalize();
        Path domainPath = basePath.resolve(domainName).normalize();
        if (!basePath.equals(domainPath.getParent()))
        {
            throw new IOException(STRINGS[5]);
        }
        File domainDirectory = new File(domainsDirectory, domainName);
        if (domainDirectory.isDirectory())
        {
            return domainDirectory;
        }
        // mkdir makes a single level, which is all that is needed here because the check above
        // ensures the parent is the domains directory.
        if (!domainDirectory.mkdir())
        {
            throw new IOException(STRINGS[5]);
        }
        return domainDirectory;
    }

    /**
     * Returns true only when every legacy descriptor became a domain; a failure partway logs a
     * warning and returns false, leaving the domains created before it in place. Whatever the
     * outcome, once the file exists the finally block renames it by appending a suffix to its
     * absolute path.
     */
    private boolean importLegacyDomains()
    {
        if (!legacyDomainsFile.exists())
        {
            return false;
        }
        DomainDescriptorStore store = new DomainDescriptorStore(legacyDomainsFile);
        try
        {
            DomainDescriptor[] domainDescriptors = store.load();
            for (int i=0; i<domainDescriptors.length; i++)
            {
                // With strict set to true, imported domains also get any default services their
                // descriptors lack.
                createDomain(domainDescriptors[i], true);
            }
            return true;
        }
        catch (Throwable t)
        {
            logger.log(Level.WARNING, STRINGS[12], t);
            return false;
        }
        finally
        {
            legacyDomainsFile.renameTo(new File(legacyDomainsFile.getAbsolutePath() + STRINGS[13]));
        }
    }

    /**
     * Loads each subdirectory on its own; loadDomain catches its own failures, so one bad
     * directory does not stop the rest.
     */
    private void loadDomains()
    {
        File[] list = listDomainDirectories();
        for (int i=0; i<list.length; i++)
        {
            loadDomain(list[i]);
        }
    }

    /**
     * An exception while listing is logged and yields an empty array, so init goes on with no
     * domains loaded from disk.
     */
    private File[] listDomainDirectories()
    {
        try
        {
            return domainsDirectory.listFiles(new DirectoryRegexFilter());
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, STRINGS[7], e);
            return new File[0];

        }
    }

    /**
     * Rebuilds a domain from its directory: the directory name becomes the domain name and the
     * description file supplies the description. After attaching and the domain limit check, the
     * stored descriptors are topped up with defaults, and each one is created with the domain's
     * configurations. A permission denial skips only that service with an info log; any other
     * exception logs a warning and destroys the domain if it was already constructed.
     */
    private void loadDomain(File domainDirectory)
    {
        // Declared outside the try so the catch can tell whether construction got far enough to
        // need destroy.
        Domain domain = null;
        try
        {
            String description = readDescription(domainDirectory);
            domain = new Domain(context, domainDirectory.getName(), description);
            new AttachEvent(context, domain).execute();
            new DomainLimitRequest(context).check();
            ServiceDescriptor[] serviceDescriptors = new ServiceDescriptorQuery(context, domain).execute().getDescriptors();
            serviceDescriptors = withDefaultServices(serviceDescriptors);
            Configuration[] configurations = new ConfigurationQueryEvent(context, domain).execute().getConfigurations();
            for (int j=0; j<serviceDescriptors.length; j++)
            {
                ServiceDescriptor descriptor = serviceDescriptors[j];
                try
                {
                    new CreateServiceRequest(context, domain, descriptor, configurations, true).fire();
                }
                catch (PermissionDeniedResponse e)
                {
                    logger.log(Level.INFO, STRINGS[1] + descriptor);
                }
            }
            // Executed only after every service has been attempted, including those skipped for
            // permission.
            new DomainAddedEvent(context, domain).execute();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, STRINGS[0], e);
            if (domain != null)
            {
                domain.destroy();
            }
        }
    }

    /**
     * Appends each default for which Instance finds no element of the default's class, keeping the
     * given descriptors first. Example: for [PasswordServiceDescriptor p, custom c] the result is
     * [p, c, statistics default, account template default], and the password default is left out
     * because p has its class.
     */
    private ServiceDescriptor[] withDefaultServices(ServiceDescriptor[] descriptors)
    {
        List list = CollectionTools.list(descriptors);
        for (int k=0; k<DEFAULT_SERVICES.length; k++)
        {
            ServiceDescriptor defaultService = DEFAULT_SERVICES[k];
            Object o = Algorithms.find(list, new Instance(defaultService.getClass()));
            if (o == null)
            {
                list.add(defaultService);
            }
        }
        ServiceDescriptor[] serviceDescriptors =
            (ServiceDescriptor[])list.toArray(new ServiceDescriptor[list.size()]);
        return serviceDescriptors;
    }

    /**
     * AttachEvent runs before the try, so an exception from it propagates without destroy; every
     * later exception destroys the domain and rethrows to the caller. strict decides whether
     * defaults are appended: the store-domain message passes false and the legacy import passes
     * true.
     */
    private void createDomain(DomainDescriptor descriptor, boolean strict) throws Exception
    {
        Domain domain = new Domain(context, descriptor.getName(), descriptor.getDescription());
        new AttachEvent(context, domain).execute();
        try
        {
            new DomainLimitRequest(context).check();
            File domainDirectory = getDomainDirectory(domain.getName());
            writeDescription(domain.getDescription(), domainDirectory);
            ServiceDescriptor[] serviceDescriptors = descriptor.getServiceDescriptors();
            if (strict) 
            {
                serviceDescriptors = withDefaultServices(serviceDescriptors);
            }
            new ServiceStarter(context, domain).
                startServices(serviceDescriptors, descriptor.getConfigurations());
            // Configurations go out through ConfigurationAccessEvent only after the services have
            // started, and DomainAddedEvent comes last.
            new ConfigurationAccessEvent(context, domain, descriptor.getConfigurations()).dispatch();
            new DomainAddedEvent(context, domain).execute();
        }
        catch (Exception e)
        {
            domain.destroy();
            throw e;
        }
    }

    /**
     * Writes the description as text in the shared encoding to the fixed-name file in the domain
     * directory; readDescription reads the same file back.
     */
    private void writeDescription(String description, File domainDirectory) throws IOException
    {
        File descriptionFile = new File(domainDirectory, DESCRIPTOR_FILE_NAME);
        IOTools.writeFile(description, descriptionFile, ENCODING);
    }

    /**
     * An IOException here makes loadDomain log the directory as failed before any Domain is
     * constructed.
     */
    private String readDescription(File domainDirectory) throws IOException
    {
        File descriptionFile = new File(domainDirectory, DESCRIPTOR_FILE_NAME);
        String description = IOTools.readFile(descriptionFile, ENCODING);
        return description;
    }

    /**
     * Starts domains in the order listDomains returns them; an exception from one start ends the
     * loop, so the domains after it are not started.
     */
    private void startDomains()
    {
        Domain[] domains = listDomains();
        for (int i=0; i<domains.length; i++)
        {
            domains[i].start();
        }
    }

    /**
     * Stops domains in the order listDomains returns them, with the same early exit on an
     * exception.
     */
    private void stopDomains()
    {
        Domain[] domains = listDomains();
        for (int i=0; i<domains.length; i++)
        {
            domains[i].stop();
        }
    }

    /**
     * Checks the descriptors in order and stops at the first PermissionException, which then
     * reaches the transport handler's catch.
     */
    private void checkPermissions(ServiceDescriptor[] descriptors) throws PermissionException
    {
        for (int i=0; i<descriptors.length; i++)
        {
            new ServicePermissionCheck(context, descriptors[i]).check();
        }
    }
    
    /**
     * Produces one descriptor per service at the same index by firing a DescriptorRequest for
     * each. The first argument is the manager's own context; the second is this parameter, which
     * handle(GetDomainsMsg) fills with the domain being described.
     */
    private ServiceDescriptor[] describeServices(EventContext context, Service[] services)
        throws HandleException
    {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];
        for (int i=0; i<services.length; i++)
        {
            Service service = services[i];
            descriptors[i] = new DescriptorRequest(this.context, context, service).fire().getDescriptor();
        }
        return descriptors;
    }
    
    static {
        // Sized for message indexes 0 to 17; each entry, like the two named constants, goes
        // through toXorChars and then xorToString before it is stored.
        String[] strings = new String[18];
        // Static finals must be assigned in the initializer before use; these two are read by
        // writeDescription and readDescription.
        ENCODING = xorToString(toXorChars(""));
        DESCRIPTOR_FILE_NAME = xorToString(toXorChars(""));
        strings[0] = xorToString(toXorChars(""));
        strings[1] = xorToString(toXorChars(""));
        strings[2] = xorToString(toXorChars(""));
        strings[3] = xorToString(toXorChars(""));
        strings[4] = xorToString(toXorChars(""));
        strings[5] = xorToString(toXorChars(""));
        strings[6] = xorToString(toXorChars(""));
        strings[7] = xorToString(toXorChars(""));
        strings[8] = xorToString(toXorChars(""));
        strings[9] = xorToString(toXorChars(""));
        strings[10] = xorToString(toXorChars(""));
        strings[11] = xorToString(toXorChars(""));
        strings[12] = xorToString(toXorChars(""));
        strings[13] = xorToString(toXorChars(""));
        strings[14] = xorToString(toXorChars(""));
        strings[15] = xorToString(toXorChars(""));
        strings[16] = xorToString(toXorChars(""));
        strings[17] = xorToString(toXorChars(""));
        STRINGS = strings;
        // Also includes assemblers for the two reply types, DomainsMsg and
        // DefaultConfigurationsMsg, alongside the ones for the requests.
        assemblers = new ManagerMsgAssembler[]{new GetDomainsMsg.Assembler(), new DomainsMsg.Assembler(), new StoreDomainMsg.Assembler(), new DeleteDomainMsg.Assembler(), new SetDomainParametersMsg.Assembler(), new SetAuthenticationServiceMsg.Assembler(), new SetDatastoreServiceMsg.Assembler(), new SetLogServiceMsg.Assembler(), new SetSyslogServiceMsg.Assembler(), new SetTransportServicesMsg.Assembler(), new SetRestrictionServicesMsg.Assembler(), new SetEventServiceMsg.Assembler(), new SetPasswordServiceMsg.Assembler(), new DeleteServiceMessage.Assembler(), new ReplaceServiceMessage.Assembler(), new StartDomainMsg.Assembler(), new StopDomainMsg.Assembler(), new StartDomainsMsg.Assembler(), new StopDomainsMsg.Assembler(), new GetDefaultConfigurationsMsg.Assembler(), new DefaultConfigurationsMsg.Assembler()};
        // The array order sets the order in which withDefaultServices appends missing defaults.
        DEFAULT_SERVICES = new ServiceDescriptor[]{new StatisticsServiceDescriptor(), new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor()};
    }
    
    // Decodes the string constants: single-character values get an extra XOR before the rolling key
    private static char[] toXorChars(String value)
    {
        // toCharArray returns a new array, so the in-place changes made here and in xorToString
        // never touch the source literal.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x77);
        }
        return chars;
    }
    
    /**
     * Changes the array in place, XORing each character with one of five keys chosen by its index
     * mod 5, so the key sequence repeats every five characters. The result is interned, so equal
     * constants share one String instance.
     */
    private static String xorToString(char[] chars)
    {
        int i=0;
        for (int len = chars.length; len > i; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] = (char)(chars[i] ^ 101);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 92);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 86);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 54);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 119);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
