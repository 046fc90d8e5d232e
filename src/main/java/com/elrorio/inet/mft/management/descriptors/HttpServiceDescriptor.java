/*
 * Holds two flags for whether plain HTTP and HTTPS are permitted, read and written through
 * getter/setter pairs that the two-argument constructor routes through. The no-argument
 * constructor leaves both flags false, the Java default for boolean fields. toString returns one
 * text constant that is unmasked once at class initialization by passing a literal through
 * toMaskedChars and then decode.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {


	private boolean httpAllowed;
	private boolean httpsAllowed;



	public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
		setHttpAllowed(httpAllowed);
		setHttpsAllowed(httpsAllowed);

	}

	public HttpServiceDescriptor() {
	}


	public boolean getHttpAllowed() {
		return httpAllowed;
	}

	public void setHttpAllowed(boolean httpAllowed) {
		this.httpAllowed = httpAllowed;
	}


	public boolean getHttpsAllowed() {
		return httpsAllowed;

	}

	public void setHttpsAllowed(boolean httpsAllowed) {
		this.httpsAllowed = httpsAllowed;
	}

	public boolean equals(Object o) {
		return (o instanceof HttpServiceDescriptor);

	}


	/**
	 * Computed once when the class loads; both helpers are static and read no static fields, so
	 * declaring them further down is fine.
	 */
	private static final String description = decode(toMaskedChars(""));


	public String toString() {
		return description;
	}

	// First step of unmasking a string constant
	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input gets this extra XOR; empty and longer inputs come back as
		// their char array unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	// Unmasks a string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five positions: position i uses the case for i % 5, so
			// positions 0, 5 and 10 share one key.
			switch (i % 5) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal unmasked results share one String instance.
		return new String(chars).intern();
	}

}
