package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ListingCommand extends PendingMessage {
	
	private final byte[] data;

	private final boolean verbose;

	/**
	 * Creates a new instance
	 * @param session the current session
	 * @param data - the encoded names
	 * @param verbose - the verbose flag
	 */
	public ListingCommand(final Session session, final byte[] data, final boolean verbose) {
		super(session);

		Assert.notNull(data);
		this.data = data;
		this.verbose = verbose;
	}

	/**
	 * Creates a new instance
	 * @param session the current session
	 * @param names - the names
	 * @param verbose - the verbose flag
	 */
	public ListingCommand(final Session session, final String[] names, final boolean verbose) {
		this(session, NameList.encode(names), verbose);
	}

	/**
	 * Returns the encoded names.
	 * @return The encoded names
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Returns the decoded names.
	 */
	public String[] getStrings() {
		return NameList.decode(data);
	}

	/**
	 * Returns the verbose flag.
	 * @return The verbose flag
	 */
	public boolean getVerbose() {
		return verbose;
	}
	
	@Override
	public String getName() {
		return strings[0];
	}
	
	@Override
	public String getParametersString() {
		return strings[1] + id + strings[3] + NameList.format(data) + strings[2] +
			verbose;
	}
	
	@Override
	protected void accept(final EventHandler handler) {
		((ListingCommandHandler) handler).handle(this);
	}

	private static char[] toScrambled(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 32;
		}
		return chars;
	}

	private static String fromScrambled(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled(""))};

}
