/*
 * Turns message objects into bytes and back using a set of AbstractLineCodec handlers. Each
 * handler is indexed twice: by its one-byte type code for reading and by its message class for
 * writing. read takes the leading type byte and lets the matching handler parse the rest, while
 * write picks the handler by the exact runtime class of the message.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractLineCodec;
import com.elrorio.inet.Resource2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MessageCodec {
    private Map byId;
    private Map byClass;

    private static final String errorMessage = decodeString(decodeChars(""));

    public MessageCodec(AbstractLineCodec handlers[]) {
	Assert.notNull(handlers);
	byId = new HashMap();
	byClass = new HashMap();
	// When two handlers share a type code or a class, the later one replaces the earlier in that
	// map.
	for (int i = 0; i < handlers.length; i++) {
	    AbstractLineCodec handler = handlers[i];
	    byId.put(new Byte(handler.getTypeCode()), handler);
	    byClass.put(handler.getType(), handler);
	}

    }

    public AbstractLineCodec[] getHandlers() {
	// Built from byId, so a handler displaced there by a duplicate type code is left out.
	Collection handlers = byId.values();
	return (AbstractLineCodec[]) handlers.toArray(new AbstractLineCodec[handlers.size()]);
    }

    public Resource2 read(InputStream stream) throws IOException {
	Assert.notNull(stream);
	// End of stream before a type byte gives null, which the transfers treat as the peer having
	// finished.
	int i = stream.read();
	if (i == -1) {
	    return null;
	}
	// The byte read (0 to 255) is cast to a signed byte, so for example 200 becomes -56, matching
	// the Byte keys stored from getTypeCode.
	AbstractLineCodec codec = (AbstractLineCodec) byId.get(new Byte((byte) i));
	if (codec == null) {
	    throw new IOException(errorMessage);
	}
	return codec.read(stream);
    }

    public void write(Resource2 resource, OutputStream stream) throws IOException {
	Assert.notNull(resource);
	Assert.notNull(stream);
	// Exact class lookup, so a subclass of a registered message type finds no handler.
	AbstractLineCodec codec = (AbstractLineCodec) byClass.get(resource.getClass());
	// An unknown class fails an assertion here, while an unknown type code in read throws
	// IOException.
	Assert.isTrue(codec != null, errorMessage);
	codec.write(resource, stream);
    }

    private static char[] decodeChars(String s) {
	char chars[] = s.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= 0x47;
	}
	return chars;
    }

    private static String decodeString(char chars[]) {
	char buffer[] = chars;
	for (int i = 0; i < buffer.length; i++) {
	    char c = buffer[i];
	    switch (i % 5) {
	    case 0:
		c ^= 0x30;
		break;
	    case 1:
		c ^= 5;
		break;
	    case 2:
		c ^= 0x79;
		break;
	    case 3:
		c ^= 0x4b;
		break;
	    default:
		c ^= 0x47;
		break;
	    }
	    buffer[i] = c;
	}
	String string = new String(buffer);
	return string.intern();
    }
}
