/*
 * Shows the live statistics of one domain as a tab: running state, start and stop dates, sessions,
 * bytes and files moved, and upload, download and transfer quotas. The constructor builds the
 * fields, three actions and the button row, binds the panel to StatisticsEvent on the context,
 * then fires stopAction once. onStatisticsChanged ignores events for other domains and refreshes
 * every field from the event's Statistics; destroy removes the binding. As a navigation node it
 * offers the domain as its text, a shared icon, and a popup menu with the same three actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel extends AbstractDomainTab implements NavigationNode {

    private static final String nameKey;
    private static final String startedKey;
    private static final String stoppedKey;

    private static final String startDateKey;
    private static final String stopDateKey;
    private static final String currentSessionsKey;
    private static final String totalSessionsKey;
    private static final String bytesUploadedKey;
    private static final String bytesDownloadedKey;
    private static final String uploadsKey;
    private static final String downloadsKey;
    private static final String transfersKey;
    private static final String emptyValueKey;
    private static final String bytesAndFilesFormat;
    private static final String quotaFormat;
    private static final String datePattern;

    private static final String iconPath;
    /**
     * Loaded once from the class loader resource at iconPath and shared by every instance.
     */
    private static final Icon icon;

    // Panel items.
    private final JLabel nameLabel = new JLabel();
    private final LabelField nameField = new LabelField();
    private final JLabel startDateLabel;
    private final LabelField startDateField;
    private final JLabel stopDateLabel;
    private final LabelField stopDateField;
    private final JLabel currentSessionsLabel = new JLabel();
    private final LabelField currentSessionsField = new LabelField();
    private final JLabel totalSessionsLabel = new JLabel();
    private final LabelField totalSessionsField = new LabelField();
    private final JLabel bytesUploadedLabel;
    private final LabelField bytesUploadedField;
    private final JLabel bytesDownloadedLabel;
    private final LabelField bytesDownloadedField;
    private final JLabel uploadsLabel;
    private final LabelField uploadsField;
    private final JLabel downloadsLabel;
    private final LabelField downloadsField;
    private final JLabel transfersLabel;
    private final LabelField transfersField;
    // Actions.
    private final StartServiceAction2 startAction;
    private final Action stopAction;
    private final Action viewAction;

    /**
     * Layout constraint used when adding the button row to this panel.
     */
    private static final String buttonsConstraint;

    public StatisticsPanel(final EventContext context, final String title, final ClientWindow window) {
        super(context, title);
        // Reads the static ShowStatisticsAction.usageCount once; if it was non-zero,
        // AbstractEvent.counter is raised by one at the end of construction.
        final int flag = ShowStatisticsAction.usageCount;
        startDateLabel = new JLabel();
        startDateField = new LabelField();
        stopDateLabel = new JLabel();
        stopDateField = new LabelField();
        bytesUploadedLabel = new JLabel();
        bytesUploadedField = new LabelField();
        bytesDownloadedLabel = new JLabel();
        bytesDownloadedField = new LabelField();
        uploadsLabel = new JLabel();
        uploadsField = new LabelField();
        downloadsLabel = new JLabel();
        downloadsField = new LabelField();
        transfersLabel = new JLabel();
        transfersField = new LabelField();
        // Actions group.
        startAction = new StartServiceAction2(this.context, this.domain);
        stopAction = new ShowStatisticsAction(this.context, this.domain);
        viewAction = new ViewDomainAction(this.context, this.domain, window);
        setLabelTexts();
        // The tab title is toString(), which returns domain.
        tabbedPane.addTab(toString(), createInfoPanel());
        add(createButtonPanel(), buttonsConstraint);

        // destroy removes this binding, so a discarded panel stops receiving StatisticsEvent.
        this.context.bind(StatisticsEvent.class, this);
        // Fired once with a null ActionEvent only after the binding above, so a StatisticsEvent
        // raised while it runs can already reach onStatisticsChanged.
        stopAction.actionPerformed(null);
        if (flag != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    // Statistics event message.
    public void onStatisticsChanged(final StatisticsEvent event) {
        // Events for other domains are ignored; a null event name throws here.
        if (!event.getName().equals(domain)) {
            return;
        }

        final Statistics statistics = event.getStatistics();
        // Running means started and not stopped: a start date with no stop date. A start date plus
        // a stop date counts as stopped, and so does a never-started service with both dates null.
        final boolean running = statistics.getStartDate() != null && statistics.getStopDate() == null;
        final String nameText = new StringResource(context, running ? startedKey : stoppedKey).toString();
        nameField.setText(nameText);
        // The start action is updated with the same running flag shown in nameField.
        startAction.setRunning(running);
        currentSessionsField.setText(Integer.toString(statistics.getCurrentSessions()));
        totalSessionsField.setText(Integer.toString(statistics.getTotalSessions()));
        // A null date shows the empty-value text instead of a formatted date.
        startDateField.setText(formatDate(statistics.getStartDate()));
        stopDateField.setText(formatDate(statistics.getStopDate()));
        bytesUploadedField.setText(formatBytesAndFiles(statistics.getBytesUploaded(), statistics.getFilesUploaded()));
        bytesDownloadedField.setText(formatBytesAndFiles(statistics.getBytesDownloaded(), statistics.
                getFilesDownloaded()));
        // Each quota shows current use against its limit, both formatted with ByteFormat; a null
        // limit shows the empty-value text, while a non-null limit also needs a non-null current
        // value.
        uploadsField.setText(formatQuota(statistics.getUploadsQuota(), statistics.getCurrentUploads()));
        downloadsField.setText(formatQuota(statistics.getDownloadsQuota(), statistics.getCurrentDownloads()));
        transfersField.setText(formatQuota(statistics.getTransfersQuota(), statistics.getCurrentTransfers()));
    }

    /**
     * Builds a new popup on each call, with every item in a plain font and a separator before the
     * view item.
     */
    public void showMenu(final Component invoker, final int x, final int y) {
        final JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(startAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        item = new JMenuItem(stopAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem(viewAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        // Removes the binding made in the constructor.
        context.unbind(StatisticsEvent.class, this);
    }

    @Override
    public String toString() {
        return domain;
    }

    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, nameKey).toString());
        currentSessionsLabel.setText(new StringResource(context, currentSessionsKey).toString());
        totalSessionsLabel.setText(new StringResource(context, totalSessionsKey).toString());
        startDateLabel.setText(new StringResource(context, startDateKey).toString());
        stopDateLabel.setText(new StringResource(context, stopDateKey).toString());
        bytesUploadedLabel.setText(new StringResource(context, bytesUploadedKey).toString());
        bytesDownloadedLabel.setText(new StringResource(context, bytesDownloadedKey).toString());
        uploadsLabel.setText(new StringResource(context, uploadsKey).toString());
        downloadsLabel.setText(new StringResource(context, downloadsKey).toString());
        transfersLabel.setText(new StringResource(context, transfersKey).toString());
    }

    private JComponent createInfoPanel() {
        final StandardPanel infoPanel = new StandardPanel();
        infoPanel.addTextField(nameLabel, nameField);
        infoPanel.addTextField(startDateLabel, startDateField);
        infoPanel.addTextField(stopDateLabel, stopDateField);
        infoPanel.addTextField(currentSessionsLabel, currentSessionsField);
        infoPanel.addTextField(totalSessionsLabel, totalSessionsField);
        infoPanel.addTextField(bytesUploadedLabel, bytesUploadedField);
        infoPanel.addTextField(bytesDownloadedLabel, bytesDownloadedField);
        infoPanel.addTextField(uploadsLabel, uploadsField);
        infoPanel.addTextField(downloadsLabel, downloadsField);
        infoPanel.addTextField(transfersLabel, transfersField);

        infoPanel.finish();
        infoPanel.useEmptyBorder();
        return infoPanel;
    }

    private JPanel createButtonPanel() {
        final JPanel serverButtonsPanel =
                UITools.createButtonsPanel(new JButton[]{new JButton(startAction), new JButton(stopAction)},
                        0);
        final JPanel viewButtonPanel = UITools.createButtonsPanel(new JButton[]{new JButton(viewAction)},
                2);
        final JPanel buttonPanel =
                UITools.createHorizontalPanel(new JComponent[]{serverButtonsPanel, viewButtonPanel}, 17, false);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * A new SimpleDateFormat is created for each call, since instances of that class are not safe
     * to share across threads.
     */
    private String formatDate(final Date date) {
        if (!(date != null)) {
            return new StringResource(context, emptyValueKey).toString();
        }
        return new SimpleDateFormat(datePattern).format(date);

    }

    private String formatBytesAndFiles(final long bytes, final long files) {
        // Passes two arguments to the format resource: the bytes already formatted by ByteFormat
        // and the file count boxed as Long.
        final Object[] args = {ByteFormat.format(bytes), new Long(files)};
        return new StringResource(context, bytesAndFilesFormat).toString(args);
    }

    private String formatQuota(final Long limit, final Long current) {
        if (!(limit != null)) {
            return new StringResource(context, emptyValueKey).toString();
        }
        final Object[] args = {ByteFormat.format(current.longValue()), ByteFormat.format(limit.longValue())};
        return new StringResource(context, quotaFormat).toString(args);

    }

    // Restores a string stored in XOR-encoded form.
    private static char[] toKeyedChars(final String obf) {
        // Only a single-character input is changed, by XOR with 0x2b; input of any other length
        // comes back as its chars unchanged.
        final char[] result = obf.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x2b;
        }

        return result;
    }

    /**
     * XORs each char with one of five keys picked by its position modulo 5, so position 2 uses the
     * key 91 and position 6 uses 9; the result is interned.
     */
    private static String decode(final char[] keyedChars) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, keyedCharsLength = keyedChars.length; i < keyedCharsLength; i++) {
            final char keyedChar = keyedChars[i];
            final char decodedChar;
            switch (i % 5) {
                case 0:
                    decodedChar = ((char) (keyedChar ^ 77));
                    break;
                case 1:
                    decodedChar = ((char) (keyedChar ^ 9));
                    break;
                case 2:
                    decodedChar = ((char) (keyedChar ^ 91));
                    break;
                case 3:
                    decodedChar = ((char) (keyedChar ^ 11));
                    break;
                default:
                    decodedChar = ((char) (keyedChar ^ 43));
                    break;
            }
            sb.append(decodedChar);
        }

        return sb.toString().intern();
    }

    static {
        buttonsConstraint = decode(toKeyedChars(""));
        stoppedKey = decode(toKeyedChars(""));
        bytesAndFilesFormat = decode(toKeyedChars(""));
        startedKey = decode(toKeyedChars(""));
        quotaFormat = decode(toKeyedChars(""));
        bytesDownloadedKey = decode(toKeyedChars(""));
        uploadsKey = decode(toKeyedChars(""));
        startDateKey = decode(toKeyedChars(""));
        nameKey = decode(toKeyedChars(""));
        downloadsKey = decode(toKeyedChars(""));
        transfersKey = decode(toKeyedChars(""));
        currentSessionsKey = decode(toKeyedChars(""));
        datePattern = decode(toKeyedChars(""));
        iconPath = decode(toKeyedChars(""));
        totalSessionsKey = decode(toKeyedChars(""));
        stopDateKey = decode(toKeyedChars(""));
        bytesUploadedKey = decode(toKeyedChars(""));
        emptyValueKey = decode(toKeyedChars(""));
        // iconPath is decoded earlier in this block, so it is already set when the resource is
        // looked up here.
        icon = new ImageIcon(StatisticsPanel.class.getClassLoader().getResource(iconPath), "");
    }
}
