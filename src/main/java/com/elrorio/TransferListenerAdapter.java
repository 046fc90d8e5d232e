package com.elrorio;

/**
 * A {@link TransferListener} that ignores everything; extend it for the events wanted.
 */
public class TransferListenerAdapter implements TransferListener {

    public void error(StringPair pair) {
    }

    public void transfer(FileRecordState state) {
    }

    public void connected(NamedValue value) {
    }

    public void elapsed(NamedTimestamp elapsed) {
    }

    public void directory(IntValue value) {
    }
}
