/*
 * Describes a file-based log service by target directory, rotation strategy name and size limit,
 * where unset values read back as defaults: the strategy falls back to DEFAULT_STRATEGY and a size
 * of zero or less to DEFAULT_FILE_SIZE. Equality and hashing consider the directory only, so two
 * descriptors that differ just in strategy or size are equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {
  public static final String DAILY_STRATEGY = xorDecode(toCharBuffer(""));
  public static final String WEEKLY_STRATEGY = xorDecode(toCharBuffer(""));
  public static final String MONTHLY_STRATEGY = xorDecode(toCharBuffer(""));
  public static final String DEFAULT_STRATEGY = xorDecode(toCharBuffer(""));
  public static final String FILE_SIZE_STRATEGY = xorDecode(toCharBuffer(""));
  public static final long DEFAULT_FILE_SIZE = 100L * 1024L; // KB
  private static final String[] messages = {xorDecode(toCharBuffer("")), xorDecode(toCharBuffer(""))};
  public static final String[] ALL_STRATEGIES = {
    DEFAULT_STRATEGY,
    WEEKLY_STRATEGY,
    MONTHLY_STRATEGY,
    FileLogServiceDescriptor.FILE_SIZE_STRATEGY};
  private String directory;
  private String strategyName;
  private long fileSize;

  public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
    setDirectory(directory);
    setStrategyName(strategyName);
    setFileSize(fileSize);
  }

  public FileLogServiceDescriptor() {
  }

  public FileLogServiceDescriptor(FileLogServiceDescriptor d) {
    // Goes through the setters, so the source's directory must pass Assert.isValidString and its
    // size must be non-negative; a null strategy is copied as null.
    this(d.directory, d.strategyName, d.fileSize);
  }

  public String getDirectory() {
    return directory != null ? directory : "";
  }

  public void setDirectory(String directory) {
    Assert.isValidString(directory);
    this.directory = directory;
  }

  public String getStrategyName() {
    return strategyName != null ? strategyName : DEFAULT_STRATEGY;
  }

  public void setStrategyName(String strategyName) {
    // Null is accepted and read back as DEFAULT_STRATEGY.
    this.strategyName = strategyName;
  }

  public long getFileSize() {
    // A stored 0, which setFileSize allows, reads back as 100 * 1024 = 102400.
    return fileSize > 0 ? fileSize : DEFAULT_FILE_SIZE;
  }

  public void setFileSize(long fileSize) {
    // Rejects negative sizes only; messages[1] supplies the assertion's message text.
    Assert.greaterOrEqual(fileSize, 0L, messages[1]);
    this.fileSize = fileSize;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final FileLogServiceDescriptor that = (FileLogServiceDescriptor) o;

    // Compares the raw field, so the directory must have been set on this instance.
    return directory.equals(that.directory);

  }

  @Override
  public int hashCode() {
    return directory.hashCode();
  }

  @Override
  public String toString() {
    // Returns one fixed text rather than the field values.
    return messages[0];
  }

  private static char[] toCharBuffer(String input) {
    char[] buffer = input.toCharArray();
    if (buffer.length == 1) {
      buffer[0] ^= '\021';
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
          input[i] ^= '\n';
          break;
        case 1:
          input[i] ^= 'Q';
          break;
        case 2:
          input[i] ^= 'l';
          break;
        case 3:
          input[i] ^= '\026';
          break;
        case 4:
          input[i] ^= '\021';
          break;
      }
    }
    return new String(input).intern();
  }
}
