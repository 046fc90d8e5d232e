/*
 * Forwards each transfer event from the upload client to its owning action, reporting the file's
 * absolute path, bare name and size through fireExternalFileUploaded.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileRecordState;
import com.elrorio.TransferListenerAdapter;

import java.io.File;

class DirectoryUploadSynchronizationAction$1
        extends TransferListenerAdapter {

    @Override
    public void transfer( final FileRecordState fileRecordState ) {
        final File file = new File( fileRecordState.getPath() );
        owner.fireExternalFileUploaded( file.getAbsolutePath(), file.getName(), fileRecordState.getSize() );
    }

    /* package */ DirectoryUploadSynchronizationAction$1(final DirectoryUploadSynchronizationAction owner) {
        super();
        this.owner = owner;
    }

    /**
     * Set once by the constructor, and every transfer event is reported to this action.
     */
    final DirectoryUploadSynchronizationAction owner;
}
