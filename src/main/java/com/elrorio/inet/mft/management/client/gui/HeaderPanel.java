package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.elements.HeaderLabel;
import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** The title and description above a page of settings. */
public final class HeaderPanel extends JPanel {

    private final HeaderLabel titleLabel = new HeaderLabel(2);
    private final JTextArea descriptionArea = new JTextArea();

    public HeaderPanel() {
        super(new BorderLayout(0, 6));
        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setOpaque(false);
        descriptionArea.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        add(titleLabel, BorderLayout.NORTH);
        add(descriptionArea, BorderLayout.CENTER);
    }

    /** Shows the title of the page and the text that tells what it is for. */
    public void setHeader(String title, String description) {
        titleLabel.setText(title);
        descriptionArea.setText(description);
    }
}
