package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * Implementation of option that contains one mandatory parameter, taken from the argument following the option. If there is more than one
 * occurence of the option only first is taken into consideration
 */
public class PairOption extends AbstractOption
{

    /**
     * Parameter name or placeholder
     */
    private String parameter;

    private static final String errorMessage = xorDecode(toXorChars(""));

    /**
     * Creates instance of option with given name and empty parameter name
     */
    public PairOption(String name, boolean required, int position)
    {
        this(name, "", required, position);
    }

    public PairOption(String name, String parameter, boolean required, int position)
    {
        super(name, required, position);
        Assert.notNull(parameter);
        this.parameter = parameter;
    }

    public String getParameter()
    {
        return parameter;
    }

    protected String getOptionString()
    {
        return new StringBuilder().append(name).append(" ").append(OPEN_PARAMETER_BRACE).append(parameter).append(CLOSE_PARAMETER_BRACE).toString();
    }

    protected String optionFound(Argument a, ListIterator arguments)
    {
        super.optionFound(a, arguments);
        Argument value = (Argument)arguments.next();
        Assert.isFalse(value.isParsed(), errorMessage);
        value.setParsed(true);
        return value.getValue();
    }

    private static char[] toXorChars(final String val) {
    	final char[] xorChars = val.toCharArray();
    	if (xorChars.length == 1) {
    		xorChars[0] ^= 0x5d;
    	}
    	return xorChars;
    }
    
    private static String xorDecode(final char[] strChars) {
        for (int i = 0, len = strChars.length; i < len; i++) {
        	strChars[i] = (char) (strChars[i] ^ (char) (i % 5 == 0 ? '?' : i % 5 == 1 ? '\n' : i % 5 == 2 ? '1' : 
        		i % 5 == 3 ? '\025' : ']'));
        }
        return new String(strChars).intern();
    }

}
