/*
 * A leaf query holding two Calendars, a start and an end. It dispatches itself to a
 * ModificationDateRangeQuery.Visitor. The constructor only checks that both are non-null; it never
 * compares their order. Both objects are stored and returned by reference. toString writes
 * labels[1] before the start date and labels[0] before the end date, which is the reverse of their
 * order in the array.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.Query2;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Calendar;

public class ModificationDateRangeQuery implements Query2<ModificationDateRangeQuery.Visitor> {

	private static final String[] labels;

	static {
		labels = new String[2];
		labels[0] = unmaskString(toMaskedChars(""));
		labels[1] = unmaskString(toMaskedChars(""));
	}

	private final Calendar startDate;
	private final Calendar endDate;

	public ModificationDateRangeQuery(Calendar startDate, Calendar endDate) {
		Assert.notNull(startDate);
		this.startDate = startDate;
		Assert.notNull(endDate);
		this.endDate = endDate;
	}

	public Object accept(Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	@Override
	public String toString() {
		return labels[1] + startDate + labels[0] + endDate + '}';
	}

	private static char[] toMaskedChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 33;
		}

		return chars;
	}

	/**
	 * Indexes 0 to 3 of each group of five use their own keys and index 4 uses the default. For
	 * example, index 4 keeps the default key.
	 */
	private static String unmaskString(char[] chars) {
		int index = 0;

		for (int length = chars.length; length > index; ++index) {
			int key = 33;
			switch (index % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 116;
			}

			chars[index] ^= (char) key;
		}

		return (new String(chars)).intern();
	}

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(ModificationDateRangeQuery query) throws VisitorException;
    }
}
