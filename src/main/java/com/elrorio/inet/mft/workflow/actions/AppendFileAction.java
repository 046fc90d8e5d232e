/*
 * Appends the message text, followed by a line terminator read from a system property, to the end
 * of the file at the given path. execute opens a RandomAccessFile in openMode, seeks to its
 * current length, writes both pieces of text and closes the file in a finally block. The setters
 * store values without validation.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.File;
import java.io.RandomAccessFile;

public class AppendFileAction extends AbstractAction {

  private static final String DESCRIPTION = unscramble(scramble(""));
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
          new PropertyDescriptor(unscramble(scramble("")), true, new FileField()),
          new PropertyDescriptor(unscramble(scramble("")), true, new MemoField()),
          LOG_ACTION_DESCRIPTOR
  };

  private static final String openMode = unscramble(scramble(""));
  /**
   * Read once when the class loads and reused for every append.
   */
  private static final String LINE = System.getProperty(unscramble(scramble("")));

  private String file;
  private String message;

  @Override
  protected void execute() throws Exception {
      RandomAccessFile f = new RandomAccessFile(new File(file), openMode);
      try {
        // Seeking to the current length makes the writes append; without it they would start at
        // offset 0 and overwrite existing content.
        f.seek(f.length());
        // getBytes uses the platform default charset, so the bytes on disk depend on the JVM's
        // settings.
        f.write(message.getBytes());
        f.write(LINE.getBytes());
      } finally {
        // Closing in finally releases the file handle even when a write throws.
        f.close();
      }
  }

  public void setFile(String file) {
    this.file = file;
  }

  public String getFile() {
    return file;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  private static char[] scramble(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6d;
    }
    return chars;
  }

  /**
   * Uses the same position-modulo-5 XOR scheme as in the other action, with a different set of
   * keys.
   */
  private static String unscramble(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      char aChar = chars[i];

      switch (i % 5) {
        case 0:
          aChar ^= 18;
          break;
        case 1:
          aChar ^= 2;
          break;
        case 2:
          aChar ^= 14;
          break;
        case 3:
          aChar ^= 'N';
          break;
        default:
          aChar ^= 'm';
          break;
      }

      chars[i] = aChar;
    }

    return new String(chars).intern();
  }
}
