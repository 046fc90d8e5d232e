/*
 * Shows an error message with a collapsible, read-only details area in a modal, non-resizable
 * dialog, and acts as the view side of ExceptionView. The constructor creates every component,
 * then initComponents assembles the layout, close handling, window decoration, key strokes and
 * localized texts from a Resources bundle. setVisible stores the listener, fills in the message
 * and details, collapses the details and opens the modal dialog, blocking until it is hidden. The
 * Close button and the window close box call listener.onClose(this), and the Details button calls
 * listener.onDetails(this); the dialog never expands, collapses or closes on its own, so the
 * listener decides by calling showDetails, hideDetails or setUnvisible.
 */
package com.elrorio.util.gui.windows.exception;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ExceptionDialog implements ExceptionView {

    private static final String[] strings = {

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

        decodeStrings(toXorChars("")),

    };

    /**
     * Bundle named by strings[14]; supplies the title, the button texts and the close mnemonic.
     */
    private final Resources resources;

    private final JLabel messageLabel;

    private final JTextArea detailsArea;

    private final JScrollPane detailsPane;

    private final JButton closeButton;

    private final JButton detailsButton;

    private final JPanel detailsPanel;

    private final JPanel southPanel;

    private final JDialog dialog;

    /**
     * Kept in step with the details panel's visibility by showDetails and hideDetails.
     */
    private boolean detailsVisible;

    /**
     * Target of the button and close events; it stays null until setVisible is called.
     */
    private ExceptionView.Listener listener;

    // *** Constructors ***
    public ExceptionDialog(Component parent) {
        this(new ImageIcon(ExceptionDialog.class.getResource(strings[6]), ""), parent);
    }

    public ExceptionDialog(Icon icon, Component parent) {
        boolean toggled = ExceptionPresenter.toggled;
        resources = new Resources(strings[14]);

        // All components are created before initComponents because the layout methods add these
        // fields rather than fresh instances.
        messageLabel = new JLabel(icon);
        detailsArea = new JTextArea();
        detailsPane = new JScrollPane(detailsArea);
        closeButton = new JButton();
        detailsButton = new JButton();
        detailsPanel = new JPanel();
        southPanel = new JPanel();

        dialog = UITools.createDialog(parent);

        initComponents();
        if (toggled) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    // *** Interface ***
    public void setVisible(ExceptionView.Listener listener, String message, String details) {
        Assert.notNull(listener);
        // The listener must be set before the modal call below, because events arrive while that
        // call is blocked.
        this.listener = listener;

        messageLabel.setText(message);
        detailsArea.setCaretPosition(0);
        detailsArea.setText(details);

        // Each showing starts collapsed and is re-packed to fit the new message.
        hideDetails();

        // Modal, so this blocks until setUnvisible or other code hides the dialog.
        dialog.setVisible(true);
    }

    public void setUnvisible() {
        // Hiding first releases the caller blocked in setVisible, then dispose frees the native
        // window.
        dialog.setVisible(false);
        dialog.dispose();
    }

    public boolean detailsVisible() {
        return detailsVisible;
    }

    public void showDetails() {
        boolean wasToggled = ExceptionPresenter.toggled;
        // The preferred size is set before pack so the layout uses it: a 500-pixel-wide dialog
        // gives 470 by 200, and a 380-pixel-wide one is raised to the 400-pixel minimum.
        detailsPane.setPreferredSize(new Dimension(Math.max(dialog.getSize().width - 30, 400), 200));

        detailsPanel.setVisible(true);

        detailsButton.setText(resources.getString(strings[17]));
        // The widths are matched again after each label change, because the new text changes the
        // button's preferred width.
        UITools.makeSameWidth(closeButton, detailsButton);

        detailsVisible = true;

        // pack resizes the non-resizable dialog to take in the expanded panel, and
        // setLocationRelativeTo(null) centers it on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        if (AbstractEvent.counter != 0) {
            ExceptionPresenter.toggled = !wasToggled;
        }
    }

    public void hideDetails() {
        detailsPanel.setVisible(false);

        // The collapsed label comes from a different key, strings[11], than the expanded one,
        // strings[17].
        detailsButton.setText(resources.getString(strings[11]));
        UITools.makeSameWidth(closeButton, detailsButton);

        detailsVisible = false;

        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    // *** Helpers ***
    private void windowClosing() {
        // The close box is handled exactly like the Close button, so the listener sees one kind of
        // close event.
        closeButtonActionPerformed();
    }

    private void closeButtonActionPerformed() {
        listener.onClose(this);
    }

    private void detailsButtonActionPerformed() {
        listener.onDetails(this);
    }

    private void initComponents() {
        dialog.setContentPane(createContentPane());
        // Closing the window does not hide it by itself; only the listener can end the dialog
        // through setUnvisible.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                ExceptionDialog.this.windowClosing();
            }
        });

        dialog.setModal(true);
        // The size changes only through the pack calls in showDetails and hideDetails.
        dialog.setResizable(false);

        // Must run before the dialog is first displayed, because setUndecorated throws
        // IllegalComponentStateException once the dialog is displayable.
        decorateDialog();

        // Runs after setContentPane because the strokes are bound on the content pane.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDataPanel(), strings[5]);
        // The south panel is filled before it is added, and it already holds the details panel
        // that showDetails and hideDetails toggle.
        initSouthPanel();
        panel.add(southPanel, strings[4]);

        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(messageLabel);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private void initSouthPanel() {
        southPanel.setLayout(new BorderLayout(0, 0));
        southPanel.add(createButtonBar(), strings[5]);
        initDetailsPanel();
        southPanel.add(detailsPanel, strings[4]);
        // An empty, zero-height filler with a 430-pixel minimum and preferred width, which keeps
        // the south area, and so the packed dialog, at least that wide.
        Container container = new Container();
        container.setMinimumSize(new Dimension(430, 0));
        container.setPreferredSize(new Dimension(430, 0));
        southPanel.add(container, strings[3]);
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[9], strings[7], ""));

        // createButtonBar runs only once, from the constructor, so each button gets a single
        // listener.
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                closeButtonActionPerformed();
            }
        });
        panel.add(closeButton, strings[10]);

        detailsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                detailsButtonActionPerformed();
            }
        });
        panel.add(detailsButton, strings[8]);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Inits details panel.
     */
    public void initDetailsPanel() {
        detailsPanel.setLayout(new MigLayout(strings[9], strings[12], ""));

        // The details text can be selected and copied but not edited.
        detailsArea.setEditable(false);
        detailsPanel.add(detailsPane, strings[13]);

        detailsPanel.setBorder(UITools.createButtonsBorder());
    }

    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[15],
            detailsButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[16], closeButton
            .getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(strings[0]));
        closeButton.setText(resources.getString(strings[2]));
        // The mnemonic is read as a single character from the bundle, separately from the label
        // text.
        closeButton.setMnemonic(resources.getChar(strings[1]));
    }

    private void decorateDialog() {
        // Applies only when default look-and-feel decoration is turned on for dialogs and the
        // current look and feel supports it; the native frame is then replaced by one it paints in
        // the error-dialog style.
        if (!JDialog.isDefaultLookAndFeelDecorated()) {
            return;
        }

        if (UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
            dialog.setUndecorated(true);
            SwingUtilities.getRootPane(dialog).setWindowDecorationStyle(JRootPane.ERROR_DIALOG);
        }
    }

    private static char[] toXorChars(String s) {
        char[] str = s.toCharArray();
        if (str.length == 1) {
            str[0] ^= 0x73;
        }
        return str;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key
    private static String decodeStrings(final char[] str) {
        for (int i = 0, strl = str.length; i < strl; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x12;
                }
                break;
                case 1: {
                    key = 0x54;
                }
                break;
                case 2: {
                    key = 0x5C;
                }
                break;
                case 3: {
                    key = 0x43;
                }
                break;
                default: {
                    key = 0x73;
                }
            }
            str[i] ^= key;
        }
        // intern returns the pooled instance, so equal constants share one String.
        return new String(str).intern();
    }
}
