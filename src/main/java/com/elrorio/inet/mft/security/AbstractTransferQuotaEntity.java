package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.common.QuotaReport;
import com.elrorio.util.event.EventContext;

/**
 * Base of the quota services of a domain: they count the bytes transferred against a quota that
 * starts afresh every reset period, and report it.
 */
public abstract class AbstractTransferQuotaEntity extends AbstractService2 implements QuotaReport.Handler,
        CurrentTimeEventHandler {

    protected final TransferQuota quota;

    protected AbstractTransferQuotaEntity(EventContext domain, long value, long resetPeriod, long transferredBytes,
                                          long nextResetTime) {
        super(domain);
        quota = new TransferQuota(value, resetPeriod, transferredBytes, nextResetTime);
    }

    public long getValue() {
        return quota.getValue();
    }

    public long getTransferredBytes() {
        return quota.getTransferredBytes();
    }

    public long getResetPeriod() {
        return quota.getResetPeriod();
    }

    public long getNextResetTime() {
        return quota.getNextResetTime();
    }

    public void handle(CurrentTimeEvent event) {
        quota.onTimer();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(QuotaReport.class, this);
        domain.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(QuotaReport.class, this);
        domain.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }
}
