package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.util.gui.tools.LoadDataAction;

/** Takes the image loaded for the document viewer. */
final class LoadDataCallback implements LoadDataAction.Listener {

    private final CertificateImportPanel owner;

    LoadDataCallback(CertificateImportPanel owner) {
        this.owner = owner;
    }

    public void onLoad(byte[] data) {
        CertificateImportPanel.setImageDataOf(owner, data);
    }
}
