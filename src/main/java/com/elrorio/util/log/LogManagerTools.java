/*
 * Loads java.util.logging settings from a DataSource into the global LogManager. A failure to open
 * or parse the stream is not thrown; it is logged as a warning on the root logger, and the stream
 * is closed in finally either way. Every member is static, and the private constructor stops
 * instantiation.
 */
package com.elrorio.util.log;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataSource;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogManagerTools
{
  public static boolean verboseEnabled;

  public static void initLogManager(DataSource source)
  {
    boolean verbose = LogManagerTools.verboseEnabled;
    LogManager manager = LogManager.getLogManager();
    InputStream in = null;
    try
    {
      in = source.getInputStream();
      // readConfiguration replaces the LogManager's current logging properties with the ones in
      // the stream, so it affects every logger in the JVM.
      manager.readConfiguration(in);
    }
    catch(Exception e)
    {
      // The empty name selects the root logger, so this warning goes to the root handlers and the
      // method returns normally.
      Logger.getLogger("").log(Level.WARNING, s, e);
    }
    finally
    {
      IOTools.close(in);
    }
    if (verbose)
    {
      int count = AbstractEvent.counter;
      count++;
      AbstractEvent.counter = count;
    }
  }

  private static final String s = decodeString(toXorChars(""));

  private LogManagerTools()
  {
  }

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
      c[0] ^= 0x25;
    return c;
  }

  private static String decodeString(char[] s) {
    for (int i = 0, n = s.length; i < n; i++) {
      char c = s[i];
      switch(i % 5) {
        case 0: c ^= 0x4F; break;
        case 1: c ^= 0x6A; break;
        case 2: c ^= 0x63; break;
        case 3: c ^= 0x2B; break;
        default: c ^= 0x25;
      }
      s[i] = c;
    }
    return new String(s).intern();
  }
}
