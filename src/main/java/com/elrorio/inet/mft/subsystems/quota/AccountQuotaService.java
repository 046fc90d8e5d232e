/*
 * Keeps per-account transfer quotas grouped by domain name and enforces them on uploads and
 * downloads. On start it loads quota data from a data file and listens for domains being added,
 * detached and queried. Each added domain has its accounts listed into the quotas and gets
 * handlers for account changes, transfer requests and finished transfers. Requests from accounts
 * whose quota is exceeded are rejected, and finished transfers add their byte counts. On stop it
 * unbinds the top-level handlers and writes the quota data back. All handlers are synchronized on
 * the service and share the quotas field.
 */
package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountEventHandler;
import com.elrorio.inet.mft.datastore.AccountChangeListener;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.DetachEvent;
import com.elrorio.inet.mft.management.server.DomainAddedEvent;
import com.elrorio.inet.mft.management.server.AccountsQuery;
import com.elrorio.inet.mft.management.server.AccountsQueryHandler;
import com.elrorio.inet.mft.management.server.DomainAddedHandler;
import com.elrorio.inet.mft.management.server.DomainRemovedHandler;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.DownloadHandler;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.UploadEventHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Logger;

import static java.util.logging.Level.CONFIG;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.WARNING;

public class AccountQuotaService extends AbstractService < EventContext > implements  DomainAddedHandler,
                                                                                     AccountsQueryHandler,
                                                                                     DomainRemovedHandler,
                                                                                     AccountChangeListener,
                                                                                     AccountEventHandler,
                                                                                     UploadEventHandler,
                                                                                     DownloadHandler,
                                                                                     FileDownloadEvent.Handler,
                                                                                     FileUploadEvent.Handler
{

    /**
     * Persistent store for quota data: read in actualStart and written in actualStop; the
     * constructor rejects null.
     */
    private final DataFile < Map >       dataFile;
    private final Logger                 logger;
    /**
     * Null until actualStart assigns it; the handlers are bound only after that assignment.
     */
    private       Quotas                 quotas;

    public static boolean                flowFlag;

    /**
     * Log and rejection texts picked by index: 5 names the logger, 12 and 8 reject uploads and
     * downloads, and the others are lifecycle and error log messages.
     */
    private static final String[] messages = { decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare("")),
                                               decode(prepare(""))
                                            };


    public AccountQuotaService(DataFile<Map> dataFile)
    {
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        this.logger   = Logger.getLogger(messages[5]);
        // toString runs here at CONFIG level while quotas is still unassigned, so it shows null
        // for the quotas.
        logServiceCreated();
    }

    /**
     * If listing or adding the accounts throws, the domain's handlers are never bound and the
     * failure is only logged as a warning.
     */
    public synchronized void handle(final DomainAddedEvent e)
    {
        final Domain domain = e.getDomain();
        try
        {
            final AccountLister accountLister = new AccountLister(domain);
            final Account[] accounts = accountLister.execute().getAccounts();
            quotas.add(domain.getName(), accounts);

            attachDomainEvents(domain);
        }
        catch (Exception ex)
        {
            logErrorSetupDomainQuotas(ex);
        }
    }

    /**
     * Drops the domain's quotas and unbinds every domain-level handler that the domain-added
     * handler bound.
     */
    public synchronized void handle(DetachEvent e)
    {
        quotas.remove(e.getDomain());
        detachDomainEvents(e.getDomain());
    }

    public synchronized void handle(AccountsQuery q)
    {
        // Answers the query in place by setting its result to the accounts map stored under the
        // domain's name.
        q.setResult(quotas.getAccountsMap(q.getDomain().getName()));
    }

    /**
     * Lists all the domain's accounts again and passes them with the changed account; no exception
     * is caught, so failures reach the caller.
     */
    public synchronized void handle(AccountUpdatedEvent e)
    {
        final EventContext domain   = e.getDomain();
        final AccountLister lister  = new AccountLister(domain);
        final Account[]     accounts= lister.execute().getAccounts();

        quotas.add(domain.getName(), e.getAccount(), accounts);
    }

    public synchronized void handle(AccountDeletedEvent e)
    {
        // Removes only this account's quota within the domain.
        quotas.remove(e.getDomain(), e.getAccount());
    }

    public synchronized void handle(UploadEvent e, EventContext context) throws Request.RequestException
    {
        // Accounts with no quota are never limited; only an existing quota that reports its upload
        // limit exceeded rejects the event.
        final AccountTransferQuota quota = quotas.findQuota(context.getName(),e.getAccount());
        if (quota != null && quota.isUploadQuotaExceeded())
        {
            throw new Request.RequestException(e,messages[12]);
        }
    }

    public synchronized void handle(DownloadRequest r, EventContext context) throws Request.RequestException
    {
        // Same rule as for uploads, with the download check and the download rejection text.
        final AccountTransferQuota quota = quotas.findQuota(context.getName(),r.getAccount());
        if (quota != null && quota.isDownloadQuotaExceeded())
        {
            throw new Request.RequestException(r, messages[8]);
        }
    }

    public synchronized void handle(final FileDownloadEvent e)
    {
        final AccountTransferQuota quota = quotas.findQuota(e.getContext().getName(), e.getAccount());
        if (quota != null)
        {
            // The cast requires the event context to be a Domain; any other context throws
            // ClassCastException.
            quota.dataDownloaded(e.getBytes(), (Domain) e.getContext());
        }
    }

    public synchronized void handle(final FileUploadEvent e)
    {
        final AccountTransferQuota quota= quotas.findQuota(e.getContext().getName(), e.getAccount());
        if (quota != null)
        {
            // Adds uploaded bytes to the account's quota; events for accounts without a quota are
            // ignored.
            quota.dataUploaded(e.getBytes(), (Domain) e.getContext());
        }
    }

    @Override
    public String toString()
    {
        // Concatenation prints null for quotas before start.
        return  messages[3]             +
                dataFile                +
                messages[2]              +
                quotas                  +
                '}';
    }


    //= = = = = = = = = = = = L I F E C Y C L E  = = = = = = = = = = =



    @Override
    protected void actualStart() throws Exception
    {
        // Quotas must be restored before attach, so that no handler runs while quotas is still
        // null.
        this.quotas = restoreQuotas();
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop()
    {
        // Unbinding first stops new top-level events before the data is written.
        detach();
        storeQuotas();
        logServiceStopped();
    }

    @Override
    protected void actualDispose()
    {
        logServiceDisposed();
    }




    private Quotas restoreQuotas()
    {
        // An unreadable file gives an empty quota set instead of failing the start.
        if (!dataFile.readAllowed())
        {
            logQuotasFileNotAvailable();
            return new Quotas();
        }

        try
        {
            final Map dfMap  = dataFile.read();
            final Quotas qs = new Quotas(dfMap);
            return qs;
        }
        catch (Throwable ex)
        {
            // Any Throwable while reading or parsing is logged, and the service starts with empty
            // quotas.
            logErrorRestoringQuotas(ex);
            return new Quotas();
        }
    }

    private void storeQuotas()
    {
        try
        {
            // Write failures are logged and not rethrown, so stopping always completes.
            dataFile.write(quotas.getData());
        }
        catch (Exception e)
        {
            logErrorStoringQuotas(e);
        }
    }


    private void attach()
    {
        // Top-level bindings on the service context; detach removes exactly these three.
        context.bind(DomainAddedEvent.class, this);
        context.bind(DetachEvent.class, this);
        context.bind(AccountsQuery.class, this);
    }

    private void detach()
    {
        context.unbind(DomainAddedEvent.class, this);
        context.unbind(DetachEvent.class, this);
        context.unbind(AccountsQuery.class, this);
    }

    private void attachDomainEvents(EventContext domain)
    {
        domain.bind(AccountUpdatedEvent.class, this);
        domain.bind(AccountDeletedEvent.class, this);

        // The upload and download request types are registered with attach rather than bind, and
        // their handlers can reject a request by throwing RequestException.
        domain.attach(this, UploadEvent.class);
        domain.attach(this, DownloadRequest.class);

        domain.bind(FileDownloadEvent.class, this);
        domain.bind(FileUploadEvent.class, this);
    }


    private void detachDomainEvents(EventContext domain)
    {
        // Undoes attachDomainEvents with the same event types and the same bind or attach form.
        domain.unbind(AccountUpdatedEvent.class, this);
        domain.unbind(AccountDeletedEvent.class, this);

        domain.detach(this, UploadEvent.class);
        domain.detach(this, DownloadRequest.class);

        domain.unbind(FileDownloadEvent.class, this);
        domain.unbind(FileUploadEvent.class, this);
    }


    private void logServiceCreated()
    {
        // Each log helper checks the level first, so toString and concatenation run only when the
        // message would be logged.
        if (logger.isLoggable(INFO))
        {
            logger.log(INFO,messages[9]);
        }
        if (logger.isLoggable(CONFIG))
        {
            logger.log(CONFIG,this.toString());
        }
    }

    private void logErrorSetupDomainQuotas(Exception ex)
    {
        if (!logger.isLoggable(WARNING))
        {
            return;
        }
        // Logs the domain setup failure together with its exception.
        logger.log(WARNING, messages[10], ex);
    }

    private void logServiceStarted()
    {
        if (logger.isLoggable(INFO))
        {
            logger.log(INFO,messages[6]);
        }
        if (logger.isLoggable(CONFIG))
        {
            // Shows the restored quotas at CONFIG level.
            logger.log(CONFIG,messages[7] +quotas);
        }
    }

    private void logServiceStopped()
    {
        if (!logger.isLoggable(INFO))
        {
            return;
        }

        logger.log(INFO, messages[0]);
    }

    private void logServiceDisposed()
    {
        if (!logger.isLoggable(INFO))
        {
            return;
        }

        logger.log(INFO, messages[13]);
    }


    private void logQuotasFileNotAvailable()
    {
        if (!logger.isLoggable(CONFIG))
        {
            return;
        }
        // Logged at CONFIG level only, because an unreadable file just means starting with empty
        // quotas.
        logger.log(CONFIG, messages[11]);
    }

    private void logErrorRestoringQuotas(Throwable ex)
    {
        if (!logger.isLoggable(WARNING))
        {
            return;
        }
        // The parameter is a Throwable because restoreQuotas catches every Throwable.
        logger.log(WARNING, messages[1], ex);
    }

    private void logErrorStoringQuotas(Exception ex)
    {
        if (!logger.isLoggable(WARNING))
        {
            return;
        }
        // Logs the failed write of quota data during stop.
        logger.log(WARNING, messages[4], ex);
    }

    // first step of decoding the encoded string constants
    private static char[] prepare(String s)
    {
        // Only a single-character input is changed, by one constant; other inputs are returned as
        // their characters.
        char[] cs = s.toCharArray();
        if (cs.length == 1)
        {
            cs[0] ^= 0x5f;
        }
        return cs;
    }

    // xors the characters with a repeating five-value key
    private static String decode(char[] cs)
    {
        int length = cs.length;
        for (int i = 0; i < length; i++)
        {
            // The key cycles with the index modulo 5; for example, index 5 gives 5 % 5 = 0 and
            // reuses the first key.
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 95;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Returns the interned string, so equal texts share one instance.
        return new String(cs).intern();
    }
}
