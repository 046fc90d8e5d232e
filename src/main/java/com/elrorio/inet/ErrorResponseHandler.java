package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * The ErrorResponseHandler class binds itself to a session and replies to each
 * request with a status code: one for success, one for a <code>HandleException</code>
 * and one for any other failure.
 *
 */
public class ErrorResponseHandler extends CreateDirectoryHandler {
  
    private static final String[] messages = {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    
   // The array of handlers to attach to the session
   private static final EventHandler2[] handlers4 = new EventHandler2[] {
		new ProtocolHandler2(),
		new DatagramListener()
    }; 
	
	@Override
	public void handle(BindEvent event) {
		Session session = event.getSession();
		session.bind(ContentCommand.class, this);
		attachAll(session, handlers4);
	}
	
	@Override
	protected void sendSuccess(Session session, long requestId) {
		new KeyValueCommand(session,
			                         requestId,
			                         0,
			                         "",
			                         "").send();
		
	}
	
	@Override
	protected void sendError(Session session,
									   long requestId,
		                                    Throwable thrown) {
		
		if (thrown instanceof HandleException)
			new KeyValueCommand(session,
			                         requestId,
			                         3,
			                         messages[1],
			                         messages[0]).send();
		else
			new KeyValueCommand(session,
		                         requestId,
		                         4,
		                         messages[2],
		                         messages[0]).send();
	}

	// Reverses the XOR masking of the string constants
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 5;
		return chars;
	}

	private static String decodeString(char[] c) {
		for (int x = 0, len = c.length; x < len; x++) {
			c[x] ^= x % 5 == 0 ? 44 : x % 5 == 1 ? 31 : x % 5 == 2 ? 24 : x % 5 == 3 ? 39 : 5;
		}
		return new String(c).intern();
	}
	
}
