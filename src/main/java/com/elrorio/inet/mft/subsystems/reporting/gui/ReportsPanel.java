/*
 * Builds a Swing view that lists reports in a single-selection table inside one tab, with a button
 * bar and a right-click menu, and passes user actions to a ReportsView.Listener. The constructor
 * creates every component, lays them out through init, and only then hands itself to the
 * listener's init, so the listener can fill the table with setReports or addReport. Button
 * handlers read the selected row and pass the matching Report from ReportsTableModel to the
 * listener. The listener answers through showDeletionError, showReloadingError and
 * removeSelectedRow. All visible texts come from a Resources bundle, looked up by keys held in
 * STRINGS, which is built once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ReportsPanel implements ReportsView, Identifiable, PopupMenuOwner, TreeItem {
    /**
     * Resource keys and other constants, each passed through toKeyedChars and then decodeString
     * once at class load. The code reaches them only by fixed index, so reordering or removing
     * entries changes which text or setting each component receives.
     */
    private static final String[] STRINGS = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};
    /**
     * A single icon shared by every panel and returned by getIcon; it is loaded from a class
     * resource when the class is first used.
     */
    private static final Icon ICON = new ImageIcon(ReportsPanel.class.getResource(decodeString(toKeyedChars(""))), ""); //$NON-NLS-1$
    /**
     * Class-wide counter, incremented once per constructor call, so each panel built in turn gets
     * a different id suffix.
     */
    private static int idCount;

    private final ReportsView.Listener listener;
    private final Resources resources;
    private final JTabbedPane tabbedPane;
    private final JPanel panel;
    private final ReportsTableModel model;
    private final JTable table;
    private final JButton reloadButton;
    private final JButton addButton;
    private final JButton viewButton;
    private final JButton deleteButton;
    private final JPopupMenu menu;
    private final JMenuItem reloadItem;
    private final JMenuItem addItem;
    private final String id;
    /**
     * Public static flag. The constructor rewrites it, and VisualReportFormatter.clearImages reads
     * it: a true value there stops its loop after the first file.
     */
    public static boolean loopGuard;

    /**
     * The listener must not be null. Every field is created before init() because init wires them
     * together, and listener.init(this) comes last so the listener only ever sees a fully built
     * view. When AbstractEvent.flag is nonzero at the end, loopGuard becomes the opposite of the
     * value it had on entry.
     */
    public ReportsPanel(ReportsView.Listener listener) {
        boolean flag = loopGuard;
        Assert.notNull(listener);
        this.listener = listener;
        resources = new Resources(STRINGS[19]);
        tabbedPane = new ReportsPanel.TreePanel(this, null);
        panel = new JPanel();
        model = new ReportsTableModel();
        table = new JTable(model);
        reloadButton = new JButton();
        addButton = new JButton();
        viewButton = new JButton();
        deleteButton = new JButton();
        menu = new JPopupMenu();
        reloadItem = new JMenuItem();
        addItem = new JMenuItem();
        // The id is the prefix in STRINGS[20] followed by the counter value taken before the
        // increment, so the first panel gets suffix 0 and the second gets 1.
        id = STRINGS[20] + idCount++; //$NON-NLS-1$ //$NON-NLS-2$
        init();
        this.listener.init(this);
        if (AbstractEvent.flag != 0) {
            loopGuard = !flag;
        }
    }

    /**
     * Returns a new array built by the model from its row list, so changing the array does not
     * change the table.
     */
    public Report[] getReports() {
        return model.get();
    }

    /**
     * Replaces every row at once; the model then fires a full data change, so the table repaints.
     */
    public void setReports(Report[] reports) {
        model.set(reports);
    }

    /**
     * Shows the failure in a dialog anchored to the panel, with a message taken from the resource
     * bundle.
     */
    public void showDeletionError(Exception exception) {
        ExceptionPresenter.show(panel, resources.getString(STRINGS[23]), exception); //$NON-NLS-1$
    }

    public void showReloadingError(Exception exception) {
        ExceptionPresenter.show(panel, resources.getString(STRINGS[13]), exception); //$NON-NLS-1$
    }

    /**
     * Does nothing when no row is selected, because getSelectedRow returns -1 then. Otherwise the
     * row is dropped from the model.
     */
    public void removeSelectedRow() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        model.remove(selectedRow);
    }

    public void addReport(Report report) {
        model.add(report);
    }

    public String getId() {
        return id;
    }

    /**
     * Called by TreePanel when a mouse event is the platform's popup trigger; the coordinates are
     * relative to invoker.
     */
    public void showMenu(Component invoker, int x, int y) {
        menu.show(invoker, x, y);
    }

    public String getText() {
        return resources.getString(STRINGS[18]);
    }

    public Icon getIcon() {
        return ICON;
    }

    /**
     * Returns the tabbed pane rather than the inner panel; the panel is shown as that pane's first
     * tab.
     */
    public JComponent asJComponent() {
        return tabbedPane;
    }

    /**
     * The panel must be added as tab 0 before initI18n runs, because initI18n sets the title with
     * setTitleAt(0, ...), which needs that index to exist.
     */
    private void init() {
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createTablePanel(), STRINGS[11]); //$NON-NLS-1$
        panel.add(createButtonBar(), STRINGS[12]); //$NON-NLS-1$
        // The tab starts with an empty title; initI18n replaces it with the resource text.
        tabbedPane.add("", panel); //$NON-NLS-1$
        tabbedPane.setBorder(UITools.createRecommendedBorder());
        initMenu();
        initI18n();
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The table is configured before it is wrapped in the scroll pane that shows it.
        initTable();
        panel.add(new JScrollPane(table), STRINGS[11]); //$NON-NLS-1$
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Column index 2 is the description column in ReportsTableModel. The model reports four
        // columns, so this index always exists.
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
        // Single selection keeps getSelectedRow unambiguous for the view and delete handlers. The
        // listener keeps the view and delete buttons in step with the selection.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() { public void valueChanged(javax.swing.event.ListSelectionEvent e) { rowSelected(); } });
    }

    /**
     * View and delete are enabled only while a row is selected; reload and add stay enabled at all
     * times.
     */
    private void rowSelected() {
        boolean flag = table.getSelectedRow() != -1;
        viewButton.setEnabled(flag);
        deleteButton.setEnabled(flag);
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[16], STRINGS[15], "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        reloadButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) { reloadButtonActionPerformed(); } });
        panel.add(reloadButton, STRINGS[14]); //$NON-NLS-1$
        addButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) { addButtonActionPerformed(); } });
        panel.add(addButton, STRINGS[17]); //$NON-NLS-1$
        // View and delete start disabled because no row is selected when the panel is built, which
        // matches what rowSelected would set.
        viewButton.setEnabled(false);
        viewButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) { viewButtonActionPerformed(); } });
        panel.add(viewButton);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent e) { deleteButtonActionPerformed(); } });
        panel.add(deleteButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    private void reloadButtonActionPerformed() {
        listener.onReload(this);
    }

    private void addButtonActionPerformed() {
        listener.onAddReport(this);
    }

    private void viewButtonActionPerformed() {
        // No row sorter is set on the table, so the selected view row indexes the model directly.
        // When nothing is selected (-1), the handler returns without calling the listener.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        listener.onViewReport(this, model.get(row));
    }

    private void deleteButtonActionPerformed() {
        // The listener is called only if confirmYesNoQuestion returns normally. Any exception from
        // the dialog or from the listener is caught and dropped, so the deletion is skipped and
        // nothing is shown. The dialog message is built from a resource pattern and the report's
        // name.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        try {
            ConfirmationDialog.confirmYesNoQuestion(panel, resources.getString(STRINGS[21]), resources.getString(STRINGS[22], model.get(row).getName())); //$NON-NLS-1$
            listener.onDeleteReport(this, model.get(row));
        } catch (Exception exception) {
        }
    }

    private void initMenu() {
        // deriveFont(0) gives the plain style of the same font, because Font.PLAIN is 0.
        reloadItem.setFont(reloadItem.getFont().deriveFont(0));
        menu.add(reloadItem);
        addItem.setFont(addItem.getFont().deriveFont(0));
        menu.add(addItem);
    }

    private void initI18n() {
        tabbedPane.setTitleAt(0, resources.getString(STRINGS[5]));
        reloadButton.setText(resources.getString(STRINGS[9]));
        reloadButton.setMnemonic(resources.getChar(STRINGS[2]));
        addButton.setText(resources.getString(STRINGS[6]));
        addButton.setMnemonic(resources.getChar(STRINGS[10]));
        viewButton.setText(resources.getString(STRINGS[3]));
        viewButton.setMnemonic(resources.getChar(STRINGS[4]));
        deleteButton.setText(resources.getString(STRINGS[0]));
        deleteButton.setMnemonic(resources.getChar(STRINGS[1]));
        // Only add, view and delete are made the same width; reload keeps its own width.
        UITools.makeSameWidth(new JButton[] { addButton, viewButton, deleteButton });
        reloadItem.setText(resources.getString(STRINGS[7]));
        addItem.setText(resources.getString(STRINGS[8]));
    }

    /**
     * Turns the string into its characters. Only for a one-character input is that character XORed
     * with a fixed value; longer inputs are returned unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x56;
        }
        return cs;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, cycling through
     * five fixed values. For example, position 7 gives 7 % 5 = 2 and so uses 114. The result is
     * interned, so equal results share one instance.
     */
    private static String decodeString(char[] value) {
        int len, n;
        len = (value = value).length;
        char[] cs = value;
        for (n = 0; (len = len) > n; ++n) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 86;
                    break;
            }
            cs[n] ^= key;
        }
        return new String(cs).intern();
    }

    /** The tabbed pane that holds the reports; a right click on it shows its owner's menu. */
    static class TreePanel extends JTabbedPane {

        /**
         * Both press and release are checked because isPopupTrigger is true on press on some
         * platforms and on release on others. The title argument is not read here.
         */
        TreePanel(final PopupMenuOwner owner, String title) {
            addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent e) {
                    showPopup(e);
                }

                public void mouseReleased(java.awt.event.MouseEvent e) {
                    showPopup(e);
                }

                private void showPopup(java.awt.event.MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        // e.getComponent() is passed as the invoker, so the coordinates stay
                        // relative to the component that was clicked.
                        owner.showMenu(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
        }
    }
}
