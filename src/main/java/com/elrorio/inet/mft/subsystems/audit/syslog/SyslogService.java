package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.DefaultRecordFormat;
import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.logging.AbstractAuditEventLogger;
import com.elrorio.inet.mft.common.Domain;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Sends the audit records of a domain to a syslog server, on a thread of its own where so
 * configured.
 */
public class SyslogService extends AbstractAuditEventLogger {
    private final DefaultRecordFormat format = new DefaultRecordFormat();
    private SyslogServiceFactory.Configuration configuration;
    private Syslog syslog;
    private ExecutorService executor;

    public SyslogService(Domain domain, SyslogServiceFactory.Configuration configuration) {
        super(domain, true);
        configure(configuration);
        bindEvents();
    }

    public synchronized void export(SyslogServiceFactory.Configuration exporter) {
        exporter.setHost(configuration.getHost());
        exporter.setPort(configuration.getPort());
        exporter.setFacility(configuration.getFacility());
        exporter.setProcessName(configuration.getProcessName());
    }

    @Override
    protected synchronized void publish(FileMetadata metadata) {
        final String message = format.format(metadata);
        final Syslog target = syslog;
        Runnable send = new Runnable() {
            public void run() {
                try {
                    target.send(Syslog.SEVERITY_INFO, message);
                } catch (Exception e) {
                    logger.log(Level.FINE, String.valueOf(target), e);
                }
            }
        };
        if (executor != null) {
            executor.execute(send);
        } else {
            send.run();
        }
    }

    @Override
    public String toString() {
        return "SyslogService{" + syslog + '}';
    }

    private void configure(SyslogServiceFactory.Configuration configuration) {
        this.configuration = configuration;
        this.syslog = new Syslog(configuration.getHost(), configuration.getPort(),
                configuration.getFacility(), configuration.getProcessName());
        this.executor = configuration.isUseSeparatedThread() ? Executors.newSingleThreadExecutor() : null;
    }
}
