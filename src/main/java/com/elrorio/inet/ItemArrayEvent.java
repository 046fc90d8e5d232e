package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Defines the ItemArrayEvent class.
 * <p/>
 * An ItemArrayEvent carries a list of EncodedFileName items.
 */
public class ItemArrayEvent extends ByteCommandBase
{
    //-------------------------------------------------------------------------
    // Instance Variables
    //-------------------------------------------------------------------------
    private final EncodedFileName[] items;
    private static final String strings[] =
    {
    	intern(toChars("")), intern(toChars("")), intern(toChars(""))
    };

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Creates an ItemArrayEvent with the list of items
     *
     * @param aSession the Session to which this ItemArrayEvent is bound
     * @param anId     the CommandId associated with this ItemArrayEvent
     * @param aList    the list of EncodedFileName
     */
    public ItemArrayEvent(final Session aSession,
                          final long anId,
                          final EncodedFileName[] aList)
    {
        super(aSession, anId);

        Assert.notNull(aList);
        items = aList;
    }

    /**
     * Returns the list of items
     *
     * @return see above
     */
    public EncodedFileName[] getItems()
    {
        return items;
    }

    /**
     * Returns the event name
     *
     * @return see above
     */
    @Override
    public String getName()
    {
        return strings[2];
    }

    /**
     * Returns the event parameters as a human readable String
     *
     * @return see above
     */
    @Override
    public String getParametersString()
    {
        final StringBuffer result =
            new StringBuffer(strings[0])
                .append(id);

        result.append(strings[1]);

        for (int i = 0; i < items.length; i++)
        {
            if (i > 0)
            {
                result.append("");
            }

            result.append(items[i]);
        }

        result.append("");

        return result.toString();
    }

    /**
     * Attaches the supplied EventHandler to the supplied context object
     *
     * @param aHandler the EventHandler to be accepted
     */
    @Override
    protected void accept(final EventHandler aHandler)
    {
        ((ItemArrayEventHandler)aHandler).onItemArray(this);
    }

    private static char[] toChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x6a);
        return chars;
    }

    private static String intern(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 114 : j % 5 == 1 ? 6 : j % 5 == 2 ? 28 : j % 5 == 3 ? 47 : 106));

        return (new String(result)).intern();
    }
}
