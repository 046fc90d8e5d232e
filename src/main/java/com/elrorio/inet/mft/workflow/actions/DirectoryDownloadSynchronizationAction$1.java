/*
 * Forwards each transfer event from the download client to its owning action, reporting the file's
 * absolute path, bare name and size through fireExternalFileDownloaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileRecordState;
import com.elrorio.TransferListenerAdapter;

import java.io.File;

class DirectoryDownloadSynchronizationAction$1
        extends TransferListenerAdapter {

    @Override
    public void transfer( final FileRecordState fileRecordState ) {
        final File file = new File( fileRecordState.getPath() );
        owner.fireExternalFileDownloaded( file.getAbsolutePath(), file.getName(), fileRecordState.getSize() );
    }

    /* package */ DirectoryDownloadSynchronizationAction$1(final DirectoryDownloadSynchronizationAction owner) {
        super();
        this.owner = owner;
    }

    /**
     * Set once by the constructor, and every transfer event is reported to this action.
     */
    final DirectoryDownloadSynchronizationAction owner;
}
