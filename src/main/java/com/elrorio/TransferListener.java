package com.elrorio;

import java.util.EventListener;

/**
 * Told what a {@link TransferManager} synchronisation does: its start (source
 * and target), the number of entries its walk of the remote and then of the
 * local directory found, each file transferred, each entry deleted, the time it took.
 */
public interface TransferListener extends EventListener {

    void error(StringPair pair);

    void transfer(FileRecordState state);

    void connected(NamedValue value);

    void elapsed(NamedTimestamp elapsed);

    void directory(IntValue value);
}
