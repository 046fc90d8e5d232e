package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.util.TaggedProperties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries the settings of a WebDAV service: into a new service (from its descriptor and the
 * domain's WebDAV configuration), and out of a running one (into a descriptor).
 */
final class ServiceExport implements WebDavService.Importer, WebDavService.Exporter {

    private boolean httpAllowed;
    private boolean httpsAllowed;
    private boolean appletAllowed;
    private boolean showLoginInfo;
    private boolean showAccountLink;
    private boolean documentViewerEnabled;
    private String redirectionUrl;
    private Map<String, TaggedProperties> languages = Collections.emptyMap();
    private Map<String, byte[]> icons = Collections.emptyMap();

    private ServiceExport() {
    }

    static ServiceExport of(WebDavConfiguration configuration, WebDavServiceDescriptor descriptor) {
        ServiceExport export = new ServiceExport();
        export.httpAllowed = descriptor.getHttpAllowed();
        export.httpsAllowed = descriptor.getHttpsAllowed();
        export.appletAllowed = configuration.getAppletAllowed();
        export.showLoginInfo = configuration.getShowLoginInfo();
        export.showAccountLink = configuration.getShowAccountLink();
        export.documentViewerEnabled = configuration.getDocumentViewerEnabled();
        export.redirectionUrl = configuration.getRedirectionUrl();
        Map<String, TaggedProperties> languages = new LinkedHashMap<String, TaggedProperties>();
        Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
        TaggedProperties[] properties = configuration.getLanguages();
        if (properties != null) {
            for (TaggedProperties language : properties) {
                languages.put(language.getTag(), language);
                if (configuration.getLogoBytes() != null) {
                    icons.put(language.getTag(), configuration.getLogoBytes());
                }
            }
        }
        export.languages = languages;
        export.icons = icons;
        return export;
    }

    static ServiceExport empty() {
        return new ServiceExport();
    }

    WebDavServiceDescriptor toDescriptor() {
        return new WebDavServiceDescriptor(httpAllowed, httpsAllowed);
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerEnabled;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public Map<String, TaggedProperties> getLanguages() {
        return languages;
    }

    public Map<String, byte[]> getIcons() {
        return icons;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
    }
}
