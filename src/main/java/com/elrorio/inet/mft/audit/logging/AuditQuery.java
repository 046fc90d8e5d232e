package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

/**
 * Base of the statements run on the audit log table of a database log.
 */
abstract class AuditQuery {

    protected final AuditLogTable table;

    protected AuditQuery(AuditLogTable table) {
        Assert.notNull(table);
        this.table = table;
    }
}
