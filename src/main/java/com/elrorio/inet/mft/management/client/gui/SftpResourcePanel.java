package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Edits an SftpResourceDescriptor as a form: name, host, port, username and password or anonymous
 * access, an optional private key, a timeout, an optional time to live and an optional log
 * directory, plus a button running SftpStartAction on this panel. The constructor builds every
 * component, then runs initLabels, initControllers and layoutComponents. setDescriptor copies a
 * descriptor into the widgets, getDescriptor builds a new one from them, converting spinner
 * minutes to milliseconds, and isCorrect checks required fields. Label texts, layout constraints
 * and messages are looked up by position in resourceKeys, filled by the static initializer.
 */
final class SftpResourcePanel extends ContextPanel implements ConfigurationItem
{
    /**
     * Start value of the port spinner; 22 is the standard SSH port that SFTP uses.
     */
    private static final int defaultPort = 22;
    /**
     * Spinners hold minutes and descriptors milliseconds, e.g. 5 minutes is 300000.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyComboBox;
    private final JCheckBox anonymousCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton actionButton;
    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;
    private final JCheckBox timeToLiveCheckBox;
    private final IntegerSpinner timeToLiveSpinner;
    private final JLabel timeToLiveLabel;

    /**
     * fixedName goes straight to setEditable, so true leaves the name editable and false locks it.
     */
    public SftpResourcePanel(EventContext context, String[] privateKeyNames, boolean fixedName)
    {
        super(context);
        // flag copies AbstractClientPanel.instanceCount and is written back incremented only when
        // AbstractEvent.flag is nonzero.
        int flag = AbstractClientPanel.instanceCount;

        nameField.setEditable(fixedName);

        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);

        keyCheckBox = new JCheckBox();
        keyComboBox = new JComboBox(privateKeyNames);

        // With no private keys the key option is disabled, so the user cannot tick it and
        // setDescriptor skips restoring a key.
        if (privateKeyNames.length == 0)
        {
            keyCheckBox.setEnabled(false);
            keyComboBox.setEnabled(false);
        }

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        // The timeout is held in minutes; getDescriptor multiplies it by MILLIS_PER_MINUTE.
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();

        actionButton = new JButton(new SftpStartAction(this.context, this));

        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The browse button's title and mnemonic come from two resourceKeys entries, the mnemonic
        // being the first char of its string; BrowseAction also gets a directory-only chooser and
        // logDirectoryField.
        browseButton = new JButton(new BrowseAction(new StringResource(this.context, resourceKeys[27]).toString(),
                new StringResource(this.context, resourceKeys[26]).toString().charAt(0), createFileChooser(), logDirectoryField));

        timeToLiveCheckBox = new JCheckBox();
        timeToLiveSpinner = new IntegerSpinner(1L, 120L, 1L, 10L);
        timeToLiveLabel = new JLabel();
        new EnablingController(timeToLiveCheckBox, new JComponent[] {timeToLiveSpinner});

        // These three run after every component exists, because each of them works on the fields
        // created above.
        initLabels();
        initControllers();
        layoutComponents();

        if (AbstractEvent.flag != 0)
        {
            flag++;
            AbstractClientPanel.instanceCount = flag;
        }
    }

    public SftpResourcePanel(EventContext context, String[] privateKeyNames, SftpResourceDescriptor resourceDescriptor)
    {
        // Existing descriptors are shown with fixedName false, so their name cannot be edited,
        // then loaded into the widgets.
        this(context, privateKeyNames, false);
        setDescriptor(resourceDescriptor);
    }

    public boolean supports(ResourceDescriptor resourceDescriptor)
    {
        return resourceDescriptor instanceof SftpResourceDescriptor;
    }

    public ResourceDescriptor getDescriptor()
    {
        // Builds a fresh descriptor from the widgets: anonymous access sends null username and
        // password, an unticked key, log directory or time-to-live option sends null, and minutes
        // become milliseconds, e.g. a timeout of 2 gives 120000 and a time to live of 10 gives a
        // Long of 600000.
        return new SftpResourceDescriptor(nameField.getText(),
                hostField.getText(), portSpinner.getIntValue(), (anonymousCheckBox.isSelected()) ? null : usernameField.getText(),
                (anonymousCheckBox.isSelected()) ? null : new String(passwordField.getPassword()),
                anonymousCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                (keyCheckBox.isSelected()) ? keyComboBox.getSelectedItem().toString() : null,
                (logDirectoryCheckBox.isSelected()) ? logDirectoryField.getText() : null,
                (timeToLiveCheckBox.isSelected()) ? new Long(timeToLiveSpinner.getLongValue() * MILLIS_PER_MINUTE) : null);
    }

    public void setDescriptor(ResourceDescriptor resourceDescriptor)
    {
        // Unchecked cast, so a descriptor that fails supports throws ClassCastException here.
        SftpResourceDescriptor resource = (SftpResourceDescriptor) resourceDescriptor;
        nameField.setText(resource.getName());
        hostField.setText(resource.getHost());
        portSpinner.setIntValue(resource.getPort());

        // A false getUsingCredentials loads username and password and unticks anonymous; true only
        // ticks anonymous and leaves both fields as they were.
        if (!resource.getUsingCredentials())
        {
            usernameField.setText(resource.getUsername());
            passwordField.setText(resource.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);

            // With AbstractClientPanel.instanceCount nonzero anonymous ends up ticked anyway,
            // overriding the step above.
            if (AbstractClientPanel.instanceCount != 0)
            {
                anonymousCheckBox.setSelected(true);
            }
        }
        else
        {
            anonymousCheckBox.setSelected(true);
        }

        // Integer division, so 90000 ms shows as 1 minute and anything under 60000 as 0.
        timeoutSpinner.setLongValue(resource.getTimeout() / MILLIS_PER_MINUTE);

        // The key is restored only when keys exist and the descriptor names a valid one; otherwise
        // the key checkbox keeps its previous state rather than being cleared.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(resource.getKey()))
        {
            keyCheckBox.setSelected(true);
            keyComboBox.setSelectedItem(resource.getKey());
        }

        String logDirectory = resource.getLogDirectory();
        // The box is ticked only for a valid path, but the field receives the path text either
        // way.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        timeToLiveCheckBox.setSelected(resource.getTimeToLive() != null);
        // Without a time to live the box is unticked and the spinner falls back to 1 minute.
        timeToLiveSpinner.setLongValue((resource.getTimeToLive() != null) ? resource.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1L);
        revalidate();
    }

    /**
     * Checks in order name, host, username unless anonymous, and log directory when ticked; the
     * first empty one raises VerificationException, whose message is shown in a notification
     * before focus moves to that component and false is returned.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty(nameField, resourceKeys[23]);
            ComponentVerifier.notEmpty(hostField, resourceKeys[22]);
            if (!anonymousCheckBox.isSelected())
                ComponentVerifier.notEmpty(usernameField, resourceKeys[25]);
            if (logDirectoryCheckBox.isSelected())
                ComponentVerifier.notEmpty(logDirectoryField, resourceKeys[24]);
            return true;
        }
        catch (VerificationException e)
        {
            new Notification(context, resourceKeys[21], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString()
    {
        // Returns one fixed table entry, the same for every instance whatever descriptor it holds.
        return resourceKeys[28];
    }

    private JFileChooser createFileChooser()
    {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(new StringResource(context, resourceKeys[6]).toString());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fc;
    }

    private void initLabels()
    {
        nameLabel.setText(new StringResource(context, resourceKeys[12]).toString());
        hostLabel.setText(new StringResource(context, resourceKeys[15]).toString());
        portLabel.setText(new StringResource(context, resourceKeys[7]).toString());
        usernameLabel.setText(new StringResource(context, resourceKeys[18]).toString());
        passwordLabel.setText(new StringResource(context, resourceKeys[14]).toString());
        timeoutLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        timeoutUnitLabel.setText(new StringResource(context, resourceKeys[13]).toString());
        anonymousCheckBox.setText(new StringResource(context, resourceKeys[10]).toString());
        keyCheckBox.setText(new StringResource(context, resourceKeys[11]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, resourceKeys[16]).toString());
        timeToLiveCheckBox.setText(new StringResource(context, resourceKeys[17]).toString());
        timeToLiveLabel.setText(new StringResource(context, resourceKeys[9]).toString());
    }

    private void initControllers()
    {
		// keyComboBox is attached both to the anonymous checkbox and to the key checkbox.
		new DisablingController(anonymousCheckBox, new JComponent[] { usernameField, passwordField, keyComboBox });
		new EnablingController(keyCheckBox, new JComponent[] {keyComboBox });
        new EnablingController(logDirectoryCheckBox, new JComponent[] {logDirectoryField, browseButton });
    }

    private void layoutComponents()
    {
        // The scrollable field panel and the button panel go into BorderLayout regions whose names
        // are also taken from resourceKeys.
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), resourceKeys[19]);
        add(createButtonPanel(), resourceKeys[20]);
    }

    private JPanel createFieldsPanel()
    {
        // Each label is added just before its field, whose cell constraint comes from the table,
        // so the MigLayout rows pair them up.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[3], resourceKeys[0]));
        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[2]);
        panel.add(hostLabel);
		panel.add(hostField, resourceKeys[2]);
		panel.add(portLabel);
		panel.add(portSpinner, resourceKeys[5]);
        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[] {timeoutSpinner, timeoutUnitLabel}), resourceKeys[4]);
        panel.add(usernameLabel);
        panel.add(usernameField, resourceKeys[2]);
        panel.add(passwordLabel);
        panel.add(passwordField, resourceKeys[2]);
        panel.add(keyCheckBox);
        panel.add(keyComboBox, resourceKeys[5]);
        // A new panel therefore starts with time to live on; setDescriptor later sets it from the
        // descriptor.
        timeToLiveCheckBox.setSelected(true);
        panel.add(timeToLiveCheckBox);
        panel.add(UITools.createPanel(new JComponent[] {timeToLiveSpinner, timeToLiveLabel}), resourceKeys[4]);
        panel.add(logDirectoryCheckBox);
        panel.add(logDirectoryField, resourceKeys[1]);
        panel.add(browseButton, resourceKeys[4]);
        panel.add(anonymousCheckBox);
        return panel;
    }

    private JPanel createButtonPanel()
    {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

	/**
	 * Entries are addressed by fixed index across the class, so inserting or removing one shifts
	 * every later lookup.
	 */
	private static final String[] resourceKeys;

	/**
	 * A one-char string gets an extra XOR here before decodeChars runs over it.
	 */
	private static char[] toXorChars(String string)
	{
		char[] cipherText = string.toCharArray();
		if (cipherText.length == 1)
		{
			cipherText[0] ^= 'p';
		}
		return cipherText;
	}

	/**
	 * XORs each char in place with one of five keys chosen by i % 5 and returns the interned
	 * String.
	 */
	private static String decodeChars(char[] cipherText)
	{
		char[] recovered = cipherText;
		for (int i = 0, len = recovered.length; i < len; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 'p';
					break;
				case 1:
					key = 'E';
					break;
				case 2:
					key = 'B';
					break;
				case 3:
					key = '~';
					break;
				default:
					key = 'p';
			}
			recovered[i] ^= key;
		}
		return new String(recovered).intern();
	}

	/**
	 * Runs once at class initialisation, so the table is complete before any constructor reads
	 * from it.
	 */
	static
	{
		resourceKeys = new String[]{
				decodeChars(toXorChars("")), decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")), decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")), decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars(""))};
	}
}
