/*
 * Holds the web interface settings of the HTTP service: language property sets, a logo image,
 * auto-logout and connection timeouts, a redirection URL, page feature toggles and upload forms.
 * The full constructor assigns every field directly without checks, while the setters check for
 * null or a non-positive timeout. The copy constructor reads through the getters, so unset arrays
 * and an unset redirection URL arrive as empty values. correctLanguages fills gaps in each stored
 * language set from a reference property set.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class HttpConfiguration implements Configuration {
    public static final String LOGO_PIC = unscramble(toScrambledChars(""));

    /**
     * Evaluates to 1000 * 60 * 10 = 600000. Only the no-argument constructor uses it, as the
     * connection timeout.
     */
    public static final int DEFAULT_TIMEOUT = 1000 * 60 * 10;

    /**
     * languages and uploadForms may be null. Their getters then return a new empty array, so
     * callers never get null from them.
     */
    private TaggedProperties[] languages;
    private ByteArrayShell logo;
    private AutoLogoutTimeout autoLogoutTimeout;
    private String redirectionUrl;
    private boolean showButtonsShortcuts;
    private boolean showTransferType;
    private boolean showAccountLink;
    private boolean showLoginInfo;
    private boolean showSearch;
    private boolean documentViewerEnabled;
    private boolean useFlashUploadComponent;
    private long connectionTimeout;
    private Form[] uploadForms;


    /**
     * Assigns every field as given and skips the setter checks, so this constructor can store null
     * arrays, a null URL or a zero timeout.
     */
    public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo,
                             AutoLogoutTimeout autoLogoutTimeout, long connectionTimeout,
                             String redirectionUrl, boolean showButtonsShortcuts, boolean showTransferType,
                             boolean showLoginInfo, boolean showAccountLink, boolean showSearch, boolean documentViewerEnabled, boolean useFlashUploadComponent, Form[] uploadForms) {
        this.languages = languages;
        this.logo = logo;
        this.autoLogoutTimeout = autoLogoutTimeout;
        this.connectionTimeout = connectionTimeout;
        this.redirectionUrl = redirectionUrl;
        this.showButtonsShortcuts = showButtonsShortcuts;
        this.showTransferType = showTransferType;
        this.showLoginInfo = showLoginInfo;
        this.showAccountLink = showAccountLink;
        this.showSearch = showSearch;
        this.documentViewerEnabled = documentViewerEnabled;
        this.useFlashUploadComponent = useFlashUploadComponent;
        this.uploadForms = uploadForms;
    }

    /**
     * Goes through the getters, so null languages, URL or forms become empty values in the copy.
     * The arrays, the logo and the AutoLogoutTimeout object are shared with the source, not
     * copied.
     */
    public HttpConfiguration(HttpConfiguration configuration) {
        this(configuration.getLanguages(), configuration.getLogo(),
            configuration.getAutoLogoutTimeout(), configuration.getConnectionTimeout(),
            configuration.getRedirectionUrl(),
            configuration.getShowButtonsShortcuts(), configuration.getShowTransferType(), configuration.getShowLoginInfo(),
            configuration.getShowAccountLink(), configuration.getShowSearch(),configuration.getDocumentViewerEnabled(), configuration.getUseFlashUploadComponent(), configuration.getUploadForms());
    }

    /**
     * Sets the defaults: timeout 600000, the five page toggles on, flash upload off and no upload
     * forms. documentViewerEnabled stays false, and languages, logo, URL and autoLogoutTimeout
     * stay null.
     */
    public HttpConfiguration() {
        this.connectionTimeout = DEFAULT_TIMEOUT;
        this.showButtonsShortcuts = true;
        this.showTransferType = true;
        this.showLoginInfo = true;
        this.showAccountLink = true;
        this.showSearch = true;
        this.useFlashUploadComponent = false;
        this.uploadForms = new Form[0];
    }

    public TaggedProperties[] getLanguages() {
        return (languages != null) ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        return logo;
    }

    public byte[] getLogoBytes() {
        // Returns a new empty array when no logo is set; otherwise returns what logo.toByteArray
        // produces.
        return (logo != null) ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return autoLogoutTimeout;
    }

    public void setAutoLogoutTimeout(AutoLogoutTimeout timeout) {
        this.autoLogoutTimeout = timeout;
    }

    public boolean getShowButtonsShortcuts() {
        return showButtonsShortcuts;
    }

    public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
        this.showButtonsShortcuts = showButtonsShortcuts;
    }

    public String getRedirectionUrl() {
        return (redirectionUrl != null) ? redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Unlike the full constructor, this setter refuses 0 and any negative value. checkMessage
        // is the text given to Assert.
        Assert.greater(connectionTimeout, 0L, checkMessage);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getShowTransferType() {
        return showTransferType;
    }

    public void setShowTransferType(boolean showTransferType) {
        this.showTransferType = showTransferType;
    }

    public boolean getDocumentViewerEnabled() {
      return this.documentViewerEnabled;
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
      this.documentViewerEnabled = documentViewerEnabled;
    }

    public boolean getUseFlashUploadComponent() {
      return this.useFlashUploadComponent;
    }

    public void setUseFlashUploadComponent(boolean useFlashUploadComponent) {
      this.useFlashUploadComponent = useFlashUploadComponent;
    }

	public Form[] getUploadForms() {
		return uploadForms != null ? uploadForms : new Form[0];
	}

	public void setUploadForms(Form[] uploadForms) {
		this.uploadForms = uploadForms;
	}

    public boolean getShowSearch() {
	    return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
	    this.showSearch = showSearch;
    }

    /**
     * For each stored language, adds every key of p that Algorithms.difference reports as missing
     * from that language's keys, using p's value; keys the language already has keep their own
     * values. For example, if p holds a and b and a language holds only a, then b is copied in and
     * a is left untouched. Walks the languages field directly, not getLanguages.
     */
    public void correctLanguages(TaggedProperties p) {
        Set l = p.keySet();
        for (TaggedProperties prop : languages) {
            // A new iterator over p's keys is requested for each language, so every pass starts
            // from p's first key.
            for (Object key : Algorithms.difference(l.iterator(), prop.keySet(), new Equal())) {
                prop.put(key, p.get(key));
            }
        }
    }

    /**
     * Changes only a one-character input, XORing that character with 38; any other length passes
     * through.
     */
    private static char[] toScrambledChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1 ){
            c[0] = (char) (c[0] ^ 38);
        }
        return c;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5 (13, 1, 119, 17, 38),
     * then returns the interned String.
     */
    private static String unscramble(char[] s) {
        for (int i = 0,l = s.length; i < l ; i++) {
            s[i] = (char) (s[i] ^ (
                (i % 5 == 0) ? 13:(
                    (i % 5 == 1) ? 1:(
                        (i % 5 == 2) ? 119:(
                            (i % 5 == 3) ? 17:38)))));
        }
        return new String(s).intern();
    }

		/**
		 * The message handed to Assert by setConnectionTimeout.
		 */
		private static final String checkMessage = unscramble(toScrambledChars(""));
}
