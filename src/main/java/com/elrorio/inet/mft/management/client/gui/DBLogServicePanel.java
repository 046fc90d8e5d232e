/*
 * Edits the settings of a database-backed log service: connection URL, user name, password with
 * confirmation, pool size and an idle timeout shown in minutes. setServiceDescriptor copies a
 * DBLogServiceDescriptor into the fields, and getServiceDescriptor builds a new one from them,
 * converting minutes to and from milliseconds. isCorrect validates the form and reports the first
 * problem in a notification. Label texts, layout constraints and the display text come from static
 * strings set once in the static initializer. Label texts are resolved through StringResource
 * against the EventContext given to the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DBLogServicePanel extends JPanel implements ServicePanel {

    private static final String URL_LABEL_TEXT;
    private static final String USERNAME_LABEL_TEXT;
    private static final String PASSWORD_LABEL_TEXT;
    private static final String CONFIRM_LABEL_TEXT;
    private static final String NOTIFICATION_TITLE;
    private static final String URL_EMPTY_MESSAGE;
    private static final String USERNAME_EMPTY_MESSAGE;
    private static final String PASSWORD_MISMATCH_MESSAGE;

    /**
     * Converts between the spinner's minutes and the descriptor's millisecond TTL: 1000 * 60 =
     * 60000 ms per minute.
     */
    private static final long MILLIS_PER_MINUTE = 1000L * 60L;

    private final EventContext context;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel poolSizeLabel;
    private final IntegerSpinner poolSizeSpinner;
    private final JLabel idleTimeoutLabel;
    private final IntegerSpinner idleTimeoutSpinner;
    private final JLabel hintLabel;
    protected final JButton actionButton;
    /**
     * Indexed texts filled by the static initializer; every index from 0 to 12 is read somewhere
     * below, for toString, labels and layout constraints.
     */
    private static final String[] strings;

    static {
        // Each constant and each array slot is built with decode(toKeyedChars(...)); the array is
        // published to strings only after all thirteen slots are filled.
        final String[] values = new String[13];
        URL_EMPTY_MESSAGE = decode(toKeyedChars(""));
        PASSWORD_MISMATCH_MESSAGE = decode(toKeyedChars(""));
        NOTIFICATION_TITLE = decode(toKeyedChars(""));
        USERNAME_EMPTY_MESSAGE = decode(toKeyedChars(""));
        USERNAME_LABEL_TEXT = decode(toKeyedChars(""));
        PASSWORD_LABEL_TEXT = decode(toKeyedChars(""));
        URL_LABEL_TEXT = decode(toKeyedChars(""));
        CONFIRM_LABEL_TEXT = decode(toKeyedChars(""));
        values[0] = decode(toKeyedChars(""));
        values[1] = decode(toKeyedChars(""));
        values[2] = decode(toKeyedChars(""));
        values[3] = decode(toKeyedChars(""));
        values[4] = decode(toKeyedChars(""));
        values[5] = decode(toKeyedChars(""));
        values[6] = decode(toKeyedChars(""));
        values[7] = decode(toKeyedChars(""));
        values[8] = decode(toKeyedChars(""));
        values[9] = decode(toKeyedChars(""));
        values[10] = decode(toKeyedChars(""));
        values[11] = decode(toKeyedChars(""));
        values[12] = decode(toKeyedChars(""));
        strings = values;
    }

    /**
     * Every component field is assigned before setLabelTexts and layoutComponents run, because
     * both read those fields and context.
     */
    public DBLogServicePanel(final EventContext context) {
        super();
        // Reads the static ServiceSubmitAction.usageCount once at the start; if it was non-zero,
        // AbstractEvent.counter is raised by one after construction finishes.
        final int flag = ServiceSubmitAction.usageCount;
        Assert.notNull(context);
        this.context = context;
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        confirmLabel = new JLabel();
        confirmField = new JPasswordField(20);
        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        idleTimeoutLabel = new JLabel();
        idleTimeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);
        hintLabel = new JLabel();
        // The submit action is given both the shared context and this panel instance.
        actionButton = new JButton(new ServiceSubmitAction(this.context, this));

        setLabelTexts();
        layoutComponents();

        if (flag != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    /**
     * Runs the full one-argument setup first, so every field exists before the descriptor's values
     * are copied in.
     */
    public DBLogServicePanel(final EventContext context, final DBLogServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    /**
     * Also false for null, since instanceof never matches null.
     */
    public boolean accepts(final ServiceDescriptor descriptor) {
        return descriptor instanceof DBLogServiceDescriptor;
    }

    /**
     * Builds a new descriptor on each call and does not read the confirm field; the match is
     * checked only in isCorrect. Example: a spinner value of 5 gives 5 * 60000 = 300000 ms.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new DBLogServiceDescriptor(urlField.getText(), usernameField.getText(),
                new String(passwordField.getPassword()), poolSizeSpinner.getIntValue(),
                idleTimeoutSpinner.getLongValue() * MILLIS_PER_MINUTE);
    }

    /**
     * The cast is unchecked, so a descriptor of another type throws ClassCastException; accepts
     * can be used to test first. The password goes into both password fields, so a freshly loaded
     * form passes the match check. The TTL is divided with integer division, for example 90000 ms
     * shows as 1 minute.
     */
    public void setServiceDescriptor(final ServiceDescriptor serviceDescriptor) {
        final DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) serviceDescriptor;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmField.setText(descriptor.getPassword());
        poolSizeSpinner.setIntValue(descriptor.getPoolSize());
        idleTimeoutSpinner.setLongValue(descriptor.getIdleConnectionTTL() / MILLIS_PER_MINUTE);
    }

    public void destroy() {
        // do nothing
    }

    /**
     * Checks run in order: URL, user name, then password match. The first failure throws, which
     * skips the rest, shows one notification with that message, moves focus to the component
     * carried by the exception, and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(context, URL_EMPTY_MESSAGE).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, USERNAME_EMPTY_MESSAGE).toString());
            // Arrays.equals compares the two char arrays by content, so two empty password fields
            // count as matching.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                    passwordField, new StringResource(context, PASSWORD_MISMATCH_MESSAGE).toString());
        } catch (VerificationException ex) {
            new Notification(context, NOTIFICATION_TITLE, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Returns strings[0] as stored, without a StringResource lookup.
        return strings[0];
    }

    /**
     * Must run after context is assigned, since every lookup uses it.
     */
    private void setLabelTexts() {
        urlLabel.setText(new StringResource(context, URL_LABEL_TEXT).toString());
        usernameLabel.setText(new StringResource(context, USERNAME_LABEL_TEXT).toString());
        passwordLabel.setText(new StringResource(context, PASSWORD_LABEL_TEXT).toString());
        confirmLabel.setText(new StringResource(context, CONFIRM_LABEL_TEXT).toString());
        poolSizeLabel.setText(new StringResource(context, strings[9]).toString());
        idleTimeoutLabel.setText(new StringResource(context, strings[8]).toString());
        hintLabel.setText(new StringResource(context, strings[10]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // strings[12] and strings[11] are the BorderLayout positions for the scrolling form and
        // the button row.
        add(new JScrollPane(createFormPanel()), strings[12]);
        add(createButtonPanel(), strings[11]);
    }

    private JPanel createFormPanel() {
        // MigLayout takes layout, column and row constraints, here strings[3], strings[2] and
        // strings[6]; each field added after its label gets its own component constraint from
        // strings.
        final JPanel panel = new JPanel(new MigLayout(strings[3], strings[2], strings[6]));
        panel.add(urlLabel);
        panel.add(urlField, strings[5]);
        panel.add(usernameLabel);
        panel.add(usernameField, strings[4]);
        panel.add(passwordLabel);
        panel.add(passwordField, strings[4]);
        panel.add(confirmLabel);
        panel.add(confirmField, strings[4]);
        panel.add(poolSizeLabel);
        panel.add(poolSizeSpinner, strings[7]);
        panel.add(idleTimeoutLabel);
        panel.add(idleTimeoutSpinner, strings[1]);
        panel.add(hintLabel, strings[7]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        final JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        // The 12-pixel empty top border keeps the button row apart from the form above it.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    // Restores a string stored in XOR-encoded form.
    private static char[] toKeyedChars(final String obf) {
        // Only a single-character input is changed, by XOR with 0x32; input of any other length
        // comes back as its chars unchanged.
        final char[] result = obf.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x32;
        }

        return result;
    }

    /**
     * XORs each char with one of five keys picked by its position modulo 5, so positions 0, 5 and
     * 10 share the key 99, and position 7 uses case 2, the key 119.
     */
    private static String decode(final char[] keyedChars) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, keyedCharsLength = keyedChars.length; i < keyedCharsLength; i++) {
            final char keyedChar = keyedChars[i];
            final char decodedChar;
            switch (i % 5) {
                case 0:
                    decodedChar = ((char) (keyedChar ^ 99));
                    break;
                case 1:
                    decodedChar = ((char) (keyedChar ^ 24));
                    break;
                case 2:
                    decodedChar = ((char) (keyedChar ^ 119));
                    break;
                case 3:
                    decodedChar = ((char) (keyedChar ^ 28));
                    break;
                default:
                    decodedChar = ((char) (keyedChar ^ 50));
                    break;
            }
            sb.append(decodedChar);
        }

        // Interning lets equal decoded texts share one String instance.
        return sb.toString().intern();
    }

}
