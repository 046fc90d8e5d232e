/*
 * Describes a directory-backed datastore service, also typed as both a file datastore and a local
 * datastore, with the directory as its only state. Equality and hashing go through getDirectory,
 * so an instance with no directory set compares and hashes as if its directory were the empty
 * string.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.LocalDatastore;
import com.elrorio.inet.mft.datastore.FileDatastore;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor, FileDatastore, LocalDatastore {
  private String directory;
  private static final String label = xorDecode(toCharBuffer(""));

  public FileStoreServiceDescriptor(String directory) {
    setDirectory(directory);
  }

  public FileStoreServiceDescriptor() {
  }

  public FileStoreServiceDescriptor(FileStoreServiceDescriptor d) {
    // Copies through setDirectory, so the source's directory must pass Assert.isValidString.
    this(d.directory);
  }

  public String getDirectory() {
    return directory != null ? directory : "";
  }

  public void setDirectory(String directory) {
    Assert.isValidString(directory);
    this.directory = directory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) o;

    // Using getDirectory rather than the field keeps a null directory from throwing here; two
    // unset instances are equal.
    return getDirectory().equals(that.getDirectory());
  }

  @Override
  public int hashCode() {
    return getDirectory().hashCode();
  }

  @Override
  public String toString() {
    // Returns one fixed text rather than the directory.
    return label;
  }

  private static char[] toCharBuffer(String input) {
    char[] buffer = input.toCharArray();
    if (buffer.length == 1) {
      buffer[0] ^= ':';
    }
    return buffer;
  }

  // Decodes an obfuscated string constant in place.
  private static String xorDecode(char[] input) {
    int len = input.length;
    // Each character is XORed in place with a key chosen by its index modulo five.
    for (int i = 0; i < len; i++) {
      switch (i % 5) {
        case 0:
          input[i] ^= '7';
          break;
        case 1:
          input[i] ^= 'z';
          break;
        case 2:
          input[i] ^= '\016';
          break;
        case 3:
          input[i] ^= 'J';
          break;
        case 4:
          input[i] ^= ':';
          break;
      }
    }
    return new String(input).intern();
  }
}
