/*
 * A service panel with a password field and a confirmation field, both under a header built from
 * the given title and description. The constructor creates the labels and fields, then fills in
 * the text and lays out the fields in the StandardPanel passed to the superclass. isCorrect
 * compares the two entries; on a mismatch it shows a notification and moves focus back to a field.
 * Label and message keys are resolved at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Allows to enter password and confirmation.
 */
public final class PasswordPanel extends ServicePanel2 {
    
    protected static final String passwordLabelKey;
    protected static final String confirmLabelKey;
    protected static final String mismatchTitleKey;
    protected static final String mismatchMessageKey;
    
    /**
     * Width in columns of both password fields.
     */
    protected static final int COLUMNS = 15;

    /**
     * Kept for string resources and the mismatch notification.
     */
    private final EventContext context;
    
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final JLabel confirmLabel;
    private final JPasswordField confirmField;

    /**
     * title is both the header title and the toString text; description also goes into the header.
     */
    private final String title;
    private final String description;

    public PasswordPanel(EventContext context, String title, String description) {
        super(context, new StandardPanel());
        Assert.notNull(context);
        this.context = context;

        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField(COLUMNS);

        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField(COLUMNS);
        
        // These are assigned before initText, which passes them to the header.
        this.title = title;
        this.description = description;

        initText();
        initLayout();
    }

    /**
     * @return entered password
     */
    public char[] getPassword()
    {
        // Swing's JPasswordField.getPassword returns a new char array on each call.
        return passwordField.getPassword();
    }
    
    /**
     * Check that entered password and confirmation password are equal
     * @return is entered password and confirmation password are equal
     */
    public boolean isCorrect()
    {
        try
        {
            // Arrays.equals compares the contents, so two empty fields match. On a difference,
            // ComponentVerifier throws with the mismatch key and passwordField as the component.
            ComponentVerifier.isTrue(Arrays.equals(getPassword(),
                confirmField.getPassword()), passwordField, mismatchMessageKey);
            return true;
        }
        catch (VerificationException e)
        {
            // The exception's message becomes the notice text, and focus goes to the component the
            // exception carries.
            new Notification(context, mismatchTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return title;
    }

    private void initText() {
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
        headerPanel.setHeader(title, description);
    }

    private void initLayout() {
        // contentPanel is the StandardPanel passed to super in the constructor, so this cast
        // holds.
        StandardPanel panel = (StandardPanel)contentPanel;
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        panel.finish();
    }
    
    
    static {
		// The resource keys for the two labels and for the mismatch notice's title and message.
		passwordLabelKey = xorDecode(toXorChars(""));
		confirmLabelKey = xorDecode(toXorChars(""));
		mismatchTitleKey = xorDecode(toXorChars(""));
		mismatchMessageKey = xorDecode(toXorChars(""));
	}
	
	/**
	 * Only a one-character string gets an extra XOR here.
	 */
	private static char[] toXorChars(final String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x3b;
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
					mask = 0x48;
					break;
				case 1:
					mask = 0x1e;
					break;
				case 2:
					mask = 0x53;
					break;
				case 3:
					mask = 0x2b;
					break;
				default:
					mask = 0x3b;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
