package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.AuditRecord;

public interface AuditListener {

    void onEvent(AuditRecord record);

    void onEntry(LogEntry entry);

    void setEnabled(boolean enabled);

}
