/*
 * A leaf query that pairs a Calendar with a Predicate; both are checked for null. It dispatches
 * itself to a ModificationDateQuery.Visitor. The Calendar is stored and returned by reference, so
 * later changes a caller makes to that object show up in the query. toString puts labels[0] before
 * the date and labels[1] before the predicate.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.Query2;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Calendar;

public class ModificationDateQuery implements Query2<ModificationDateQuery.Visitor> {

	private static final String[] labels;

	static {
		labels = new String[2];
		labels[0] = unmaskString(toMaskedChars(""));
		labels[1] = unmaskString(toMaskedChars(""));
	}

	private final Calendar value;
	private final Predicate predicate;

	public ModificationDateQuery(Calendar value, Predicate predicate) {
		Assert.notNull(value);
		this.value = value;
		Assert.notNull(predicate);
		this.predicate = predicate;
	}

	public Object accept(Visitor visitor) throws VisitorException {
		return visitor.handle(this);
	}

	public Calendar getValue() {
		return value;
	}

	public Predicate getPredicate() {
		return predicate;
	}

	@Override
	public String toString() {
		return labels[0] + value + labels[1] + predicate + '}';
	}

	private static char[] toMaskedChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 14;
		}

		return chars;
	}

	/**
	 * The key depends on index % 5. For example, a string of six characters uses the first key
	 * twice, at indexes 0 and 5.
	 */
	private static String unmaskString(char[] chars) {
		int index = 0;

		for (int length = chars.length; length > index; ++index) {
			int key = 14;
			switch (index % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 119;
			}

			chars[index] ^= (char) key;
		}

		return (new String(chars)).intern();
	}

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(ModificationDateQuery query) throws VisitorException;
    }
}
