package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class TextDataCommand extends PendingMessage {

	public TextDataCommand(Session session, byte[] data) {
		super(session);
		Assert.notNull(data);
		this.data = data;
	}

	public TextDataCommand(Session session, String text) {
	  this(session, StringTools.encode(text, names[2]));
  }

	/**
	 * Returns the raw data.
	 *
	 * @return the raw data
	 */
	public byte[] getData() {
		return data;
	}

  public String getText() {
	  return StringTools.decode(data, names[2]);
  }

  /**
	 * Returns the name of this message.
	 *
	 * @return the name of this message
	 */
	@Override
	public String getName() {
		return names[3];
	}

	/**
	 * Returns a string representing the parameters of this message.
	 *
	 * @return a string representing the parameters of this message
	 */
	@Override
	public String getParametersString() {
		return names[1] + id + names[0] + getText();
	}

	/**
	 * Processes the command.
	 *
	 * @param obj the <code>EventHandler</code> to process this event
	 */
	@Override
	protected void accept(EventHandler obj) {
		((SessionListener)obj).handle(this);
	}

	private final byte[] data;

	private static final String[] names = {
	    decrypt(toCharBuffer("")),
	    decrypt(toCharBuffer("")),
	    decrypt(toCharBuffer("")),
	    decrypt(toCharBuffer(""))
	};


    private static char[] toCharBuffer(String s) {
        char[] ac = s.toCharArray();
        if(ac.length == 1) ac[0] ^= 44;
        return ac;
    }

    private static String decrypt(char[] ac) {
		for(int i = 0; i < ac.length; i++) {
            char c;
            switch(i % 5) {
                case 0: c =5; break;
                case 1: c =74; break;
                case 2: c =85; break;
                case 3: c =13; break;
                    default: c =44;
            }
            ac[i] ^= c;
		}
		return (new String(ac)).intern();
    }
}
