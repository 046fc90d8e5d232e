package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event requests a name for the specified index.
 */
public final class IndexedRequest extends AbstractDomainEvent {

	/**
	 * Name index.
	 */
	private final int index;
	
	/**
	 * Name for the index.
	 */
	private String name;

	private static final String indexMessage = decodeString(unmaskChars(""));
	
	public IndexedRequest(Domain domain, int index) {
		super(domain);
		Assert.greaterOrEqual(index, 0L, indexMessage);
		this.index = index;
	}

	/**
	 * Returns index of the name.
	 * 
	 * @return name index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns the name.
	 * 
	 * @return name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name name.
	 */
	public void setName(String name) {
		Assert.notNull(name);
		this.name = name;
		setHandled();
	}
	
	/**
	 * Dispatch event and return encapsulated event.
	 * 
	 * @return encapsulated event.
	 */
	public IndexedRequest checkHandled() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}
	
	@Override
	protected void accept(EventHandler handler) {
 		((ConnectEvent) handler).handleLogRequest(this);
	}

	private static char[] unmaskChars(String input) {
		final char chars[] = input.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x54;
		return chars;
	}

	private static String decodeString(final char[] codedChars) {
		int i = 0;
		final char chars[] = codedChars;
		for (int l = chars.length; i < l; i++) {
			final char _tmp = chars[i];
			int rand;
			switch (i % 5) {
				case 0:
					rand = 39;
					break;
				case 1:
					rand = 73;
					break;
				case 2:
					rand = 105;
					break;
				case 3:
					rand = 90;
					break;
				default:
					rand = 84;
					break;
			}
			chars[i] = (char) (_tmp ^ rand);
		}

		return (new String(chars)).intern();
	}
}
