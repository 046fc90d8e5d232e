/*
 * Presenter that holds a DocumentViewerConfiguration and copies it into a DocumentViewerView and
 * back. onStart stores the view and fills it. getConfiguration builds a fresh configuration from
 * the view's current values, and applyChanges keeps that as the current one. discardChanges
 * refills the view from the last kept configuration. onStart must run before applyChanges,
 * discardChanges or getConfiguration, since each of them uses the stored view.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.event.AbstractEvent;

public class DocumentViewerPresenter implements DocumentViewerView.Listener {

    private DocumentViewerConfiguration configuration;
    private DocumentViewerView view;

    public static boolean guardFlag;

    public DocumentViewerPresenter(DocumentViewerConfiguration configuration) {
        // A null argument is replaced by a configuration with empty host, customer id and license
        // key and port 18580, matching the panel spinner's starting value.
        this.configuration = configuration != null
                ? configuration
                : new DocumentViewerConfiguration("", 18580, "", "");
    }

    public void onStart(DocumentViewerView view) {
        this.view = view;
        initView();
    }

    public void applyChanges() {
        configuration = getConfiguration();
    }

    public void discardChanges() {
        initView();
    }

    public DocumentViewerConfiguration getConfiguration() {
        boolean flag = guardFlag;
        DocumentViewerConfiguration configuration = new DocumentViewerConfiguration(
                view.getHost(),
                view.getPort(),
                view.getCustomerId(),
                view.getLicenseKey());
        if (AbstractEvent.guardCounter != 0) {
            guardFlag = !flag;
        }
        return configuration;
    }

    /**
     * Accepts any values the view holds.
     */
    public boolean isCorrect() {
        return true;
    }

    private void initView() {
        view.setHost(configuration.getHost());
        view.setPort(configuration.getPort());
        view.setCustomerID(configuration.getCustomerId());
        view.setLicenseKey(configuration.getLicenseKey());
    }
}
