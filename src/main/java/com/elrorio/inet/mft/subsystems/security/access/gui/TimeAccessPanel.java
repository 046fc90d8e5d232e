/*
 * Settings page for time-based access: one tab holding an enable checkbox above a weekly rules
 * panel, plus a bar with apply and discard buttons. The two button Actions are registered in this
 * panel's ActionMap, so the popup from showMenu reuses the same instances. Apply runs only when
 * the rules panel reports its input correct and then hands the view to the presenter; discard goes
 * to the presenter directly. The view is passed to presenter.init only after all components and
 * actions are built, so the presenter can fill in the rules and the enabled state.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class TimeAccessPanel extends JPanel implements TimeAccessView, Identifiable, TreeItem, PopupMenuOwner {

    private final TimeAccessPresenter presenter;
    /**
     * Built from the domain name and the creation time in milliseconds, using a format from
     * STRINGS.
     */
    private final String id;
    private final Resources resources;
    private final String title;
    private final Icon icon;
    private final JCheckBox enabledBox;
    private final WeeklyAccessRulesPanel rulesPanel;
    public static boolean reversedFlag;
    public static boolean DEFAULT_FLAG;

    private static final String[] STRINGS = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public TimeAccessPanel(TimeAccessPresenter presenter, String domainName) {
        boolean flag = reversedFlag;
        id = String.format(STRINGS[12], domainName, System.currentTimeMillis());
        resources = new Resources(TimeAccessPanel.class.getName() + STRINGS[11]);
        title = resources.getString(STRINGS[14]);
        icon = resources.getIcon(STRINGS[13]);
        enabledBox = new JCheckBox();
        rulesPanel = new WeeklyAccessRulesPanel();
        // Components and actions must exist before presenter.init fills them; the presenter field
        // is assigned only afterwards, so nothing reached during init may read it.
        init();
        presenter.init(this);
        this.presenter = presenter;
        if (AbstractEvent.counter != 0) {
            reversedFlag = !flag;
        }
    }

    public boolean isEnabled() {
        // Overrides Component.isEnabled: the result is the checkbox selection, and setEnabled
        // below only ticks the checkbox without changing Swing's enabled state.
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public List<? extends TimeAccessRule> getRules() {
        return rulesPanel.getRules();
    }

    public void setRules(List<? extends TimeAccessRule> rules) {
        // A raw cast lets the wildcard list pass to rulesPanel.setRules.
        rulesPanel.setRules((List) rules);
    }

    public void displayError(Throwable e) {
        ExceptionPresenter.show(this, resources.getString(STRINGS[19]), e);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    public void showMenu(Component component, int x, int y) {
        // A new menu is built on each call; its items wrap the ActionMap entries created in
        // createButtonBar, so they share those actions with the buttons.
        JPopupMenu menu = new JPopupMenu();
        ActionMap map = getActionMap();
        JMenuItem apply = new JMenuItem(map.get(STRINGS[1]));
        // Menu items are forced to a plain font.
        apply.setFont(apply.getFont().deriveFont(Font.PLAIN));
        menu.add(apply);
        JMenuItem discard = new JMenuItem(map.get(STRINGS[0]));
        discard.setFont(discard.getFont().deriveFont(Font.PLAIN));
        menu.add(discard);
        menu.show(component, x, y);
    }

    private void init() {
        setLayout(new BorderLayout());
        JPanel tab = new JPanel(new BorderLayout(0, 12));
        tab.setBorder(UITools.createRecommendedBorder());
        // Placement constraints for the checkbox and the rules panel come from STRINGS.
        tab.add(enabledBox, STRINGS[10]);
        tab.add(rulesPanel, STRINGS[8]);
        // An EnablingController links the checkbox to the rules panel.
        new EnablingController(enabledBox, new JComponent[] {rulesPanel});

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(getText(), null, tab);

        add(tabs, STRINGS[8]);
        add(createButtonBar(), STRINGS[9]);
        // Runs after createButtonBar, so both actions are already in the ActionMap when
        // initActionI18n looks them up.
        initI18n();
    }

    private void initI18n() {
        enabledBox.setText(resources.getString(STRINGS[2]));
        ActionMap actions = getActionMap();
        initActionI18n(actions.get(STRINGS[1]), STRINGS[4]);
        initActionI18n(actions.get(STRINGS[0]), STRINGS[3]);
    }

    private void initActionI18n(Action action, String key) {
        // Skips actions that were not found. Otherwise it stores a localized string and a
        // localized character as its int code, both under keys from STRINGS, with resource names
        // built from key plus a suffix.
        if (action != null) {
            action.putValue(STRINGS[18], resources.getString(key + STRINGS[17]));
            action.putValue(STRINGS[15], (int) resources.getChar(key + STRINGS[16]));
        }
    }

    private JPanel createButtonBar() {
        // These actions only forward to the private handlers; their text is set later by initI18n.
        Action applyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                applyActionPerformed();
            }
        };
        Action discardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                discardActionPerformed();
            }
        };
        ActionMap actions = getActionMap();
        actions.put(STRINGS[1], applyAction);
        actions.put(STRINGS[0], discardAction);

        JPanel bar = new JPanel(new MigLayout(STRINGS[5]));
        bar.add(new JButton(applyAction), STRINGS[6]);
        bar.add(new JButton(discardAction), STRINGS[7]);
        return bar;
    }

    private void applyActionPerformed() {
        // isCorrect may show a range error dialog; when it fails, nothing is sent to the
        // presenter.
        if (rulesPanel.isCorrect()) {
            presenter.applyChanges(this);
        }
    }

    private void discardActionPerformed() {
        presenter.discardChanges(this);
    }

    // Unmasks the first character of a single-character encoded string.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
