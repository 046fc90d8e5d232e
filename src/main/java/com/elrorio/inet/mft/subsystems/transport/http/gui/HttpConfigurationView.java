package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.TaggedProperties;

/** Edits the configuration of a domain's web service: its languages, logo and options. */
public interface HttpConfigurationView {

    TaggedProperties[] getLanguages();

    void setLanguages(TaggedProperties[] languages);

    void addLanguage(TaggedProperties language);

    void setLogo(byte[] data);

    void showLoadLogoError(Exception e);

    AutoLogoutTimeout getAutoLogoutTimeout();

    void setAutologoutTimeout(AutoLogoutTimeout value);

    boolean getShowButtonsShortcuts();

    void setShowButtonsShortcuts(boolean value);

    boolean getShowLoginInfo();

    void setShowLoginInfo(boolean value);

    boolean getShowAccountLink();

    void setShowAccountLink(boolean value);

    long getConnectionTimeout();

    void setConnectionTimeout(long value);

    boolean getShowTransferType();

    void setShowTransferType(boolean value);

    boolean getDocumentViewerEnabled();

    void setDocumentViewerEnabled(boolean value);

    boolean getUseFlashUploadComponent();

    void setUseFlashUploadComponent(boolean value);

    boolean getShowSearch();

    void setShowSearch(boolean value);

    String getRedirectionUrl();

    void setRedirectionUrl(String url);

    Listener getListener();

    interface Listener {

        void onStart(HttpConfigurationView view);

        void onShowForms();

        void onAddLanguage(HttpConfigurationView view);

        void onResetLanguages(HttpConfigurationView view);

        void onChangeLogo(HttpConfigurationView view);

        HttpConfiguration getConfiguration();

        void applyChanges();

        void discardChanges();
    }
}
