/*
 * Shows one domain's directory monitors in a sortable table, with add, edit and remove actions and
 * a RunTaskAction button, all sharing one DirectoryMonitorTableModel. The constructor builds the
 * model from the domain's DirectoryMonitorServiceDescriptor and wraps actions around the model and
 * table. It then configures the columns, lays out the panel and disables edit and remove. getInfo
 * sums quota values across the model's monitors into megabyte figures, and showMenu offers the
 * three row actions as a popup. Static accessors give other package classes the table and the edit
 * and remove actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

public final class DirectoryMonitorPanel2 extends AbstractDomainTab {

  private static final Icon ICON = new ImageIcon(DirectoryMonitorPanel2.class.getResource(decodeString(toKeyChars(""))), "");

  /**
   * 1024 * 1024 = 1,048,576. Quota sums are divided by this with integer division, so 3,000,000
   * becomes 2.
   */
  private static final long BYTES_PER_MEGABYTE = 1024 * 1024;

  /**
   * Shared by the TableSorter in the table, the three row actions, clearAction and getInfo, so all
   * of them work on the same monitor list.
   */
  private final DirectoryMonitorTableModel monitorModel;

  private final JTable table;

  private final Action addAction;

  private final Action editAction;

  private final Action removeAction;

  private final Action clearAction;

  /**
   * Order matters: table and actions must exist before configureColumns installs the sorter and
   * the selection listener, and layoutComponents needs the table for its scroll pane.
   */
  public DirectoryMonitorPanel2(EventContext context, DomainDescriptor descriptor) {
    super(context, descriptor.getName());
    int count = checkCount;
    // When the domain has no directory monitor service, findMonitors returns an empty array and
    // the model starts empty.
    monitorModel = new DirectoryMonitorTableModel(this.context, findMonitors(descriptor));
    table = new JTable();
    addAction = new DirectoryMonitorAction(this.context, descriptor.getName(), monitorModel);
    editAction = new EditDirectoryMonitorAction(this.context, descriptor.getName(), table, monitorModel);
    removeAction = new DeleteMonitorAction(this.context, descriptor.getName(), table, monitorModel);
    removeAction.setEnabled(false);
    clearAction = new RunTaskAction(this.context, domain, monitorModel);
    new Informer(this).registerComponent(table);
    configureColumns();
    layoutComponents();
    disableActions();
    if (AbstractEvent.checkFlag != 0) {
      count++;
      checkCount = count;
    }
  }

  /**
   * Returns null when the model has no rows. Otherwise it fills resource strings[1] with the row
   * count and the megabyte totals of the current and configured quota values, skipping monitors
   * without a quota. Example: current values of 2 MiB and 3 MiB give 5.
   */
  public String getInfo() {
    int check = checkCount;
    int count = monitorModel.getRowCount();
    if (count == 0) {
      return null;
    }
    long currentValue = 0l;
    long value = 0l;
    for (DirectoryMonitor monitor : monitorModel.getMonitors()) {
      DirectoryQuota quota = monitor.getQuota();
      if (quota != null) {
        currentValue += quota.getCurrentValue();
        value += quota.getValue();
      }
      // only the first monitor is summed while checkCount is set
      if (check != 0) {
        break;
      }
    }
    return new StringResource(context, strings[1],
                              new Object[]{new Integer(count),
                                           new Long(currentValue / BYTES_PER_MEGABYTE),
                                           new Long(value / BYTES_PER_MEGABYTE)}).toString();
  }

  /**
   * Each item's font is reset to the plain variant of its default, dropping any bold or italic
   * style. The items wrap the panel's own actions, so their enabled state matches the buttons.
   */
  public void showMenu(Component component, int x, int y) {
    JPopupMenu menu = new JPopupMenu();

    JMenuItem item = new JMenuItem(addAction);
    Font font = item.getFont();
    Font derived = font.deriveFont(Font.PLAIN);
    item.setFont(derived);
    menu.add(item);

    item = new JMenuItem(editAction);
    font = item.getFont();
    derived = font.deriveFont(Font.PLAIN);
    item.setFont(derived);
    menu.add(item);

    item = new JMenuItem(removeAction);
    font = item.getFont();
    derived = font.deriveFont(Font.PLAIN);
    item.setFont(derived);
    menu.add(item);

    menu.show(component, x, y);
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return ICON;
  }

  /**
   * The same text serves as the tab title in layoutComponents and as getText.
   */
  public String toString() {
    return strings[2];
  }

  // private helpers

  private void configureColumns() {
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    table.setModel(new TableSorter(monitorModel, table.getTableHeader()));
    TableColumnModel columnModel = table.getColumnModel();
    columnModel.getColumn(0).setMinWidth(15);
    columnModel.getColumn(0).setPreferredWidth(15);
    columnModel.getColumn(0).setCellRenderer(new TooltipTableCellRenderer());
    columnModel.getColumn(1).setMinWidth(35);
    columnModel.getColumn(1).setPreferredWidth(35);
    columnModel.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    columnModel.getColumn(2).setMinWidth(10);
    columnModel.getColumn(2).setPreferredWidth(10);
    columnModel.getColumn(3).setMinWidth(10);
    columnModel.getColumn(3).setPreferredWidth(10);
    columnModel.getColumn(4).setMinWidth(5);
    columnModel.getColumn(4).setPreferredWidth(5);
    columnModel.getColumn(5).setMinWidth(5);
    columnModel.getColumn(5).setPreferredWidth(5);
    columnModel.getColumn(6).setMinWidth(5);
    columnModel.getColumn(6).setPreferredWidth(5);
    columnModel.getColumn(7).setMinWidth(5);
    columnModel.getColumn(7).setPreferredWidth(5);
    table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
  }

  private JComponent createTablePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(table), strings[0]);
    panel.setBorder(UITools.createRecommendedBorder());
    return panel;
  }

  /**
   * Builds two button rows and places the clear button group first, to the west of add, edit and
   * remove. A 12-pixel empty top border sets the row apart.
   */
  private JPanel createButtonsPanel() {
    JPanel commands = UITools.createButtonsPanel(new JButton[]{new JButton(addAction),
                                                               new JButton(editAction),
                                                               new JButton(removeAction)},
                                                 SwingConstants.LEFT);
    JPanel clear = UITools.createButtonsPanel(new JButton[]{new JButton(clearAction)},
                                              SwingConstants.HORIZONTAL);
    JPanel panel = UITools.createHorizontalPanel(new JComponent[]{clear, commands},
                                                 GridBagConstraints.WEST,
                                                 false);
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  /**
   * Looks up the service descriptor by class and falls back to an empty array when the domain has
   * none.
   */
  private DirectoryMonitor[] findMonitors(DomainDescriptor descriptor) {
    DirectoryMonitorServiceDescriptor serviceDescriptor
      = (DirectoryMonitorServiceDescriptor)descriptor.findServiceDescriptor(DirectoryMonitorServiceDescriptor.class);
    return (serviceDescriptor != null) ? serviceDescriptor.getMonitors() : new DirectoryMonitor[0];
  }

  /**
   * The table panel goes into the inherited tabbedPane under this tab's name, while the button row
   * is added to the panel itself with constraint strings[3].
   */
  private void layoutComponents() {
    tabbedPane.addTab(toString(), createTablePanel());
    add(createButtonsPanel(), strings[3]);
  }

  /**
   * Edit and remove start disabled because no row is selected yet.
   */
  private void disableActions() {
    editAction.setEnabled(false);
    removeAction.setEnabled(false);
  }

  /**
   * Package-level static accessors let helper classes reach the private table and actions without
   * public getters.
   */
  static JTable getTable(DirectoryMonitorPanel2 panel) {
    return panel.table;
  }

  static Action getEditAction(DirectoryMonitorPanel2 panel) {
    return panel.editAction;
  }

  static Action getRemoveAction(DirectoryMonitorPanel2 panel) {
    return panel.removeAction;
  }

  /**
   * Built once at class load. Index 0 and index 3 are layout constraints, index 1 is the getInfo
   * resource key and index 2 is the tab title.
   */
  private static final String[] strings = {decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars("")),
    decodeString(toKeyChars(""))};

  /**
   * Only a one-character input is XORed with 0x68 before decodeString; longer inputs are returned
   * unchanged.
   */
  private static char[] toKeyChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x68;
    }
    return chars;
  }

  /**
   * XORs each char in place with one of five keys picked by index modulo 5, then interns the
   * string so equal texts share one instance.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 118;
          break;
        case 1:
          key = 43;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 104;
      }
      c ^= key;
      chars[i] = c;
    }
    return new String(chars).intern();
  }

  public static int checkCount;
}
