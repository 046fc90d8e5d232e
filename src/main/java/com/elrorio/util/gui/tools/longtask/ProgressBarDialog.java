package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A modal dialog with a progress bar and a cancel button over a component's window.
 */
public class ProgressBarDialog implements LongTaskView {

    private final Component owner;
    private final Resources resources;
    private final String titleKey;
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private JDialog dialog;
    private Listener listener;

    /**
     * @param titleKey the key of the dialog's title in the resources
     */
    public ProgressBarDialog(Component owner, Resources resources, String titleKey) {
        this.owner = owner;
        this.resources = resources;
        this.titleKey = titleKey;
    }

    public void show(Listener listener) {
        this.listener = listener;
        progressBar.setValue(0);
        dialog = createDialog();
        dialog.setVisible(true);
    }

    public void hide() {
        final JDialog shown = dialog;
        inEventThread(new Runnable() {
            public void run() {
                if (shown != null) {
                    shown.setVisible(false);
                    shown.dispose();
                }
            }
        });
    }

    public void setProgress(final int percent) {
        inEventThread(new Runnable() {
            public void run() {
                progressBar.setValue(percent);
            }
        });
    }

    private JDialog createDialog() {
        JDialog result = UITools.createDialog(owner);
        result.setTitle(resources.getString(titleKey));
        result.setModal(true);
        result.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        result.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(UITools.createButtonsPanel(new JButton[]{cancelButton}, 0), BorderLayout.SOUTH);
        panel.setBorder(UITools.createRecommendedBorder());
        result.setContentPane(panel);
        result.pack();
        result.setSize(Math.max(result.getWidth(), 350), result.getHeight());
        result.setLocationRelativeTo(owner);
        return result;
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private static void inEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
