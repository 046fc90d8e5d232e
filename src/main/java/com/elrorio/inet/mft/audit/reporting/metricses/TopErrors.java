/*
 * Counts record labels that start with a prefix from ERRORS, using the full label as the key in a
 * TopMetricsBase. update screens each label through isErrorCode. reset and copy act on the base,
 * and getErrors and getErrorCount read keys and per-key counts back. How many prefixes are tested
 * depends on the static TopMetricsBase.breakAfterFirst flag, which is read on each check.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable.VisitorException;

public class TopErrors implements Metrics<TopErrors.Visitor> {

	/**
	 * Prefix list that isErrorCode scans in array order.
	 */
	private static final String[] ERRORS = new String[]{"", "", ""};

	private final TopMetricsBase base;

	private static final String DESCRIPTION = decodeToString(stringToChars(""));
	
	public TopErrors() {
		this(new TopMetricsBase());
	}
	
	private TopErrors(TopMetricsBase base) {
		this.base = base;
	}
	
	public void update(Report report, FileMetadata ftp) {
		String label = ftp.getLabel();
		// The null check must come first, because isErrorCode calls startsWith on the label.
		if (label != null && isErrorCode(label)) {
			// The whole label becomes the key, not the matched prefix. Labels that share a prefix
			// but differ after it are therefore counted separately.
			base.incrementEntry(label);
		}
	}

	public void reset() {
		base.reset();
	}

	public TopErrors copy() {
		// The copy wraps a base built from this one, so it does not share this.base.
		return new TopErrors(new TopMetricsBase(base));
	}

	public Object accept(TopErrors.Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}
	
	/*-=============================================-(Bean Methods)-=============================================-*/

	public NamedEntry[] getEntries() {
		return base.getEntries();
	}
	
	public void setEntries(NamedEntry[] entries) {
		base.setEntries(entries);
	}
		
	private boolean isErrorCode(String label) {
		// Read once per call. When true, only ERRORS[0] is tested, and a miss returns false even
		// if a later prefix would match.
		boolean breakAfterFirst = TopMetricsBase.breakAfterFirst;
		for (String error : ERRORS) {
			// Returns on the first matching prefix without testing the rest.
			if (label.startsWith(error)) {
				return true;
			}

			if (breakAfterFirst) {
				break;
			}
		}
		return false;
	}
	
	public String[] getErrors() {
		// Keys are the full labels that passed isErrorCode during update.
		return base.getKeys();
	}

	public long getErrorCount(String error) {
		return base.getValue(error);
	}
	
	public String toString() {
		return DESCRIPTION;
	}

	private static char[] stringToChars(String base) {
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			// Only one-character input gets the extra XOR with 7.
			xored[0] ^= 7;
		}
		return xored;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x28 : i % 5 == 1 ? 0x3c : (i % 5 == 2 ? 0x6c : (i % 5 == 3 ? 0x27 : 0x07))));
		}
		return new String(xored).intern();
	}

    public interface Visitor {
        Object handle(TopErrors metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
