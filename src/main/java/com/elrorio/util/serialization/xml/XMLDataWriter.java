/*
 * Serializes one object per call to an output stream through java.beans XMLEncoder, and applies a
 * process-wide table of PersistenceDelegate overrides to each encoder. The static table gets a
 * delegate for ByteArrayShell at class load, and registerDelegate and unregisterDelegate can
 * change it later. write copies every entry present at that moment into a fresh encoder, so a
 * registration affects only writes that start after it. The encoder is closed whether encoding
 * succeeds or fails, and closing an XMLEncoder also closes the caller's stream.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.serialization.DataWriter;

import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class implements {@link com.elrorio.util.serialization.DataWriter} interface
 * to write data in XML format using standard java.beans XML encoding utility.
 * 
 *
 * @see XMLEncoder
 */
public class XMLDataWriter<T> implements DataWriter<T> {

	/**
	 * Keyed by the class whose encoding is overridden; registering the same class again replaces
	 * the earlier delegate.
	 */
	private static final Map<Class, PersistenceDelegate> delegates = CollectionTools.newMap();

	static {
		registerDelegate(ByteArrayShell.class, new ByteArrayShell.Delegate());
	}

	public static synchronized void registerDelegate(Class type, PersistenceDelegate delegate){
		delegates.put(type, delegate);
	}

	public static synchronized void unregisterDelegate(Class type){
		delegates.remove(type);
	}

	/**
	 * Returns this so that several writes can be chained on the same writer.
	 */
	public DataWriter<T> write(T data, OutputStream stream) throws IOException {
		XMLEncoder encoder = new XMLEncoder(stream);
		try {
			setupDelegates(encoder);
			encoder.writeObject(data);
			// Flushing writes out the pending statements before close; close then runs in the
			// finally block even when writeObject throws, so the stream is released on failure
			// too.
			encoder.flush();
		} finally {
			close(encoder);
		}

		return this;
	}

	private void setupDelegates(XMLEncoder encoder) {
		for (Map.Entry<Class, PersistenceDelegate> entry : delegates.entrySet()) {
			encoder.setPersistenceDelegate(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * A failure while closing is logged as a warning instead of thrown, so it cannot replace an
	 * exception already leaving write through the finally block.
	 */
	private void close(XMLEncoder encoder) {
		if (encoder == null) return;

		try {
			encoder.close();
		} catch (Exception e){
			Logger.getLogger(messages[1]).log(Level.WARNING, messages[0], e);
		}
	}

	/**
	 * Index 1 is the logger name and index 0 the warning text used by close; both are built once
	 * at class load by the two helpers below.
	 */
	private static final String[] messages = {
			decodeString(encodeChars("")),
			decodeString(encodeChars(""))
	};

      // XORs the first character of strings shorter than two characters
      private static char[] encodeChars(final String string)
      {
            char[] chars = string.toCharArray();
            if (chars.length == 1)
                  chars[0] ^= 13;
            return chars;
      }


      // XORs each character with a key that repeats every five positions
      private static String decodeString(final char[] chars)
      {
            int len = chars.length;
            for (int i = 0; i < len; i++)
            {
                  char c = chars[i];
                  switch (i % 5)
                  {
                        case 0:
                              c ^= 30;
                              break;
                        case 1:
                              c ^= 17;
                              break;
                        case 2:
                              c ^= 92;
                              break;
                        case 3:
                              c ^= 26;
                              break;
                        default:
                              c ^= 13;
                  }
                  chars[i] = c;
            }
            return new String(chars).intern();
      }


}
