package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.UITools;
import java.awt.BorderLayout;
import javax.swing.JTextArea;

/** A tree item of the management window that shows a title and a text. */
public abstract class AbstractTreeNode extends ContextPanel {

    private final String name;
    private final JTextArea detailsArea = new JTextArea();
    private String title;

    protected AbstractTreeNode(EventContext context, String name) {
        super(context);
        this.name = name;
        this.title = name;
        setLayout(new BorderLayout(0, 12));
        setBorder(UITools.createRecommendedBorder());
        detailsArea.setEditable(false);
        detailsArea.setLineWrap(true);
        detailsArea.setWrapStyleWord(true);
        detailsArea.setOpaque(false);
    }

    /** Sets the title and the text the node shows. */
    public void setDetails(String title, String details) {
        this.title = title;
        detailsArea.setText(details);
    }

    /** Lays the title and the text out anew. */
    public void refresh() {
        removeAll();
        HeaderLabel header = new HeaderLabel(2);
        header.setText(title);
        add(header, BorderLayout.NORTH);
        add(detailsArea, BorderLayout.CENTER);
        revalidate();
    }

    @Override
    public String toString() {
        return name;
    }
}
