package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Defines the TimestampEvent class.
 * <p/>
 * A TimestampEvent carries a date and a session-defined label.
 */
public final class TimestampEvent extends PendingMessage
{
    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------
    /**
     * Pattern used to display timestamps without a millisecond part
     */
    public static final String WHOLE_SECOND_PATTERN =
        xorChars(xorChars(""));

    /**
     * Pattern used to display timestamps with a millisecond part
     */
    public static final String MILLIS_PATTERN =
        xorChars(xorChars(""));

    //-------------------------------------------------------------------------
    // Instance Variables
    //-------------------------------------------------------------------------
    private final Date date;
    private final String label;
    private static final String strings[] =
    {
    	xorChars(xorChars("")), xorChars(xorChars("")), xorChars(xorChars(""))
    };
    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Creates a TimestampEvent with a specified date
     *
     * @param aSession the Session to which this TimestampEvent is bound
     * @param aDate    the Date represented by this TimestampEvent
     * @param aLabel   the session-defined label
     */
    public TimestampEvent(final Session aSession,
                          final Date aDate,
                          final String aLabel)
    {
        super(aSession);

        Assert.notNull(aDate);
        date = aDate;
        Assert.isValidString(aLabel);
        label = aLabel;
    }

    /**
     * Returns the Date represented by this TimestampEvent
     *
     * @return see above
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Returns the formatted text of the Date represented by this
     * TimestampEvent
     *
     * @return see above
     */
    public String getFormattedDate()
    {
        final SimpleDateFormat format =
            (date.getTime() % 1000 == 0)
            ? new SimpleDateFormat(WHOLE_SECOND_PATTERN)
            : new SimpleDateFormat(MILLIS_PATTERN);

        return format.format(date);
    }

    /**
     * Returns the session-defined label
     *
     * @return see above
     */
    public String getLabel()
    {
        return label;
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
        final StringBuffer result = new StringBuffer();

        result.append(strings[1]);
        result.append(getFormattedDate());
        result.append(strings[0]);
        result.append(label);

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
        ((TimestampEventHandler)aHandler).onTimestamp(this);
    }
    private static char[] xorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 9);
        return chars;
    }

    private static String xorChars(char chars[])
    {
        int i = chars.length;
        char result[] = chars;
        for(int j = 0; j < (i = i); j++)
            result[j] = (char)(result[j] ^ (j % 5 == 0 ? 83 : j % 5 == 1 ? 105 : j % 5 == 2 ? 50 : j % 5 == 3 ? 3 : 9));

        return (new String(result)).intern();
    }
}
