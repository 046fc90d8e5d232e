/*
 * A three-step wizard that edits a workflow Trigger: a trigger panel for name, event class and
 * flags, an expression panel, and a property table of action contexts. The constructor fills each
 * step from the given trigger, and buildTrigger assembles a new Trigger from the panels' current
 * values. eventClass records the class the later steps were last built for; nextItem rebuilds
 * those steps when the user leaves the first step with a different class. The title shows the
 * current step number and the step count.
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

final class TriggerWizard extends AbstractWizard {
    private static final String     titleKey;
    /**
     * The fixed size set at the end of the constructor.
     */
    private static final Dimension  WIZARD_SIZE = new Dimension(700, 530); 

    private final TriggerPanel      triggerPanel;
    private final ExpressionPanel   expressionPanel;
    private final PropertyTablePanel  propertyTablePanel;
    /**
     * Passed to the expression panel, and passed to the property table only for FileUploadEvent.
     */
    private final Collection<ObjectProperty> properties;
    /**
     * The event class the expression and property steps were last set up for; compared in
     * nextItem.
     */
    private Class eventClass;

    public TriggerWizard(
    	EventContext context,
        Trigger trigger,
        Collection<ObjectProperty> properties) {
        // The empty title here is replaced by setTitle(getTitle()) at the end of the constructor.
        super(null, "", context);
        
        this.properties = properties;
        this.eventClass = trigger.getEventClass();

        triggerPanel = new TriggerPanel(this.context);
        triggerPanel.setTrigger(trigger);
        addStep(triggerPanel);
        
        expressionPanel = new ExpressionPanel(this.context, properties);
        expressionPanel.setPropertyType(eventClass);
        expressionPanel.setExpression(trigger.getExpression());
        addStep(expressionPanel);
        
        propertyTablePanel = new PropertyTablePanel(this.context);
        propertyTablePanel.refreshProperties(
            eventClass,
            (eventClass == FileUploadEvent.class) ? 
                    this.properties : new LinkedList());
        propertyTablePanel.setActionContexts(trigger.getContexts());
        addStep(propertyTablePanel);
        
        setTitle(getTitle());
        packed = false;
        // packed is cleared before the fixed size is applied.
        setSize(WIZARD_SIZE);
    }

    @Override
    public String getTitle() {
        // currentItem is zero-based, so on the first of three steps the parameters are 1 and 3.
        Object[] parameters = {currentItem + 1, steps.size()};
        return new StringResource(this.context, titleKey).toString(parameters);
    }

    public Trigger buildTrigger() {
        // Builds a new Trigger instead of editing the one given to the constructor.
        Trigger trigger = new Trigger();
        trigger.setName(triggerPanel.getTriggerName());
        trigger.setEventClass(triggerPanel.getEventClass());
        trigger.setDescription(triggerPanel.getDescription());
        trigger.setExpression(expressionPanel.getExpression());
        trigger.setContexts(propertyTablePanel.getActionContexts());
        trigger.setAllowErrorEvent(triggerPanel.isAllowErrorEvent());
        trigger.setEnabled(triggerPanel.isTriggerEnabled());
        return trigger;
    }

    @Override
    protected void nextItem() {
        // Applies only when leaving the trigger panel with a changed event class. For example,
        // switching away from FileUploadEvent gives the property table an empty list and clears
        // the action contexts set for the old class.
        if (((JComponent)steps.get(currentItem)) == triggerPanel &&
            !triggerPanel.getEventClass().equals(eventClass)) {
            this.eventClass = triggerPanel.getEventClass();
            expressionPanel.setPropertyType(eventClass);
            expressionPanel.refresh();
            propertyTablePanel.refreshProperties(eventClass,
                eventClass == FileUploadEvent.class ?
                    properties : new LinkedList());
            propertyTablePanel.setActionContexts(new ActionContext[0]);
        }
        // The step advances only after the rebuild, so the next panel already reflects the new
        // class.
        super.nextItem();
    }
    
    
    static
	{
		titleKey = xorDecode(toXorChars(""));
	}
	
	/**
	 * Only a one-character string gets an extra XOR here.
	 */
	private static char[] toXorChars(final String string)
	{
		final char[] chars = string.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x77;
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a mask chosen by index mod 5, then interns the result.
	 */
	private static String xorDecode(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 0x19;
					break;
				case 1:
					mask = 0x45;
					break;
				case 2:
					mask = 0x44;
					break;
				case 3:
					mask = 0x22;
					break;
				default:
					mask = 0x77;
					break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
