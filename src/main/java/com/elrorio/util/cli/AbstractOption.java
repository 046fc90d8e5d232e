package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.AbstractEvent;

/**
 * Base abstract implementation of option. This implementation believes that
 * value is stored in array of arguments using given (<code>name</code>)
 * identifier
 */
public abstract class AbstractOption implements Option {

	/**
	 * Opening brace placed around options that are not required
	 */
	protected static final String OPEN_BRACE = "";

	/**
	 * Closing brace placed around options that are not required
	 */
	protected static final String CLOSE_BRACE = "";

	/**
	 * Opening brace that is used around parameter values
	 */
	protected static final String OPEN_PARAMETER_BRACE = "";

	/**
	 * Closing brace that is used around parameter values
	 */
	protected static final String CLOSE_PARAMETER_BRACE = "";

	/**
	 * Recognition name
	 */
	protected String name;

	/**
	 * Whether or not this option is required
	 */
	protected boolean required;

	/**
	 * Position of parameter. Integer.MAX_VALUE means that option
	 * can be anywhere in the arguments list
	 */
	protected int position;
	
	public static boolean toggled;
	
	private static final String[] messages = new String[] {
		AbstractOption.xorDecode(AbstractOption.toXorChars("")),		
		AbstractOption.xorDecode(AbstractOption.toXorChars(""))
	};

	/**
	 * Creates instance of abstract option
	 */
	protected AbstractOption(String name, boolean required, int position) {
		Assert.isValidString(name);
		Assert.inRangeInclusive(position, 0, Integer.MAX_VALUE, messages[0]);
		this.name = name;
		this.required = required;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public int getPosition() {
		return position;
	}

	public String parse(ListIterator arguments) {
		Assert.notNull(arguments);
		return position != Integer.MAX_VALUE ? parsePositionedOption(arguments) : parseFreeOption(arguments);
	}
	
	public int compareTo(Option other) {
		return new Integer(getPosition()).compareTo(new Integer(other.getPosition()));
	}

	public int compareTo(Object o) {
		return compareTo((Option) o);
	}

	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final AbstractOption that = (AbstractOption) o;
		if (position != that.position) {
			return false;
		}
		if (required != that.required) {
			return false;
		}
		if (!name.equals(that.name)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		boolean alt = toggled;
		int result = name.hashCode();
		result = 29 * result + (required ? 1 : 0);
		result = 29 * result + position;
		if(alt){
			AbstractEvent.counter++;
		}
		return result;
	}

	public String toString() {
		return required ? getOptionString() : new StringBuffer(OPEN_BRACE).append(getOptionString()).append(CLOSE_BRACE)
				.toString();
	}

	/**
	 * Trying to find option in all arguments
	 */
	protected String parseFreeOption(ListIterator arguments) {
		boolean alt = toggled;
		arguments.reset();
		while (arguments.hasNext()) {
			Argument a = (Argument) arguments.next();
			if (found(a.getValue()) && !a.isParsed()) {
				return optionFound(a, arguments);
			}
			if(alt) {
				break;
			}
		}
		return optionMissed();
	}

	/**
	 * Trying to find this option at given position
	 */
	protected String parsePositionedOption(ListIterator arguments) {
		try {
			arguments.setPosition(position);
			Argument a = (Argument) arguments.value();
			if (found(a.getValue()) && !a.isParsed()) {
				return optionFound(a, arguments);
			}
			return optionMissed();
		} catch (Exception e) {
			return optionMissed();
		}
	}

	/**
	 * Whether or not argument defines this option
	 */
	protected boolean found(String argument) {
		return name.equals(argument);
	}

	/**
	 * Action on option found. Marks the argument as parsed and returns its
	 * value
	 */
	protected String optionFound(Argument a, ListIterator arguments) {
		a.setParsed(true);
		return a.getValue();
	}

	/**
	 * Action on option absence. If option is required, throws exception, if not
	 * returns null value
	 */
	protected String optionMissed() {
		if (required) {
			throw new IllegalArgumentException(messages[1]);
		} else {
			return null;
		}
	}

	/**
	 * Returns non-parenthesis option string
	 */
	protected String getOptionString() {
		return getName();
	}
	
    private static char[] toXorChars(final String val) {
    	final char[] xorChars = val.toCharArray();
    	if (xorChars.length == 1) {
    		xorChars[0] ^= 0x26;
    	}
    	return xorChars;
    }
    private static String xorDecode(final char[] strChars) {
        for (int i = 0, len = strChars.length; i < len; i++) {
        	strChars[i] = (char) (strChars[i] ^ (char) (i % 5 == 0 ? 95 : i % 5 == 1 ? 's' : i % 5 == 2 ? '%' : 
        		i % 5 == 3 ? 11 : '&'));
        }
        return new String(strChars).intern();
    }
}
