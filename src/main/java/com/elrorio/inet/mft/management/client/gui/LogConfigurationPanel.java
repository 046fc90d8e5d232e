/*
 * A panel with a single checkbox that shows and edits the verbose flag of a LogConfiguration. The
 * constructor takes the LogConfiguration from the supplied configurations, or loads one through
 * ConfigurationLoadTask if none is there, and fails if both come up empty. It then builds the
 * checkbox and sets it from that configuration. getLogConfiguration builds a new object from the
 * checkbox, updateConfiguration stores it as the current state, and refreshCheckBox pushes the
 * stored state back into the checkbox.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.JCheckBox;

class LogConfigurationPanel extends StandardPanel {
    private static final String[] strings;

    private final EventContext context;
    /**
     * The last committed state: replaced by updateConfiguration and read by refreshCheckBox.
     */
    private LogConfiguration configuration;

    private final JCheckBox verboseBox;

    //Strings.
    private static final String labelKey;

    public LogConfigurationPanel(EventContext context, Configuration[] configuration) throws Throwable {
        Assert.notNull(context);
        this.context = context;

        // This must run before refreshCheckBox, which dereferences the result; it throws instead
        // of returning null.
        this.configuration = findConfiguration(configuration);

        //Create component
        this.verboseBox = new JCheckBox();
        // This default is overwritten by refreshCheckBox at the end of the constructor.
        verboseBox.setSelected(true);

        initLabels();
        initLayout();
        refreshCheckBox();
    }

    /**
     * Returns object constructed from the checkbox state
     * @return LogConfiguration
     */
    public LogConfiguration getLogConfiguration() {
        // isDataValid always returns true here, so a new object is always returned.
        if (!isDataValid()) return null;
        return new LogConfiguration(verboseBox.isSelected());
    }

    public void updateConfiguration() {
        // Commits the checkbox state; if this is not called, refreshCheckBox restores the earlier
        // value.
        configuration = getLogConfiguration();
    }

    public void refreshCheckBox() {
        verboseBox.setSelected(configuration.getVerbose());
    }

    public boolean isDataValid() {
        return true;
    }

    @Override
    public String toString() {
        // The display text comes from strings[1].
        return strings[1];
    }

    /**
     * Returns the log configuration from the given list if present, otherwise loads it.
     * @return the object of LogConfiguration class
     * @throws Throwable
     */
    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Searches the passed array using an instance-of predicate for LogConfiguration.
        LogConfiguration result =
            (LogConfiguration) Algorithms.find(
                configurations,
                new Instance(LogConfiguration.class));

        // Loading from the task happens only when the array holds no LogConfiguration.
        if (result == null) {
            result =
                (LogConfiguration) new ConfigurationLoadTask(context).load().findConfiguration(
                    LogConfiguration.class);
        }
        if (result != null)
            return result;
        // Neither source has one, so construction fails with the message in strings[0].
        throw new Exception(strings[0]);
    }

    private void initLabels() {
        verboseBox.setText(new StringResource(context, labelKey).toString());
    }

    private void initLayout() {
        this.addCheckBox(verboseBox);
        // finish is called after the checkbox is added, and the border is set last.
        this.finish();
        useEmptyBorder();
    }
    
    
    static {
    	// strings[0] is the missing-configuration message and strings[1] the display text;
    	// labelKey is the resource key for the checkbox text.
    	String[] xorStrings = new String[2];
		xorStrings[0] = xorDecode(toXorChars(""));
		xorStrings[1] = xorDecode(toXorChars(""));
    	strings = xorStrings;
        labelKey = xorDecode(toXorChars(""));
    }
    
    /**
     * Only a one-character string gets an extra XOR here.
     */
    private static char[] toXorChars(String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x17;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a mask chosen by index mod 5, then interns the result.
	 */
	private static String xorDecode(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 0x16;
					break;
				case 1:
					mask = 0x2f;
					break;
				case 2:
					mask = 0x7f;
					break;
				case 3:
					mask = 0x47;
					break;
				default:
					mask = 0x17;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
