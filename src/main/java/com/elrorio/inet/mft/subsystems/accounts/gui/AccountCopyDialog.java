/*
 * Shows a modal Swing dialog that asks for a login and carries the Account array and cancelled
 * flag, implementing AccountCopyView for a listener that decides what happens. The constructor
 * creates the widgets. init then builds the content pane, routes the window close box to the
 * cancel path, binds Enter and Escape to the buttons' Actions and loads the texts from a resource
 * bundle. setVisible stores the listener and then blocks while the modal dialog is shown. Submit,
 * Enter, Cancel, Escape and the close box each pass this view to the listener. The listener can
 * read getLogin and getAccounts, call the error methods, or close the dialog with setUnvisible.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class AccountCopyDialog implements AccountCopyView
{
    /**
     * The dialog always opens at this fixed 480 by 200 size.
     */
    private static final Dimension SIZE = new Dimension( 480, 200);

    private final Resources resources;
    private final JLabel panelDescriptionLabel;
    private final JLabel loginLabel;
    private final JTextField loginField;
    private final JButton submitButton;
    private final JButton cancelButton;

    private final JDialog dialog;
    private AccountCopyView.Listener listener;

    /**
     * The dialog never changes cancelled or accounts itself; only the setters do.
     */
    private boolean cancelled;
    private Account[] accounts;

    public AccountCopyDialog(Component parent)
    {
        // Reads the shared counter before building the dialog and keeps it in a local copy.
        int counter = GroupCopyViewPresenter.counter;
        resources = new Resources( strings[18]);
        panelDescriptionLabel = new JLabel();
        loginLabel = new JLabel();
        loginField = new JTextField( 20);
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = UITools.createDialog( parent);
        init();
        // If AbstractEvent.counter is nonzero, the copy read at the start is incremented by one
        // and written back to GroupCopyViewPresenter.counter.
        if (AbstractEvent.counter != 0) {
            counter++;
            GroupCopyViewPresenter.counter = counter;
        }
    }

    public void setVisible(AccountCopyView.Listener listener)
    {
        // The listener is stored before the modal setVisible call, because that call blocks and
        // every button event that arrives while it is open goes to this listener.
        Assert.notNull( listener);
        this.listener = listener;
        dialog.setVisible( true);
    }

    public void setUnvisible()
    {
        // dispose releases the window's native resources. The listener is cleared, so it must be
        // set again through setVisible before any further button events.
        dialog.setVisible( false);
        dialog.dispose();
        listener = null;
    }

    public String getLogin()
    {
        return loginField.getText();
    }

    public void setLogin(String login)
    {
        loginField.setText( login);
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public Account[] getAccounts()
    {
        return accounts;
    }

    public void setAccounts(Account[] accounts)
    {
        this.accounts = accounts;
    }

    public void showBadLoginError()
    {
        MessageDialog.showError( dialog, resources.getString( strings[1]), resources.getString( strings[0]));
        // Focus goes back to the login field so the user can correct the entry straight away.
        loginField.requestFocus();
    }

    public void showLoginExistsError(String login)
    {
        // The login is passed as an extra argument with the message key.
        MessageDialog.showError( dialog, resources.getString( strings[15]), resources.getString( strings[14], login));
        loginField.requestFocus();
    }

    /**
     * The content pane must exist before setupStrokes, which binds keys on it. initI18n runs after
     * setAction, because setAction copies the action's name, here unset, into the button text;
     * that would wipe text set earlier.
     */
    private void init()
    {
        dialog.setContentPane( createContentPane());
        // DO_NOTHING_ON_CLOSE keeps Swing from hiding the dialog itself. Closing goes through the
        // listener's onCancel like the Cancel button.
        dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(
          new WindowAdapter()
          {
              public void windowClosing(WindowEvent e)
              {
                  AccountCopyDialog.this.windowClosing();
              }
          }
        );
        dialog.setModal( true);
        dialog.setSize( SIZE);
        // Passing null centers the dialog on the screen rather than over the parent.
        dialog.setLocationRelativeTo( null);
        setupStrokes();
        initI18n();
    }

    private void windowClosing()
    {
        cancelButtonActionPerformed();
    }

    private JComponent createContentPane()
    {
        JPanel panel;
        JComponent descriptionPanel;
        JComponent dataPanel;
        JComponent buttonsBar;

        panel = new JPanel( new BorderLayout( 0, 0));
        descriptionPanel = createDescriptionPanel();
        // The strings entries supply the BorderLayout position for each part.
        panel.add( descriptionPanel, strings[21]);
        dataPanel = createDataPanel();
        panel.add( dataPanel, strings[19]);
        buttonsBar = createButtonBar();
        panel.add( buttonsBar, strings[20]);
        return panel;
    }

    private JPanel createDescriptionPanel()
    {
        JPanel panel;

        // Uses a left-aligned flow with 12-pixel gaps on a white background, separated by an
        // etched bottom border.
        panel = new JPanel(
          new FlowLayout(
            FlowLayout.LEFT,
            12,
            12));
        panel.setBackground( Color.WHITE);
        panel.add( panelDescriptionLabel);
        panel.setBorder( new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel()
    {
        JPanel panel;

        // The three MigLayout arguments are the layout, column and row constraints, in that order.
        panel = new JPanel(
          new MigLayout(
            strings[2],
            strings[4],
            strings[3]));
        panel.add( loginLabel);
        panel.add( loginField);
        panel.setBorder( UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar()
    {
        JPanel panel;

        panel = new JPanel(
          new MigLayout(
            strings[2],
            strings[17],
            ""));
        // The buttons get Action objects, not plain listeners, so setupStrokes can reuse the same
        // actions for the Enter and Escape keys.
        submitButton.setAction(
          new AbstractAction()
          {
              public void actionPerformed(ActionEvent e)
              {
                  AccountCopyDialog.this.submitButtonActionPerformed();
              }
          }
        );
        panel.add( submitButton, strings[16]);
        cancelButton.setAction(
          new AbstractAction()
          {
              public void actionPerformed(ActionEvent e)
              {
                  AccountCopyDialog.this.cancelButtonActionPerformed();
              }
          }
        );
        panel.add( cancelButton);
        panel.setBorder( UITools.createRecommendedBorder());
        return panel;
    }

    private void submitButtonActionPerformed()
    {
        listener.onSubmit( this);
    }

    private void cancelButtonActionPerformed()
    {
        listener.onCancel( this);
    }

    private void setupStrokes()
    {
        // Enter and Escape are registered on the content pane under the keys strings[12] and
        // strings[13]. They fire the submit and cancel Actions set in createButtonBar.
        UITools.setupStroke(
          (JComponent)dialog.getContentPane(),
          KeyEvent.VK_ENTER,
          strings[12],
          submitButton.getAction());
        UITools.setupStroke(
          (JComponent)dialog.getContentPane(),
          KeyEvent.VK_ESCAPE,
          strings[13],
          cancelButton.getAction());
    }

    private void initI18n()
    {
        dialog.setTitle( resources.getString( strings[11]));
        panelDescriptionLabel.setText( resources.getString( strings[10]));
        loginLabel.setText( resources.getString( strings[9]));
        submitButton.setText( resources.getString( strings[8]));
        submitButton.setMnemonic( resources.getChar( strings[5]));
        cancelButton.setText( resources.getString( strings[7]));
        cancelButton.setMnemonic( resources.getChar( strings[6]));
        // Both buttons are sized to the wider of the two texts.
        UITools.makeSameWidth( submitButton, cancelButton);
    }

    /**
     * Filled once when the class is initialized. Every index used by the methods above must exist
     * in this array.
     */
    private static final String[] strings = {decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( ""))};

    /**
     * A one-character input gets an extra XOR with 40 before decodeStrings. Longer inputs are
     * passed on unchanged.
     */
    private static char[] toKeyedChars(final String string) { char[] buf = string.toCharArray(); if (buf.length == 1) {buf[0] ^= 40; } return buf; }

    /**
     * XORs each character in place with 72, 63, 71, 115 or 40, chosen by its index mod 5. For
     * example, index 3 gives 115. The result is interned.
     */
    private static String decodeStrings(final char[] table) {
    for (int i = 0, len = table.length; i < len; i += 1) { char c = table[i];
    switch (i % 5) { case 0: { c ^= 72; break ; } case 1: { c ^= 63; break ; } case 2: { c ^= 71; break ; } case 3: { c ^= 115; break ; } default: { c ^= 40; break ; } }
    table[i] = c; }
    return new String(table).intern(); }
}
