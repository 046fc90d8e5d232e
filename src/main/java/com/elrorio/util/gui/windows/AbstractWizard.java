package com.elrorio.util.gui.windows;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog that leads the user through steps, one at a time: back and next move between them,
 * OK finishes on the last one. A step that is a {@link WizardPanel} decides whether the wizard may leave it.
 */
public abstract class AbstractWizard extends StandardDialog {

    // resource keys of the actions' names (hidden like the other keys of the program)
    private static final String PREVIOUS_ACTION = "";
    private static final String NEXT_ACTION = "";

    protected final List<JComponent> steps = new ArrayList<JComponent>();
    protected int currentItem;
    protected Action previousAction;
    protected Action nextAction;

    protected AbstractWizard(Frame owner, String title, EventContext context) {
        super(owner, title, new JPanel(new CardLayout()), context);
        previousAction = new AbstractAction(new StringResource(context, PREVIOUS_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
        updateActions();
    }

    /** Adds a step after the others. */
    protected void addStep(JComponent step) {
        content.add(step, Integer.toString(steps.size()));
        steps.add(step);
        updateActions();
    }

    /** Moves to the next step where the current one allows it. */
    protected void nextItem() {
        if (currentItem + 1 < steps.size() && allowsNext()) {
            showItem(currentItem + 1);
        }
    }

    /** Moves to the previous step where the current one allows it. */
    protected void previousItem() {
        JComponent step = steps.get(currentItem);
        if (currentItem > 0 && (!(step instanceof WizardPanel) || ((WizardPanel) step).allowsPrevious())) {
            showItem(currentItem - 1);
        }
    }

    /** Finishes on the last step, where it allows it. */
    @Override
    protected void onOKAction() {
        if (currentItem == steps.size() - 1 && allowsNext()) {
            super.onOKAction();
        }
    }

    @Override
    protected JPanel createButtonBar() {
        JButton previousButton = new JButton(previousAction);
        JButton nextButton = new JButton(nextAction);
        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        UITools.makeSameWidth(previousButton, nextButton, okButton, cancelButton);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
        panel.add(previousButton);
        panel.add(nextButton);
        panel.add(okButton);
        panel.add(cancelButton);
        return panel;
    }

    private boolean allowsNext() {
        JComponent step = steps.get(currentItem);
        return !(step instanceof WizardPanel) || ((WizardPanel) step).allowsNext();
    }

    private void showItem(int index) {
        currentItem = index;
        ((CardLayout) content.getLayout()).show(content, Integer.toString(index));
        setTitle(getTitle());
        updateActions();
    }

    private void updateActions() {
        if (previousAction == null) {
            return;
        }
        previousAction.setEnabled(currentItem > 0);
        nextAction.setEnabled(currentItem + 1 < steps.size());
        okAction.setEnabled(currentItem == steps.size() - 1);
    }
}
