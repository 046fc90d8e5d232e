package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/** A modal dialog that lists locales by their display names. */
public class LocaleDialog implements LocaleView {

    private final JDialog dialog;
    private final JList list;
    private final JButton submitButton;
    private final JButton cancelButton;
    private Listener listener;

    public LocaleDialog() {
        dialog = UITools.createDialog(null);
        list = new JList();
        submitButton = new JButton();
        cancelButton = new JButton();
        init();
    }

    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        dialog.setVisible(false);
    }

    public void setLocales(Locale[] locales) {
        list.setListData(locales);
    }

    public Locale getLocale() {
        return (Locale) list.getSelectedValue();
    }

    private void init() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                    boolean focused) {
                return super.getListCellRendererComponent(list,
                        value instanceof Locale ? ((Locale) value).getDisplayName() : value, index, selected, focused);
            }
        });
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.onSubmit(LocaleDialog.this);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.onCancel(LocaleDialog.this);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(submitButton);
        buttons.add(cancelButton);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                listener.onCancel(LocaleDialog.this);
            }
        });
        dialog.setModal(true);
        dialog.setSize(new Dimension(300, 400));
        dialog.setLocationRelativeTo(null);
    }
}
