/*
 * Reads and writes a public key as a text file framed by marker lines, keeping the SSH key blob
 * coding inherited from SshPublicKeyFile and replacing only the text layout. loadData skips lines
 * until one contains markers[2], gathers trimmed body lines until one contains markers[4], and
 * decodes them as Base64; saveData writes markers[1], the Base64 body and markers[0] on three
 * lines.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/** Public Key file in the PuTTY format */
public class PuttyPublicKeyFile extends SshPublicKeyFile {

  private final static String[] markers = new String[] {
      unscramble(scramble("")),
      unscramble(scramble("")),
      unscramble(scramble("")),
      unscramble(scramble("")),
      unscramble(scramble("")),
  };

  public PuttyPublicKeyFile(final File file) {
    super(file);
  }

  @Override
  protected byte[] loadData(final BufferedReader reader) throws IOException {
    // When KeyPairRecord.controlFlag is set, only the first kept body line after the start marker
    // is collected.
    final boolean controlFlag = KeyPairRecord.controlFlag;
    String line;
    for (;;) {
      line = reader.readLine();
      if (line == null) {
        break;
      }
      if (line.indexOf(markers[2]) != -1) {
        final StringBuffer buffer = new StringBuffer();
        for (;;) {
          line = reader.readLine();
          if (line == null) {
            break;
          } else if (line.indexOf(markers[4]) != -1) {
            break;
          } else if (line.startsWith(markers[3])) {
            // Lines starting with markers[3] are left out of the Base64 body.
            continue;
          }
          buffer.append(
            line.trim()
          );
          if (controlFlag) {
            break;
          }

        }
        // Reached on the end marker or at end of input, so a body with no end marker is still
        // decoded.
        return Base64Format.parseData(
          buffer.toString()
        );
      }
    }
    // If no line holds the start marker, an empty array is returned rather than an exception.
    return new byte[0];
  }

  @Override
  protected void saveData(final byte[] data, final BufferedWriter writer) throws IOException {
    writer.write(
      markers[1]
    );
    writer.newLine();
    writer.write(
      Base64Format.formatData(data)
    );
    writer.newLine();
    writer.write(
      markers[0]
    );
    writer.newLine();
  }

  private final static char[] scramble(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x3A;
    }

    return c;
  }

  /**
   * Each character is XORed with a five-value key by position (index 6 uses key[1]), and the
   * result is interned.
   */
  private final static String unscramble(char[] c) {
    for (int i = 0, e = c.length; i < e; i++) {
      c[i] ^= new int[] {0x58, 0x4F, 0xC, 0x44, 0x3A}[i%5];
    }
    return (new String(c)).intern();
  }
}
