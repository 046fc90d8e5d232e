/*
 * Shows a modal Swing dialog that asks for a group name and carries the Group array and cancelled
 * flag, implementing GroupCopyView for a listener that decides the outcome. The constructor
 * creates the widgets. init then lays out the content pane, routes the window close box to the
 * cancel path, registers keystrokes and loads the texts from a resource bundle. setVisible stores
 * the listener and blocks while the modal dialog is shown. The Submit and Cancel buttons and the
 * close box each pass this view to the listener. The listener can read getName and getGroups, call
 * the error methods, or close the dialog with setUnvisible.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class GroupCopyDialog implements GroupCopyView
{
    /**
     * The dialog always opens at this fixed 480 by 200 size.
     */
    private static final Dimension SIZE = new Dimension( 480, 200);

    private final Resources resources;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JButton submitButton;
    private final JButton cancelButton;

    private final JDialog dialog;
    private GroupCopyView.Listener listener;

    /**
     * The dialog never changes cancelled or groups itself; only the setters do.
     */
    private boolean cancelled;
    private Group[] groups;

    public GroupCopyDialog(Component parent)
    {
        // Reads GroupCopyViewPresenter.counter before building the dialog.
        int counter = GroupCopyViewPresenter.counter;
        resources = new Resources( strings[9]);
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField( 20);
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = UITools.createDialog( parent);
        init();
        // If that counter was nonzero, AbstractEvent.counter is read, incremented by one and
        // written back.
        if (counter != 0) {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
    }

    public void setVisible(Listener listener)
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

    /**
     * Returns the raw field text, which may be empty or padded; checking it is left to the
     * listener.
     */
    public String getName()
    {
        return nameField.getText();
    }

    public void setName(String name)
    {
        nameField.setText( name);
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public Group[] getGroups()
    {
        return groups;
    }

    public void setGroups(Group[] groups)
    {
        this.groups = groups;
    }

    public void showBadNameError()
    {
        MessageDialog.showError( dialog, resources.getString( strings[3]), resources.getString( strings[4]));
        // Focus goes back to the name field so the user can correct the entry straight away.
        nameField.requestFocus();
    }

    public void showNameExistsError(String name)
    {
        // The name is passed as an extra argument with the message key.
        MessageDialog.showError( dialog, resources.getString( strings[8]), resources.getString( strings[7], name));
        nameField.requestFocus();
    }

    /**
     * The content pane must exist before setupStrokes, which registers keystrokes on it. The texts
     * are set last.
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
                  GroupCopyDialog.this.windowClosing();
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
        panel.add( descriptionPanel, strings[13]);
        dataPanel = createDataPanel();
        panel.add( dataPanel, strings[14]);
        buttonsBar = createButtonBar();
        panel.add( buttonsBar, strings[12]);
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
            strings[0],
            strings[10],
            strings[11]));
        panel.add( nameLabel);
        panel.add( nameField);
        panel.setBorder( UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonBar()
    {
        JPanel panel;

        panel = new JPanel(
          new MigLayout(
            strings[0],
            strings[2],
            ""));
        // Plain ActionListeners are attached here. These leave the button text alone, so the text
        // set in initI18n stays in place.
        submitButton.addActionListener(
          new ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  GroupCopyDialog.this.submitButtonActionPerformed();
              }
          }
        );
        panel.add( submitButton, strings[1]);
        cancelButton.addActionListener(
          new ActionListener()
          {
              public void actionPerformed(ActionEvent e)
              {
                  GroupCopyDialog.this.cancelButtonActionPerformed();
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
        // Keystrokes are registered on the content pane under the keys strings[5] and strings[6].
        // Each is paired with whatever Action its button holds at this point.
        UITools.setupStroke(
          (JComponent)dialog.getContentPane(),
          KeyEvent.VK_ENTER,
          strings[5],
          submitButton.getAction());
        UITools.setupStroke(
          (JComponent)dialog.getContentPane(),
          KeyEvent.VK_ESCAPE,
          strings[6],
          cancelButton.getAction());
    }

    private void initI18n()
    {
        dialog.setTitle( resources.getString( strings[21]));
        panelDescriptionLabel.setText( resources.getString( strings[17]));
        nameLabel.setText( resources.getString( strings[18]));
        submitButton.setText( resources.getString( strings[20]));
        submitButton.setMnemonic( resources.getChar( strings[19]));
        cancelButton.setText( resources.getString( strings[16]));
        cancelButton.setMnemonic( resources.getChar( strings[15]));
        // Both buttons are sized to the wider of the two texts.
        UITools.makeSameWidth( submitButton, cancelButton);
    }

    /**
     * Filled once when the class is initialized. Every index used by the methods above must exist
     * in this array.
     */
    private static final String[] strings = {decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( "")), decodeStrings(toKeyedChars( ""))};

    /**
     * A one-character input gets an extra XOR with 2 before decodeStrings. Longer inputs are
     * passed on unchanged.
     */
    private static char[] toKeyedChars(final String string) { char[] buf = string.toCharArray(); if (buf.length == 1) {buf[0] ^= 2; } return buf; }

    /**
     * XORs each character in place with 19, 59, 114, 118 or 2, chosen by its index mod 5. For
     * example, index 6 gives 6 % 5 = 1, which selects 59. The result is interned.
     */
    private static String decodeStrings(final char[] table) {
    for (int i = 0, len = table.length; i < len; i += 1) { char c = table[i];
    switch (i % 5) { case 0: { c ^= 19; break ; } case 1: { c ^= 59; break ; } case 2: { c ^= 114; break ; } case 3: { c ^= 118; break ; } default: { c ^= 2; break ; } }
    table[i] = c; }
    return new String(table).intern(); }
}
