/*
 * Holds the web front-end settings: per-language TaggedProperties, an optional logo, a redirection
 * URL and four display flags. Constructors route values through the setters, and the logo is set
 * only when present. correctLanguages fills each language's missing keys from a default set,
 * mutating the shared property objects. LOGO_PIC is computed at class initialization by
 * toCharBuffer and decodeString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

public class WebDavConfiguration implements Configuration {
  public static final String LOGO_PIC = decodeString(toCharBuffer("")); // NON-NLS
  private TaggedProperties[] languages;
  private ByteArrayShell logo;
  private boolean appletAllowed;
  private String redirectionUrl;
  private boolean showLoginInfo;
  private boolean showAccountLink;
  private boolean documentViewerEnabled;

  /**
   * Creates a new <code>WebDavConfiguration</code> instance from the information provided.
   */
  public WebDavConfiguration(TaggedProperties[] languages, ByteArrayShell logo, boolean appletAllowed, String redirectionUrl,
                             boolean showLoginInfo, boolean showAccountLink, boolean documentViewerEnabled) {
    setLanguages(languages);
    // setLogo asserts a non-null value, so a missing logo is skipped here and the field stays
    // null. The copy constructor relies on this when its source has no logo.
    if (logo != null) setLogo(logo);
    setAppletAllowed(appletAllowed);
    setRedirectionUrl(redirectionUrl);
    setShowLoginInfo(showLoginInfo);
    setShowAccountLink(showAccountLink);
    setDocumentViewerEnabled(documentViewerEnabled);
  }

  /**
   * Creates a new <code>WebDavConfiguration</code> instance from the information
   * stored in the configuration provided.
   */
  public WebDavConfiguration(WebDavConfiguration configuration) {
    // Languages and logo are passed by reference, so the copy shares the TaggedProperties objects
    // and the logo shell with its source.
    this(configuration.getLanguages(), configuration.getLogo(), configuration.getAppletAllowed(), configuration.getRedirectionUrl(), configuration
      .getShowLoginInfo(), configuration.getShowAccountLink(), configuration.getDocumentViewerEnabled());
  }

  /**
   * Here appletAllowed and showLoginInfo default to true and the other flags stay false. The full
   * constructor instead takes every flag from its arguments.
   */
  public WebDavConfiguration() {
    appletAllowed = true;
    showLoginInfo = true;
  }

  public TaggedProperties[] getLanguages() {
    return languages != null ? languages : new TaggedProperties[0];
  }

  public void setLanguages(TaggedProperties[] value) {
    Assert.notNull(value);
    languages = value;
  }

  public ByteArrayShell getLogo() {
    return logo;
  }

  /**
   * Returns an empty array rather than null when no logo was set.
   */
  public byte[] getLogoBytes() {
    return logo != null ? logo.toByteArray() : new byte[0];
  }

  public void setLogo(ByteArrayShell value) {
    Assert.notNull(value);
    logo = value;
  }

  public boolean getAppletAllowed() {
    return appletAllowed;
  }

  public void setAppletAllowed(boolean value) {
    appletAllowed = value;
  }

  public String getRedirectionUrl() {
    return redirectionUrl != null ? redirectionUrl : "";
  }

  public void setRedirectionUrl(String value) {
    Assert.notNull(value);
    redirectionUrl = value;
  }

  public boolean getShowLoginInfo() {
    return showLoginInfo;
  }

  public void setShowLoginInfo(boolean value) {
    showLoginInfo = value;
  }

  public boolean getShowAccountLink() {
    return showAccountLink;
  }

  public void setShowAccountLink(boolean value) {
    showAccountLink = value;
  }

  public boolean getDocumentViewerEnabled() {
    return documentViewerEnabled;
  }

  public void setDocumentViewerEnabled(boolean value) {
    documentViewerEnabled = value;
  }

  /**
   * Adds to each language the keys it lacks, taking their values from the given default properties.
   */
  public void correctLanguages(TaggedProperties defaultProperties) {
    // The language objects are changed in place, so copies sharing them also see the added keys.
    // Keys a language already has keep their own values. For example, defaults {a, b} and a
    // language {a} leave a untouched and add b with the default's value.
    Set keys = defaultProperties.keySet();
    for (TaggedProperties langProperties : languages) {
      for (Object key : Algorithms.difference(keys.iterator(), langProperties.keySet(), new Equal())) {
        langProperties.put(key, defaultProperties.get(key));
      }
    }
  }

  /**
   * A single-character literal gets an extra XOR with 0x01. decodeString then applies 0x4c, 0x34,
   * 0x0b, 0x2a or 0x01 by index modulo 5 and interns the result.
   */
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x01);
    }
    return chars;
  }

  private static String decodeString(char[] encrypted) {
    for (int i = 0, n = encrypted.length; i < n; i++) {
      char ch = encrypted[i];
      int pos = i % 5;
      char mask = 0;
      switch (pos) {
        case 0:
          mask = 0x4c;
          break;
        case 1:
          mask = 0x34;
          break;
        case 2:
          mask = 0x0b;
          break;
        case 3:
          mask = 0x2a;
          break;
        default:
          mask = 0x01;
          break;
      }
      ch = (char) (ch ^ mask);
      encrypted[i] = ch;
    }
    return new String(encrypted).intern();
  }
}
