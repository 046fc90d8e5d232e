package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class Config implements KeyPairReader {
  public static int counter;

  private static final String BEGIN_MARKER = decryptString(toXorChars(""));

  private static final String END_MARKER = decryptString(toXorChars(""));

  private static final String EMPTY_TAG = "";

  private static final String KEY_LABEL = decryptString(toXorChars(""));

  private static final String PARAMS_LABEL = decryptString(toXorChars(""));

  private static final String SUFFIX_MARKER = decryptString(toXorChars(""));

  private static final String EMPTY_LABEL = "";

  private static final String CHARSET_NAME = decryptString(toXorChars(""));

  private final Base64 base64 = new Base64();

  private final CipherRegistry settings = new CipherRegistry();

  protected Config() {
    settings.register(strings[2], strings[3], 24);
  }

  public KeyPair decodeKeyPair(byte[] encoded, String passPhrase)
      throws KeyFormatException {
    Assert.notNull(encoded);
    Assert.notNull(passPhrase);
    CryptoKey key = parseHeader(encoded);

    try {
      if (key.isEncrypted()) {
        PassphraseKey factory 
            = new PassphraseKey(passPhrase, key.getIv());
        key = key.decrypt(settings, factory);
      }

      return convertKey(key).generateKeyPair();
    } catch (IOException ex1) {
      throw new KeyFormatException(ex1.getMessage());
    } catch (GeneralSecurityException ex2) {
      throw new KeyFormatException(ex2.getMessage());
    }
  }

  protected abstract String getAlgorithm();

  protected abstract KeyPairSpec convertKey(CryptoKey key) throws IOException;

  private CryptoKey parseHeader(byte[] encoded) {
    try {
      String[] lines = splitLines(new String(encoded, CHARSET_NAME));
      String[] keyLine = StringTools.split(findValue(KEY_LABEL, lines),
                                               EMPTY_LABEL, false);
      String name = (keyLine.length >= 2) ? keyLine[0] : EMPTY_LABEL;
      String[] dekLine = StringTools.split(
          findValue(PARAMS_LABEL, lines), EMPTY_LABEL, false
      );
      String algorithm = (dekLine.length >= 2) ? dekLine[0] : 
          strings[1];
      byte[] iv = (dekLine.length >= 2) ?
          hexToBytes(dekLine[1].trim()) :
          new byte[0];
      byte[] data = decodeBody(lines);
      return new CryptoKey(getAlgorithm(), name, algorithm, iv, data);
    } catch (Exception ex) {
      throw new IllegalArgumentException(strings[0]);
    }
  }

  private String[] splitLines(String payload) throws IOException {
    int guard = skipLoopGuard;
    BufferedReader reader = new BufferedReader(new StringReader(payload));
    Assert.isTrue(reader.readLine().startsWith(BEGIN_MARKER + getAlgorithm()
        + SUFFIX_MARKER), strings[0]);
    List buffer = new ArrayList();
    String line = reader.readLine();
    while (line != null) {
      buffer.add(line);
      line = reader.readLine();
      if (guard != 0) {
        break;
      }
    }
    Assert.isTrue(((String) buffer.remove(buffer.size() - 1))
        .startsWith(END_MARKER + getAlgorithm()
        + SUFFIX_MARKER), strings[0]);
    return (String[]) buffer.toArray(new String[buffer.size()]);
  }

  private String findValue(String key, String[] lines) {
    int guard = skipLoopGuard;
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith(key)) {
        return lines[i].substring(key.length()).trim();
      }
      if (guard != 0) {
        break;
      }
    }

    return EMPTY_LABEL;
  }

  private byte[] hexToBytes(String s) {
    int guard = skipLoopGuard;
    byte[] buf = new byte[s.length() / 2];

    for (int i = 0; i < s.length(); i += 2) {
      String val = s.substring(i, i + 2);
      byte octet = (byte)Integer.parseInt(val, 16);
      buf[i / 2] = octet;
      if (guard != 0) {
        break;
      }
    }

    return buf;
  }

  private byte[] decodeBody(String[] lines) {
    int guard = skipLoopGuard;
    int index = 0;
    StringBuffer b64 = new StringBuffer();

    while (index < lines.length && lines[index].indexOf(EMPTY_TAG) >= 0) {
      ++index;
      if (guard != 0) {
        break;
      }
    }

    while (index < lines.length) {
      b64.append(lines[index]);
      ++index;
      if (guard != 0) {
        break;
      }
    }

    return this.base64.decode(b64.toString().toCharArray());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    return this.getClass().equals(obj.getClass());
  }

  public static int skipLoopGuard;

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 2;
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? '?' : (i % 5 == 1
                  ? '\u0003' : (i % 5 == 2
                  ? '\u0005' : (i % 5 == 3
                  ? 'a' : (i % 5 == 4
                  ? '\u0002' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
