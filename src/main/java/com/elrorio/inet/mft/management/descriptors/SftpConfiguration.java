/*
 * Holds the settings of an SFTP server: banners, a version string, the four algorithm lists, a
 * connection timeout, and receive and send buffer sizes. Constructors that take values route them
 * through the setters, so the null, length and range checks apply. The copy constructor reads the
 * source's getters, and the map constructor then overrides fields from non-null map entries keyed
 * by the public name constants. Getters replace unset strings and arrays with empty ones. The name
 * constants and the validation message are computed at class initialization by toCharBuffer and
 * decodeString.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class SftpConfiguration implements Configuration {
  /**
   * These are the map keys read by the map-taking constructor, each computed once when the class
   * is initialized.
   */
  public static final String STARTUP_BANNER = decodeString(toCharBuffer(""));  // NON-NLS
  public static final String SOFTWARE_VERSION = decodeString(toCharBuffer("")); // NON-NLS
  public static final String AUTH_BANNER = decodeString(toCharBuffer(""));  // NON-NLS
  public static final String SUPPORTED_KEXES = decodeString(toCharBuffer("")); // NON-NLS
  public static final String SUPPORTED_CIPHERS = decodeString(toCharBuffer("")); // NON-NLS
  public static final String SUPPORTED_MACS = decodeString(toCharBuffer("")); // NON-NLS
  public static final String SUPPORTED_COMPRESSIONS = decodeString(toCharBuffer("")); // NON-NLS
  public static final String CONNECTION_TIMEOUT = decodeString(toCharBuffer("")); // NON-NLS
  private static final String validationMessage = decodeString(toCharBuffer(""));
  private String startupBanner;
  private String softwareVersion;
  private String authBanner;
  /**
   * The algorithm arrays are stored and returned by reference and are never copied, so callers and
   * copies made by the copy constructor share one array instance.
   */
  private String[] supportedKexes;
  private String[] supportedCiphers;
  private String[] supportedMacs;
  private String[] supportedCompressions;
  /**
   * This is zero after the no-argument constructor, and setConnectionTimeout accepts zero or more.
   */
  private long connectionTimeout;
  private Integer receiveBufferSize;
  private Integer sendBufferSize;

  public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String[] supportedKexes, String[] supportedCiphers,
                           String[] supportedMacs, String[] supportedCompressions, long connectionTimeout, Integer receiveBufferSize, Integer sendBufferSize) {
    setStartupBanner(startupBanner);
    setSoftwareVersion(softwareVersion);
    setAuthBanner(authBanner);
    setSupportedKexes(supportedKexes);
    setSupportedCiphers(supportedCiphers);
    setSupportedMacs(supportedMacs);
    setSupportedCompressions(supportedCompressions);
    setConnectionTimeout(connectionTimeout);
    setReceiveBufferSize(receiveBufferSize);
    setSendBufferSize(sendBufferSize);
  }

  /**
   * This reads through the getters rather than the fields, so a source field that was never set
   * arrives as an empty string or empty array before the main constructor's setters see it.
   */
  public SftpConfiguration(SftpConfiguration configuration) {
    this(configuration.getStartupBanner(),
         configuration.getSoftwareVersion(),
         configuration.getAuthBanner(),
         configuration.getSupportedKexes(),
         configuration.getSupportedCiphers(),
         configuration.getSupportedMacs(),
         configuration.getSupportedCompressions(),
         configuration.getConnectionTimeout(),
         configuration.getReceiveBufferSize(),
         configuration.getSendBufferSize());
  }

  /**
   * Starts from a copy and overrides only keys whose map value is non-null, so absent keys keep
   * the copied values, and a null map yields a plain copy. Each value is cast to its field's type,
   * so an Integer stored under CONNECTION_TIMEOUT throws ClassCastException rather than being
   * widened. The receive and send buffer sizes are not read from the map.
   */
  public SftpConfiguration(SftpConfiguration configuration, Map properties) {
    this(configuration);
    if (properties == null) {
      return;
    }

    String startupBannerProperty = (String) properties.get(STARTUP_BANNER);
    if (startupBannerProperty != null) {
      setStartupBanner(startupBannerProperty);
    }

    String softwareVersionProperty = (String) properties.get(SOFTWARE_VERSION);
    if (softwareVersionProperty != null) {
      setSoftwareVersion(softwareVersionProperty);
    }

    String authBannerProperty = (String) properties.get(AUTH_BANNER);
    if (authBannerProperty != null) {
      setAuthBanner(authBannerProperty);
    }

    String[] supportedKexesProperty = (String[]) properties.get(SUPPORTED_KEXES);
    if (supportedKexesProperty != null) {
      setSupportedKexes(supportedKexesProperty);
    }

    String[] supportedCiphersProperty = (String[]) properties.get(SUPPORTED_CIPHERS);
    if (supportedCiphersProperty != null) {
      setSupportedCiphers(supportedCiphersProperty);
    }

    String[] supportedMacsProperty = (String[]) properties.get(SUPPORTED_MACS);
    if (supportedMacsProperty != null) {
      setSupportedMacs(supportedMacsProperty);
    }

    String[] supportedCompressionsProperty = (String[]) properties.get(SUPPORTED_COMPRESSIONS);
    if (supportedCompressionsProperty != null) {
      setSupportedCompressions(supportedCompressionsProperty);
    }

    Long connectionTimeoutProperty = (Long) properties.get(CONNECTION_TIMEOUT);
    if (connectionTimeoutProperty != null) {
      setConnectionTimeout(connectionTimeoutProperty);
    }
  }

  public SftpConfiguration() {
  }

  public String getStartupBanner() {
    return startupBanner != null ? startupBanner : "";
  }

  public void setStartupBanner(String value) {
    Assert.notNull(value);
    startupBanner = value;
  }

  public String getSoftwareVersion() {
    return softwareVersion != null ? softwareVersion : "";
  }

  public void setSoftwareVersion(String value) {
    Assert.notNull(value);
    softwareVersion = value;
  }

  public String getAuthBanner() {
    return authBanner != null ? authBanner : "";
  }

  public void setAuthBanner(String value) {
    Assert.notNull(value);
    authBanner = value;
  }

  /**
   * An unset list yields a new empty array on each call, so writing into that result changes
   * nothing stored. A set list returns the stored array itself.
   */
  public String[] getSupportedKexes() {
    return supportedKexes != null ? supportedKexes : new String[0];
  }

  /**
   * The length must exceed zero. The other three algorithm setters apply the same check with
   * validationMessage.
   */
  public void setSupportedKexes(String[] value) {
    Assert.greater(value.length, 0L, validationMessage);
    this.supportedKexes = value;
  }

  public String[] getSupportedCiphers() {
    return supportedCiphers != null ? supportedCiphers : new String[0];
  }

  public void setSupportedCiphers(String[] value) {
    Assert.greater(value.length, 0L, validationMessage);
    supportedCiphers = value;
  }

  public String[] getSupportedMacs() {
    return supportedMacs != null ? supportedMacs : new String[0];
  }

  public void setSupportedMacs(String[] value) {
    Assert.greater(value.length, 0L, validationMessage);
    supportedMacs = value;
  }

  public String[] getSupportedCompressions() {
    return supportedCompressions != null ? supportedCompressions : new String[0];
  }

  public void setSupportedCompressions(String[] value) {
    Assert.greater(value.length, 0L, validationMessage);
    supportedCompressions = value;
  }

  public long getConnectionTimeout() {
    return connectionTimeout;
  }

  public void setConnectionTimeout(long value) {
    Assert.greaterOrEqual(value, 0L, validationMessage);
    connectionTimeout = value;
  }

  public Integer getReceiveBufferSize() {
    return receiveBufferSize;
  }

  public void setReceiveBufferSize(Integer value) {
    receiveBufferSize = value;
  }

  public Integer getSendBufferSize() {
    return sendBufferSize;
  }

  public void setSendBufferSize(Integer value) {
    sendBufferSize = value;
  }

  /**
   * Copies the literal into a fresh char array. A single-character literal gets an extra XOR with
   * 0x1a here, and then 0x05 as index 0 in decodeString. Longer literals pass through unchanged.
   */
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x1a);
    }
    return chars;
  }

  /**
   * Rewrites the array in place, XOR-ing each character with one of five masks picked by index
   * modulo 5. For example, index 7 gives 7 % 5 = 2 and mask 0x28. The result is interned, so equal
   * results share one String instance.
   */
  private static String decodeString(char[] encrypted) {
    for (int i = 0, n = encrypted.length; i < n; i++) {
      char ch = encrypted[i];
      int pos = i % 5;
      char mask = 0;
      switch (pos) {
        case 0:
          mask = 0x05;
          break;
        case 1:
          mask = 0x2b;
          break;
        case 2:
          mask = 0x28;
          break;
        case 3:
          mask = 0x53;
          break;
        default:
          mask = 0x1a;
          break;
      }
      ch = (char) (ch ^ mask);
      encrypted[i] = ch;
    }
    return new String(encrypted).intern();
  }
}
