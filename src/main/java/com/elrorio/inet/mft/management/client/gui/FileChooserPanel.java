/*
 * A ServicePanel2 that asks for a file path through a label, a 20-column text field and a browse
 * button. Field initialisers build the browse button around a BrowseAction. That action holds the
 * path field and a JFileChooser set up with a title and a file filter. The constructor then sets
 * the label text and the header help, and puts the row into the StandardPanel it passed as
 * content. isCorrect rejects an empty path with a notification and moves focus. getFilePath
 * returns the raw field text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FileChooserPanel extends ServicePanel2 {

    /**
     * Most of these strings go through StringResource with the context before display. errorTitle
     * goes to Notification directly, and emptyMessage goes to ComponentVerifier directly.
     */
    private static final String filterDescription = decodeString(decodeChars(""));
    private static final String helpTitle = decodeString(decodeChars(""));
    private static final String helpMessage = decodeString(decodeChars(""));
    private static final String buttonText = decodeString(decodeChars(""));
    private static final String emptyMessage = decodeString(decodeChars(""));
    private static final String labelText = decodeString(decodeChars(""));
    private static final String errorTitle = decodeString(decodeChars(""));
    private static final String dialogTitle = decodeString(decodeChars(""));
    private static final String[] fileFilters = new String[] {decodeString(decodeChars(""))};

    private final JLabel label = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    /**
     * Field initialisers run after the superclass constructor, so the inherited context is already
     * set when StringResource and createFileChooser use it here. The chooser is created once,
     * here, and handed to the BrowseAction along with pathField.
     */
    private final JButton browseButton = new JButton(new BrowseAction(new StringResource(context, buttonText).toString(), '\0', createFileChooser(), pathField));

    public FileChooserPanel(EventContext context) {
        super(context, new StandardPanel());
        initComponents();
        layoutComponents();
    }

    public String getFilePath() {
        // Returns the text as typed, without trimming. Checking for an empty value is left to
        // isCorrect.
        return pathField.getText();
    }

    public boolean isCorrect() {
        try {
            // Throws VerificationException when the field counts as empty by ComponentVerifier's
            // own test.
            ComponentVerifier.notEmpty(pathField, emptyMessage);
        } catch (VerificationException e) {
            // On failure the message is shown and focus moves to the component the exception
            // names. Returning false tells the caller not to go on.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    //
    // Utility methods.
    //

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, dialogTitle).toString());
        // The filter uses the resolved description and the fileFilters patterns.
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription).toString(), fileFilters));
        return fileChooser;
    }

    private void initComponents() {
        label.setText(new StringResource(context, labelText).toString());

        // headerPanel comes from the superclass. It receives the resolved help title and message.
        headerPanel.setHeader(new StringResource(context, helpTitle).toString(), new StringResource(context, helpMessage).toString());
    }

    private void layoutComponents() {
        // The cast holds because the constructor passed a StandardPanel to super as the content
        // panel.
        StandardPanel standardPanel = (StandardPanel) contentPanel;
        standardPanel.addTextField(label, pathField, browseButton);
        // finish is called only after every row has been added.
        standardPanel.finish();
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
