package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;

/** Edits where the document viewer's converter is and the licence it holds. */
public interface DocumentViewerView {

    String getHost();

    void setHost(String host);

    int getPort();

    void setPort(int port);

    String getCustomerId();

    void setCustomerID(String customerId);

    String getLicenseKey();

    void setLicenseKey(String licenseKey);

    Listener getListener();

    interface Listener {

        void onStart(DocumentViewerView view);

        void applyChanges();

        void discardChanges();

        DocumentViewerConfiguration getConfiguration();

        boolean isCorrect();
    }
}
