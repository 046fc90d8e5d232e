/*
 * Counts how often each comment text appears on records whose label matches STATUS, with the tally
 * kept in a TopMetricsBase. update filters records and increments entries. reset and copy act on
 * the base. getFilenames and getFileCount read keys and per-key counts back, and the entry array
 * can be read or replaced through the bean methods. accept passes this object to Visitor.handle.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TopAttachmentsReceived implements Metrics<TopAttachmentsReceived.Visitor> {

	private static final String STATUS = decodeToString(stringToChars(""));

	/**
	 * Final and set once per instance. copy gives the new instance a separate base built from this
	 * one.
	 */
	private final TopMetricsBase base;

	private static final String DESCRIPTION = decodeToString(stringToChars(""));
	
	public TopAttachmentsReceived() {
		this(new TopMetricsBase());
	}
	
	private TopAttachmentsReceived(TopMetricsBase base) {
		this.base = base;
	}

	public void update(Report report, FileMetadata ftp) {
		// Both checks must pass. A matching label without a comment, or a comment on any other
		// label, adds nothing.
		if (ftp.equalsLabel(STATUS) && ftp.hasComment()) {
			// The comment text is the key, so two records with the same comment raise one entry's
			// count twice.
			base.incrementEntry(ftp.getComment());
		}
	}
	
	public void reset() {
		base.reset();
	}

	public TopAttachmentsReceived copy() {
		// The private constructor takes the base built from this one, so the copy never shares
		// this.base.
		return new TopAttachmentsReceived(new TopMetricsBase(base));
	}

	public Object accept(TopAttachmentsReceived.Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}
	
	/*-=============================================-(Bean Methods)-=============================================-*/

	public NamedEntry[] getEntries() {
		return base.getEntries();
	}
	
	public void setEntries(NamedEntry[] entries) {
		base.setEntries(entries);
	}
	
	public String[] getFilenames() {
		// Returns the base's keys, which update fills from record comments.
		return base.getKeys();
	}
	
	public long getFileCount(String key) {
		return base.getValue(key);
	}
	
	public String toString() {
		return DESCRIPTION;
	}

	private static char[] stringToChars(String base) {
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			// Only one-character input gets the extra XOR with 0x48.
			xored[0] ^= 0x48;
		}
		return xored;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x5b : i % 5 == 1 ? 0x74 : (i % 5 == 2 ? 0x18 : (i % 5 == 3 ? 0x78 : 0x48))));
		}
		return new String(xored).intern();
	}

    public interface Visitor {
        Object handle(TopAttachmentsReceived metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
