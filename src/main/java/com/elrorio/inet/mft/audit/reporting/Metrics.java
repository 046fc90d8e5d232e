package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;

/**
 * One figure of a report (a total, a top list, a statistics table), computed over the log
 * records the report reads; the report formatters visit it.
 *
 * @param <V> the visitor the metrics accepts
 */
public interface Metrics<V> extends Copyable<Metrics<V>> {

    /** Counts one log record in. */
    void update(Report report, FileMetadata record);

    void reset();

    Metrics<V> copy();

    Object accept(V visitor) throws Visitable.VisitorException;
}
