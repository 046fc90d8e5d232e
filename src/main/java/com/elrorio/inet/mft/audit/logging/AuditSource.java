package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RecordFormat;

public interface AuditSource {

    RecordFormat getRecord();
    LogEntry getEntry();
    boolean isActive();

}
