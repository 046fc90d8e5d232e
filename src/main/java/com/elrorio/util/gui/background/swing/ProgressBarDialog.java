package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A modal dialog with a message, a progress bar and a cancel button over a component's window.
 */
public class ProgressBarDialog implements BackgroundTaskView {

    private final JDialog dialog;
    private final JLabel messageLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    private Listener listener;

    public ProgressBarDialog(Component owner) {
        dialog = UITools.createDialog(owner);
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(UITools.createButtonsPanel(new JButton[]{cancelButton}, 0), BorderLayout.SOUTH);
        panel.setBorder(UITools.createRecommendedBorder());
        dialog.setContentPane(panel);
    }

    public void show(Listener listener) {
        this.listener = listener;
        dialog.pack();
        dialog.setSize(Math.max(dialog.getWidth(), 350), dialog.getHeight());
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    public void hide() {
        inEventThread(new Runnable() {
            public void run() {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
    }

    public void setIndeterminate(final boolean indeterminate) {
        inEventThread(new Runnable() {
            public void run() {
                progressBar.setIndeterminate(indeterminate);
            }
        });
    }

    public void setMessage(final String message) {
        inEventThread(new Runnable() {
            public void run() {
                messageLabel.setText(message);
                dialog.pack();
            }
        });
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
