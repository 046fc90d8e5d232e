/*
 * A three-step wizard that builds a workflow Trigger from a details step, an expression step and
 * an action-context step. Moving past the details step compares its event class with the cached
 * eventClass. When they differ, the expression step is reset to the new class and the context step
 * is reloaded and cleared. Property data reaches the context step only for FileUploadEvent.
 * buildTrigger reads every step's current values into a new Trigger, and the title shows the
 * current step number against the total.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;

final class TriggerWizard2 extends AbstractWizard {
    private static final String titleFormat = decodeChars(toCharBuffer(""));

    /**
     * Applied in the constructor after packed is cleared, giving a fixed 700 by 530 window instead
     * of a packed one.
     */
    private static final Dimension defaultSize = new Dimension(700, 530);
    /**
     * Starts as null, so the first move past the details step always triggers the refresh, as long
     * as getEventClass returns a non-null class.
     */
    private Class eventClass;

    private final TriggerPanel detailsStep;
    private final ExpressionPanel expressionStep;
    private final PropertyTablePanel contextStep;
    private final Collection<ObjectProperty> properties;

    public TriggerWizard2(EventContext context, Collection<ObjectProperty> properties) {
        super(null, "", context);

        this.properties = properties;

        detailsStep = new TriggerPanel(this.context);
        addStep(detailsStep);

        expressionStep = new ExpressionPanel(this.context, properties);
        addStep(expressionStep);

        contextStep = new PropertyTablePanel(this.context);
        addStep(contextStep);

        // Called after all three steps are added, so the step count in the title is 3.
        setTitle(getTitle());

        packed = false;
        setSize(defaultSize);
    }

    @Override
    public String getTitle() {
        // Steps are counted from zero, so on the first of three steps the arguments are {1, 3}.
        Object [] args = {currentItem + 1, steps.size()};
        return new StringResource(context, titleFormat).toString(args);
    }

    /**
     * Reads whatever each step holds at call time and does not validate those values.
     */
    public Trigger buildTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(detailsStep.getTriggerName());
        trigger.setEventClass(detailsStep.getEventClass());
        trigger.setDescription(detailsStep.getDescription());
        trigger.setExpression(expressionStep.getExpression());
        trigger.setContexts(contextStep.getActionContexts());
        trigger.setAllowErrorEvent(detailsStep.isAllowErrorEvent());
        trigger.setEnabled(detailsStep.isTriggerEnabled());

        return trigger;
    }

    @Override
    protected void nextItem() {
        final JComponent step = (JComponent)steps.get(currentItem);
        // getEventClass is the receiver of equals and must not return null. Other steps and an
        // unchanged class skip straight to super.nextItem.
        if (step == detailsStep && !detailsStep.getEventClass().equals(eventClass)) {
            eventClass = detailsStep.getEventClass();
            expressionStep.setPropertyType(eventClass);
            expressionStep.refresh();

            // Any event class other than FileUploadEvent gives the context step an empty property
            // list.
            Collection<ObjectProperty> newProperties = new LinkedList<ObjectProperty>();
            if (FileUploadEvent.class == eventClass) {
                newProperties = properties;
            }
            contextStep.refreshProperties(eventClass, newProperties);
            // Clears previously chosen contexts, since they were tied to the old event class.
            contextStep.setActionContexts(new ActionContext[0]);
        }

        super.nextItem();
    }


    /**
     * Only a one-char input is changed, XORed with 0x45.
     */
    private static char [] toCharBuffer(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeChars(char [] chars) {
        char [] nchar = chars;
        // Example: position 3 uses 0x7f and position 9 uses 0x45 (9 % 5 = 4).
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x16;
                    break;
                case 1:
                    mask = 0x75;
                    break;
                case 2:
                    mask = 0x09;
                    break;
                case 3:
                    mask = 0x7f;
                    break;
                default:
                    mask = 0x45;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
