/*
 * Keeps, for each user alias, the date of the last processed record whose label matches STATUS.
 * update filters records and writes into the logons map, reset clears it, copy builds a new
 * instance around CollectionTools.copy of the map, and accept passes this object to a Visitor.
 * getLogons exposes the map itself and setLogons swaps it, so callers share the current map.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LastUserLogon implements Metrics<LastUserLogon.Visitor> {

	private static final String STATUS = decodeToString(stringToChars(""));

	/**
	 * Not final, because setLogons replaces it. No null check is made, so a null map would fail on
	 * the next update or reset.
	 */
	private Map<String, Date> logons;

	private static final String DESCRIPTION = decodeToString(stringToChars(""));
	
	public LastUserLogon() {
		this(new HashMap<String, Date>());
	}
	
	private LastUserLogon(Map<String, Date> logons) {
		this.logons = logons;
	}

	public void update(Report report, FileMetadata ftp) {
		// A record with any other label leaves the map untouched.
		if (!ftp.equalsLabel(STATUS)) {
			return;
		}
		
		String alias = ftp.getAlias();
		// Aliases rejected by StringTools.isValidString are skipped, so they never appear as keys.
		if (StringTools.isValidString(alias)) {
			// put overwrites any earlier entry, so the kept date comes from the last update call
			// for that alias, not the latest date. For example, a record at 10:00 followed by one
			// at 09:00 leaves 09:00.
			logons.put(alias, ftp.getDate());
		}
	}

	public void reset() {
		logons.clear();		
	}
	
	public Map<String, Date> getLogons() {
		// Returns the live map, not a copy, so a caller's changes show up in later reports and are
		// wiped by reset.
		return logons;
	}
	
	public void setLogons(Map<String, Date> logons) {
		this.logons = logons;
	}

	public LastUserLogon copy() {
		return new LastUserLogon(CollectionTools.copy(logons));
	}

	public Object accept(LastUserLogon.Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}

	private static char[] stringToChars(String base) {
		char[] xored = base.toCharArray();
		if (xored.length == 1) {
			// The extra XOR applies only when the input has exactly one character.
			xored[0] ^= 0x5a;
		}
		return xored;
	}

	public String toString() {
		return DESCRIPTION;
	}

	// XOR-decodes an encoded string constant with a five-byte repeating key
	private static String decodeToString(char[] xored) {
		for (int i = 0, xoredLength = xored.length; i < xoredLength; i++) {
			xored[i] = (char) (xored[i] ^ (i % 5 == 0 ? 0x0e : i % 5 == 1 ? 0x6f : (i % 5 == 2 ? 0x36 : (i % 5 == 3 ? 0x67 : 0x5a))));
		}
		return new String(xored).intern();
	}

    public interface Visitor {
        Object handle(LastUserLogon metrics) throws com.elrorio.util.Visitable.VisitorException;
    }
}
