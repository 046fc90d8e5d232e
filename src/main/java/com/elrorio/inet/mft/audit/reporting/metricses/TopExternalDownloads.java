/*
 * Tallies comment texts of records whose label matches STATUS, one counter per distinct comment,
 * in a TopMetricsBase. update applies the filter and increments. reset, copy and the bean methods
 * forward to the base, with getFilenames listing keys and getFileCount reading one count. accept
 * passes this object to Visitor.handle.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TopExternalDownloads implements Metrics<TopExternalDownloads.Visitor> {

	private final static String STATUS = decodeToString(stringToChars(""));

	/**
	 * Final store, assigned once by the private constructor.
	 */
	private final TopMetricsBase base;

	private static final String DESCRIPTION = decodeToString(stringToChars(""));

	public TopExternalDownloads() {
		this(new TopMetricsBase());
	}

	private TopExternalDownloads(TopMetricsBase base) {
		this.base = base;
	}

	public void update(Report report, FileMetadata ftp) {
		// A record counts only when its label matches STATUS and it carries a comment. Anything
		// else is ignored.
		if (ftp.equalsLabel(STATUS) && ftp.hasComment()) {
			// The comment is the key, so two records with the same comment add two to one entry.
			base.incrementEntry(ftp.getComment());
		}
	}
	
	public void reset() {
		base.reset();
	}
	
	public TopExternalDownloads copy() {
		// Gives the copy its own TopMetricsBase, built from the current one, rather than a shared
		// reference.
		return new TopExternalDownloads(new TopMetricsBase(base));
	}

	public Object accept(TopExternalDownloads.Visitor visitor) throws VisitorException {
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
		return base.getKeys();
	}
	
	public long getFileCount(String filename) {
		return base.getValue(filename);
	}

	public String toString() {
		return DESCRIPTION;
	}

	private static char[] stringToChars(String base) {
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			// The extra XOR with 0x51 runs only for one-character input.
			xored[0] ^= 0x51;
		}
		return xored;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x24 : i % 5 == 1 ? 0x0b : (i % 5 == 2 ? 0x78 : (i % 5 == 3 ? 0x50 : 0x51))));
		}
		return new String(xored).intern();
	}

    public interface Visitor {
        Object handle(TopExternalDownloads metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
