/*
 * A mutable pair of a name and a long count that orders by the count alone. The count starts at
 * the constructor value and grows through increment. toString wraps the quoted name and the count
 * between two fixed labels.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;

public class NamedEntry implements Comparable {

	private String name;
	private long value;

	public NamedEntry() {
		// Defaults to an empty name and a count of zero.
		this("", 0);
	}
	
	public NamedEntry(String name, long value) {
		setName(name);
		setValue(value);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// Rejects null names, so getName never returns null.
		Assert.notNull(name);
		this.name = name;
	}
	
	public long getValue() {
		return value;
	}
	
	public void setValue(long value) {
		this.value = value;				
	}

	public void increment() {
		// No overflow guard. At Long.MAX_VALUE the count wraps to Long.MIN_VALUE.
		this.value++;
	}

	public int compareTo(Object o) {
		// An argument that is not a NamedEntry throws ClassCastException. Names are ignored, so
		// entries with equal values compare as 0.
		NamedEntry their = (NamedEntry) o; 

		long thisVal = this.value;
		long anotherVal = their.value;
		// With 3 against 7 this gives -1, with 7 against 3 it gives 1, and with 5 against 5 it
		// gives 0. Comparing avoids the overflow that subtracting longs could cause.
		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	public String toString() {
		// labels[1] comes first, and labels[0] sits between the quoted name and the value. For
		// example, name a with value 5 yields labels[1] + "a'" + labels[0] + "5}".
		return labels[1] + name + '\'' +  labels[0] + value + '}';
	}

	private static final String[] labels = new String[]{
			decodeToString(stringToChars("")), decodeToString(stringToChars(""))
		};

	private static char[] stringToChars(String base) {
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			// The extra XOR with 0x11 applies only to one-character input.
			xored[0] ^= 0x11;
		}
		return xored;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x6c : i % 5 == 1 ? 0x2e : (i % 5 == 2 ? 0x36 : (i % 5 == 3 ? 0x53 : 0x11))));
		}
		return new String(xored).intern();
	}

}
