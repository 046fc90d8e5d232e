package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.client.gui.ConfigurationLoadTask;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormsPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.filechooser.VisualFileSelector;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Loads the web service's configuration into its view and builds it back from the view. */
public class HttpConfigurationPresenter implements HttpConfigurationView.Listener, VisualFileSelector.Listener {

    private final VisualFileSelector logoSelector;
    private final VisualLocalePresenter localePresenter;
    private final VisualFormsPresenter formsPresenter;
    private final EventContext context;
    private HttpConfiguration configuration;
    private HttpConfigurationView view;
    private byte[] logo;
    private Form[] forms;

    public HttpConfigurationPresenter(VisualFileSelector logoSelector, VisualLocalePresenter localePresenter,
            VisualFormsPresenter formsPresenter, EventContext context, Configuration[] configurations) {
        Assert.notNull(logoSelector);
        this.logoSelector = logoSelector;
        Assert.notNull(localePresenter);
        this.localePresenter = localePresenter;
        Assert.notNull(formsPresenter);
        this.formsPresenter = formsPresenter;
        Assert.notNull(context);
        this.context = context;
        configuration = new HttpConfiguration();
        for (int i = 0; i < configurations.length; i++) {
            if (configurations[i] instanceof HttpConfiguration) {
                configuration = (HttpConfiguration) configurations[i];
            }
        }
    }

    public void onStart(HttpConfigurationView view) {
        this.view = view;
        discardChanges();
    }

    public void onShowForms() {
        forms = formsPresenter.editForms(forms);
    }

    public void onAddLanguage(HttpConfigurationView view) {
        TaggedProperties[] languages = view.getLanguages();
        List<Locale> locales = new ArrayList<Locale>();
        Locale[] available = Locale.getAvailableLocales();
        for (int i = 0; i < available.length; i++) {
            if (findLanguage(languages, available[i].toString()) == null) {
                locales.add(available[i]);
            }
        }
        try {
            Locale locale = localePresenter.select(locales.toArray(new Locale[locales.size()]));
            TaggedProperties language = new TaggedProperties(locale.toString(), locale.getDisplayName(),
                    languages.length > 0 ? languages[0] : new TaggedProperties());
            view.addLanguage(language);
        } catch (CancellationException e) {
            // no language added
        }
    }

    public void onResetLanguages(HttpConfigurationView view) {
        try {
            HttpConfiguration defaults = (HttpConfiguration) new ConfigurationLoadTask(context).load()
                    .findConfiguration(HttpConfiguration.class);
            if (defaults != null) {
                view.setLanguages(languagesOf(defaults));
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    public void onChangeLogo(HttpConfigurationView view) {
        logoSelector.select(this);
    }

    public void onSelected(VisualFileSelector selector, File file) {
        try {
            byte[] data = IOTools.readFile(file);
            view.setLogo(data);
            logo = data;
        } catch (IOException e) {
            view.showLoadLogoError(e);
        }
    }

    public void onCancelled(VisualFileSelector selector) {
    }

    public HttpConfiguration getConfiguration() {
        return new HttpConfiguration(view.getLanguages(), logo != null ? new ByteArrayShell(logo) : null,
                view.getAutoLogoutTimeout(), view.getConnectionTimeout(), view.getRedirectionUrl(),
                view.getShowButtonsShortcuts(), view.getShowTransferType(), view.getShowLoginInfo(),
                view.getShowAccountLink(), view.getShowSearch(), view.getDocumentViewerEnabled(),
                view.getUseFlashUploadComponent(), forms);
    }

    public void applyChanges() {
        configuration = getConfiguration();
    }

    public void discardChanges() {
        logo = configuration.getLogo() != null ? configuration.getLogoBytes() : null;
        forms = configuration.getUploadForms() != null ? configuration.getUploadForms() : new Form[0];
        view.setLanguages(languagesOf(configuration));
        if (logo != null) {
            view.setLogo(logo);
        }
        view.setAutologoutTimeout(configuration.getAutoLogoutTimeout());
        view.setConnectionTimeout(configuration.getConnectionTimeout());
        view.setRedirectionUrl(configuration.getRedirectionUrl());
        view.setShowButtonsShortcuts(configuration.getShowButtonsShortcuts());
        view.setShowTransferType(configuration.getShowTransferType());
        view.setShowLoginInfo(configuration.getShowLoginInfo());
        view.setShowAccountLink(configuration.getShowAccountLink());
        view.setShowSearch(configuration.getShowSearch());
        view.setDocumentViewerEnabled(configuration.getDocumentViewerEnabled());
        view.setUseFlashUploadComponent(configuration.getUseFlashUploadComponent());
    }

    private static TaggedProperties[] languagesOf(HttpConfiguration configuration) {
        return configuration.getLanguages() != null ? configuration.getLanguages() : new TaggedProperties[0];
    }

    private static TaggedProperties findLanguage(TaggedProperties[] languages, String tag) {
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].getTag().equals(tag)) {
                return languages[i];
            }
        }
        return null;
    }
}
