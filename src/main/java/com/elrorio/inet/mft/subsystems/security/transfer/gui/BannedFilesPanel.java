package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/** Edits the upload limits of a domain: a pattern of refused file names a line. */
public class BannedFilesPanel extends JPanel implements BannedFilesView, Identifiable, TreeItem, PopupMenuOwner {

    private final VisualBannedFilesPresenter presenter;
    private final String id;
    private final JCheckBox enabledBox;
    private final JTextArea patternsArea;
    private final Action applyAction;
    private final Action discardAction;

    public BannedFilesPanel(VisualBannedFilesPresenter presenter, String domainName) {
        this.presenter = presenter;
        id = domainName + System.currentTimeMillis();
        enabledBox = new JCheckBox();
        patternsArea = new JTextArea(10, 30);
        applyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                BannedFilesPanel.this.presenter.applyChanges(BannedFilesPanel.this);
            }
        };
        discardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                BannedFilesPanel.this.presenter.discardChanges(BannedFilesPanel.this);
            }
        };
        init();
        presenter.init(this);
    }

    public boolean isEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public List<String> getPatterns() {
        List<String> patterns = new ArrayList<String>();
        String[] lines = patternsArea.getText().split("\n");
        for (int i = 0; i < lines.length; i++) {
            String pattern = lines[i].trim();
            if (pattern.length() > 0) {
                patterns.add(pattern);
            }
        }
        return patterns;
    }

    public void setPatterns(List<String> patterns) {
        StringBuilder text = new StringBuilder();
        for (String pattern : patterns) {
            text.append(pattern).append('\n');
        }
        patternsArea.setText(text.toString());
    }

    public void displayError(Throwable e) {
        ExceptionPresenter.show(this, "", e);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return "";
    }

    public Icon getIcon() {
        return null;
    }

    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(applyAction);
        menu.add(discardAction);
        menu.show(component, x, y);
    }

    private void init() {
        setLayout(new BorderLayout());
        JPanel tab = new JPanel(new BorderLayout(0, 12));
        tab.setBorder(UITools.createRecommendedBorder());
        tab.add(enabledBox, BorderLayout.NORTH);
        JScrollPane patternsPane = new JScrollPane(patternsArea);
        tab.add(patternsPane, BorderLayout.CENTER);
        new EnablingController(enabledBox, new JComponent[] {patternsArea});

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(getText(), null, tab);
        add(tabs, BorderLayout.CENTER);

        JPanel bar = new JPanel(new MigLayout());
        bar.add(new JButton(applyAction));
        bar.add(new JButton(discardAction));
        add(bar, BorderLayout.SOUTH);
    }
}
