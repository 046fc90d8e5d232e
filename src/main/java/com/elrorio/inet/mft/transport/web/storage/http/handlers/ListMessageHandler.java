/*
 * Registers one instance for list and refresh messages when a session is bound, storing each
 * message class under a decoded session attribute key. It answers a list message by rendering the
 * base class's list view into the message's response and then marking the message handled. The
 * keys are decoded once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler {
	
    /**
     * Two keys decoded at class load; index 1 is stored against the list message class and index 0
     * against the refresh message class.
     */
    private static final String[] resourceKeys;
    
    public ListMessageHandler() {
    }

	public void handle(BindEvent bindEvent) {
		Session session = bindEvent.getSession();
		// Each message class is recorded as a session attribute just before this same instance is
		// bound for it.
		session.setAttribute(resourceKeys[1], ListMsg.class); //$NON-NLS-1$
		session.bind(ListMsg.class, this);
		session.setAttribute(resourceKeys[0], RefreshMsg.class); //$NON-NLS-1$
		session.bind(RefreshMsg.class, this);
	}

	public void handle(ListMsg message) {
		createListView(message).render(message.getRequest(), message.getResponse());
		// The message is marked handled only after rendering returns, so an exception from render
		// leaves it unhandled.
		message.setHandled();
	}

    
	/**
	 * Only a single-character string is altered here; any other length passes through unchanged to
	 * decodeString.
	 */
	private static char[] toXorChars(String xorString) {
		char[] value = xorString.toCharArray();
		if (value.length == 1) {
			value[0] ^= (char) 61;
		}
		return value;
	}

	/**
	 * Works in place on the array it receives: each character is XORed with a key chosen by its
	 * index modulo 5, so the key pattern repeats every five characters. The result is interned.
	 */
	private static String decodeString(char[] encodedString) {
		char[] result = encodedString;
		for (int i = 0, len = result.length; i < len; i++) {
			char current = result[i];
			int key;
			switch (i
					% 5) {
			case 0:
				key = (int) 1;
				break;
			case 1:
				key = (int) 12;
				break;
			case 2:
				key = (int) 16;
				break;
			case 3:
				key = (int) 77;
				break;
			default:
				key = (int) 61;
			}
			current ^= key;
			result[i] = current;
		}
		return (new String(result)).intern();
	}

    static {
        resourceKeys = new String[] { decodeString(toXorChars("")), //$NON-NLS-1$
                decodeString(toXorChars(""))}; //$NON-NLS-1$
    }

}
