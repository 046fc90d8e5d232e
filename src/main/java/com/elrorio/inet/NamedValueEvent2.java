package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Defines the NamedValueEvent2 class.
 * <p/>
 * A NamedValueEvent2 carries a single value.
 */
public final class NamedValueEvent2 extends PendingMessage
{
    //-------------------------------------------------------------------------
    // Instance Variables
    //-------------------------------------------------------------------------
    private final String value;
    private static final String strings[] =
    {
    	intern(toChars("")), intern(toChars(""))
    };

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Creates a NamedValueEvent2 with a supplied value
     *
     * @param aSession the Session to which this NamedValueEvent2 is bound
     * @param aValue   the value represented by this NamedValueEvent2
     */
    public NamedValueEvent2(final Session aSession,
                            final String aValue)
    {
        super(aSession);

        Assert.notNull(aValue);
        value = aValue;
    }

    /**
     * Returns the value represented by this NamedValueEvent2
     *
     * @return see above
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Returns the event name
     *
     * @return see above
     */
    @Override
    public String getName()
    {
        return strings[0];
    }

    /**
     * Returns the event parameters as a human readable String
     *
     * @return see above
     */
    @Override
    public String getParametersString()
    {
        return strings[1] +
            value;
    }

    /**
     * Attaches the supplied EventHandler to the supplied context object
     *
     * @param aHandler the EventHandler to be accepted
     */
    @Override
    protected void accept(final EventHandler aHandler)
    {
        ((NamedValueEventHandler)aHandler).onNamedValue(this);
    }

    private static char[] toChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x46);
        return chars;
    }

    private static String intern(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 73 : j % 5 == 1 ? 77 : j % 5 == 2 ? 100 : j % 5 == 3 ? 34 : 70));

        return (new String(result)).intern();
    }
}
