package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class DataBlockCommand extends PendingMessage {

	public DataBlockCommand(Session session, long sequence, byte[] data) {
		super(session);
		this.sequence = sequence;
		Assert.notNull(data);
		this.data = data;
	}

	public long getSequence() {
		return sequence;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Returns the name of this message.
	 *
	 * @return the name of this message
	 */
	@Override
	public String getName() {
		return names[0];
	}

	/**
	 * Returns a string representing the parameters of this message.
	 *
	 * @return a string representing the parameters of this message
	 */
	@Override
	public String getParametersString() {
		return names[2] + id + names[5] + sequence + names[1] + data.length + names[4] +
		        HexFormat.formatData(data, 0, displayLength(data.length)) + names[3];
	}

	/**
	 * Processes the data-block command.
	 *
	 * @param obj the <code>EventHandler</code> to process this event
	 */
	@Override
	protected void accept(EventHandler obj) {
		((DataBlockCommandHandler)obj).handle(this);
	}

	private final long sequence;
	private final byte[] data;

  private static final String names[] = {
	        decrypt(toCharBuffer("")),
	        decrypt(toCharBuffer("")),
	        decrypt(toCharBuffer("")),
	        decrypt(toCharBuffer("")),
	        decrypt(toCharBuffer("")),
	        decrypt(toCharBuffer(""))
        };
  private static char[] toCharBuffer(String s) {
            char[] ac = s.toCharArray();
            if(ac.length == 1)
            ac[0] ^= 56;
            return ac;
  }

  private static String decrypt(char[] ac) {
            for(int i = 0; i < ac.length; i++) {
            char c1;
            switch(i % 5) {
            case 0:
            c1 = 54;
            break;

  case 1:
  c1 = 27;
  break;

  case 2:
  c1 = 3;
  break;

  case 3:
  c1 = 109;
  break;

  default:
  c1 = 56;
  break;
  }
            ac[i] ^= c1;
            }

  return (new String(ac)).intern();
  }    
}
