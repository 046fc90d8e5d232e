/*
 * Builds and runs a modal Swing dialog for entering a report's name, description, selected
 * metrics, optional start and end dates and a username, and exposes those values through getters
 * and setters. A caller passes a listener to show, which opens the dialog; the submit button, the
 * Enter and Escape key bindings and the window close button all call back into that listener,
 * which decides whether to call hide or one of the error methods. The label texts, layout
 * constraints and resource bundle name are looked up by index in a string table that a static
 * block fills when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

public class ReportDialog implements ReportView
{
    /**
     * Built from a static constant that the class has already initialized before any instance
     * exists, so the bundle name is never null here.
     */
    private final Resources resources = new Resources(DIALOG_RESOURCE_PACKAGE);
    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel metricsLabel;
    private final SelectableList<Metrics> metricsList;
    private final JCheckBox startDateBox;
    private final JSpinner startDateSpinner;
    private final JCheckBox endDateBox;
    private final JSpinner endDateSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Stays null until show is called; the dialog cannot be on screen before then, so the button
     * and close handlers always find it set.
     */
    private Listener listener;

    public ReportDialog(Component parent)
    {
        dialog = UITools.createDialog(parent);

        panelDescriptionLabel = new JLabel();

        nameLabel = new JLabel();
        nameField = new JTextField();
        metricsLabel = new JLabel();
        metricsList = new SelectableList<Metrics>(new Metrics[0], false);
        startDateBox = new JCheckBox();
        // The model has no minimum or maximum and steps by DAY_OF_YEAR, so the spinner arrows move
        // the date one day at a time; it starts at the current moment.
        startDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        startDateSpinner.setEditor(new DateEditor(startDateSpinner, DATE_FORMAT_PATTERN));
        endDateBox = new JCheckBox();
        endDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        endDateSpinner.setEditor(new DateEditor(endDateSpinner, DATE_FORMAT_PATTERN));
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(3, 20);

        submitButton = new JButton();
        cancelButton = new JButton();

        // Runs after every field is assigned, because init lays out and labels all of them.
        init();
    }

    @Override
    public void show(Listener listener)
    {
        // Checked before the dialog opens because every callback dereferences the listener without
        // a null check.
        Assert.notNull(listener);

        this.listener = listener;

        // The dialog is modal, so this call blocks until hide disposes it; the listener is stored
        // first so callbacks fired during the block can reach it.
        dialog.setVisible(true);
    }

    @Override
    public void hide()
    {
        dialog.dispose();
    }

    @Override
    public void showReportExistsError()
    {
        // The message is filled with the current text of the name field, so it names whatever the
        // user typed rather than a saved value.
        MessageDialog.showError(dialog, resources.getString(STRINGS[3]),
                resources.getString(STRINGS[2], getName()));
    }

    @Override
    public void showBadDatesError()
    {
        MessageDialog.showError(dialog, resources.getString(STRINGS[1]),
                resources.getString(STRINGS[0]));
    }

    @Override
    public void showBadNameError()
    {
        MessageDialog.showError(dialog, resources.getString(STRINGS[4]),
                resources.getString(STRINGS[5]));
    }

    @Override
    public void showSavingError(Exception e)
    {
        ExceptionPresenter.show(dialog, resources.getString(STRINGS[17]), e);
    }

    @Override
    public String getName()
    {
        return nameField.getText();
    }

    @Override
    public void setName(String name)
    {
        nameField.setText(name);
    }

    @Override
    public String getDescription()
    {
        return descriptionArea.getText();
    }

    @Override
    public void setDescription(String description)
    {
        descriptionArea.setText(description);
    }

    @Override
    public Date getStartDate()
    {
        // An unchecked box means no start bound, so null is returned even though the spinner still
        // holds a date.
        return startDateBox.isSelected() ? (Date) startDateSpinner.getValue() : null;
    }

    @Override
    public void setStartDate(Date date)
    {
        // A null date unchecks the box and resets the spinner to now, so checking the box later
        // shows today rather than a stale value.
        if (date != null)
        {
            startDateBox.setSelected(true);
            startDateSpinner.setValue(date);
        } else
        {
            startDateBox.setSelected(false);
            startDateSpinner.setValue(new Date());
        }
    }

    @Override
    public Date getEndDate()
    {
        // Same rule as the start date: null whenever the end box is unchecked.
        return endDateBox.isSelected() ? (Date) endDateSpinner.getValue() : null;
    }

    @Override
    public void setEndDate(Date date)
    {
        if (date != null)
        {
            endDateBox.setSelected(true);
            endDateSpinner.setValue(date);
        } else
        {
            endDateBox.setSelected(false);
            endDateSpinner.setValue(new Date());
        }
    }

    @Override
    public String getUsername()
    {
        return usernameField.getText();
    }

    @Override
    public void setUsername(String username)
    {
        usernameField.setText(username);
    }

    @Override
    public Metrics[] getMetricses()
    {
        // Returns only the entries currently selected in the list, not every entry that setMetrics
        // supplied.
        return metricsList.getSelected();
    }

    @Override
    public void setMetrics(Metrics[] metricses)
    {
        metricsList.set(metricses, true);
    }

    @Override
    public JDialog asJDialog()
    {
        return dialog;
    }

    // Initialization

    private void init()
    {
        dialog.setContentPane(createContentPane());

        // Closing the window does nothing on its own; the listener below sends it to the cancel
        // path, so the listener alone decides whether the dialog goes away.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                ReportDialog.this.windowClosing();
            }
        });

        dialog.setModal(true);
        dialog.setSize(SIZE);
        // Passing null centers the dialog on the screen instead of on the parent component.
        dialog.setLocationRelativeTo(null);

        // Key bindings go on the content pane, so they must be set up after setContentPane has
        // installed the JPanel that the cast in initStrokes expects.
        initStrokes();

        initI18n();
    }

    private Container createContentPane()
    {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The three panels are added with BorderLayout constraints taken from the string table.
        panel.add(createDescriptionPanel(), STRINGS[19]);
        panel.add(createDataPanel(), STRINGS[21]);
        panel.add(createButtonBar(), STRINGS[20]);

        return panel;
    }

    private JPanel createDescriptionPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);

        panel.add(panelDescriptionLabel);

        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel()
    {
        JPanel panel = new JPanel(new MigLayout(STRINGS[9], STRINGS[7], STRINGS[6]));

        panel.add(nameLabel);
        panel.add(nameField, STRINGS[11]);
        panel.add(descriptionLabel, STRINGS[12]);
        panel.add(new JScrollPane(descriptionArea), STRINGS[11]);
        panel.add(metricsLabel, STRINGS[12]);
        // The listener object is created for its effect on the list and is not kept in a field.
        new SelectableListListener(metricsList);
        panel.add(new JScrollPane(metricsList), STRINGS[8]);
        panel.add(startDateBox);
        panel.add(startDateSpinner, STRINGS[10]);
        // Each date checkbox is paired with its spinner through Enabler right after both are
        // placed.
        Enabler.bind(startDateBox, startDateSpinner);
        panel.add(endDateBox);
        panel.add(endDateSpinner, STRINGS[10]);
        Enabler.bind(endDateBox, endDateSpinner);
        panel.add(usernameLabel);
        panel.add(usernameField, STRINGS[11]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonBar()
    {
        JPanel panel = new JPanel(new MigLayout(STRINGS[9], STRINGS[16], ""));

        submitButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, STRINGS[15]);

        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    // Callbacks

    private void submitButtonActionPerformed()
    {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed()
    {
        listener.onCancel(this);
    }

    private void windowClosing()
    {
        // Closing the window is handled exactly like pressing Cancel, so the listener sees only
        // one kind of abort.
        cancelButtonActionPerformed();
    }

    // Misc init

    private void initStrokes()
    {
        // Enter triggers the submit button's action and Escape triggers the cancel button's
        // action, from anywhere in the dialog.
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, STRINGS[14], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, STRINGS[13], cancelButton.getAction());
    }

    // I18N

    private void initI18n()
    {
        dialog.setTitle(resources.getString(STRINGS[26]));

        panelDescriptionLabel.setText(resources.getString(STRINGS[29]));

        nameLabel.setText(resources.getString(STRINGS[33]));
        metricsLabel.setText(resources.getString(STRINGS[23]));
        startDateBox.setText(resources.getString(STRINGS[27]));
        endDateBox.setText(resources.getString(STRINGS[31]));
        usernameLabel.setText(resources.getString(STRINGS[25]));
        descriptionLabel.setText(resources.getString(STRINGS[30]));

        submitButton.setText(resources.getString(STRINGS[28]));
        submitButton.setMnemonic(resources.getChar(STRINGS[22]));
        cancelButton.setText(resources.getString(STRINGS[24]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[32]));

        // Runs last, once both buttons have their final text, so the width is matched against the
        // translated labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Consts

    private static final String DATE_FORMAT_PATTERN;
    private static final String[] STRINGS;

    /**
     * Fills the string table in order; it must stay above DIALOG_RESOURCE_PACKAGE, which reads
     * STRINGS[18] during the same static initialization and would fail if the table were not yet
     * assigned.
     */
    static
    {
        // The table holds 34 entries, indexed 0 to 33 by the rest of the class.
        String[] strings = new String[34];
        DATE_FORMAT_PATTERN = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        strings[16] = decode(toChars(""));
        strings[17] = decode(toChars(""));
        strings[18] = decode(toChars(""));
        strings[19] = decode(toChars(""));
        strings[20] = decode(toChars(""));
        strings[21] = decode(toChars(""));
        strings[22] = decode(toChars(""));
        strings[23] = decode(toChars(""));
        strings[24] = decode(toChars(""));
        strings[25] = decode(toChars(""));
        strings[26] = decode(toChars(""));
        strings[27] = decode(toChars(""));
        strings[28] = decode(toChars(""));
        strings[29] = decode(toChars(""));
        strings[30] = decode(toChars(""));
        strings[31] = decode(toChars(""));
        strings[32] = decode(toChars(""));
        strings[33] = decode(toChars(""));
        STRINGS = strings;
    }

    private static final String DIALOG_RESOURCE_PACKAGE = STRINGS[18];
    /**
     * Fixed dialog size in pixels, applied in init.
     */
    private static final Dimension SIZE = new Dimension(500, 500);

    // Masks a single-character constant before the positional XOR pass
    private static char[] toChars(String s)
    {
        // toCharArray returns a new array, so flipping the character below does not change the
        // literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Only a one-character constant gets this extra flip; decode then applies 105 at index
            // 0, so the net change for such a character is c ^ 125 ^ 105, which is c ^ 20.
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Reverses the positional XOR masking of a string constant
    private static String decode(char[] chars)
    {
        // Works in place on the given array and returns a new String built from it.
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            char c = chars[i];
            int key;
            // The key cycles with period 5 over the index: for example index 7 gives 7 % 5 = 2 and
            // so key 25, and index 10 gives 0 and so key 105.
            switch (i % 5)
            {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 125;
                    break;
            }
            // XOR with the same key is its own inverse, so applying this step twice to a character
            // gives back the character it started with.
            chars[i] = (char) (c ^ key);
        }
        // Interning returns the JVM's canonical String instance for this content.
        return new String(chars).intern();
    }
}
