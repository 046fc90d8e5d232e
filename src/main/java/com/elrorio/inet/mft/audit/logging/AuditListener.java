/*
 * Accepts a record format, a LogEntry rotation policy and an enabled flag for audit output.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RecordFormat;

public interface AuditListener {

    void setRecordFormat(RecordFormat format);

    void setRotationPolicy(LogEntry policy);

    void setEnabled(boolean enabled);

}
