package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.AuditRecord;

public interface AuditSource {

    AuditRecord getRecord();
    LogEntry getEntry();
    boolean isActive();

}
