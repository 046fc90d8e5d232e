package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

/**
 * Simple bean class, containing configuration information about trigger.
 */
public class Trigger {



	private String name;
	private String description;
	private Class eventClass;
	private UnaryFunction<ExpressionContext, Object> expression;
	private ActionContext[] contexts;
	private boolean allowErrorEvent;
	private boolean enabled;
	private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];
	private static ActionContext[] cloneContexts(ActionContext[] src) {

		boolean b = AbstractAction.tick;
		ActionContext[] contexts = new ActionContext[src != null ? src.length : 0];
		for (int i = 0; i < contexts.length; i++) {
			contexts[i] = new ActionContext(src[i]);
			if (b) {
				break;
			}
		}
		return contexts;
	}

	/**
	 * Creates trigger with the given settings.
	 *
	 * @param name              Trigger name.
	 * @param description       Trigger description.
	 * @param eventClass        Event object class to get triggered by.
	 * @param expression        Expression, by which the trigger will or will not be fired.
	 * @param contexts          An array of action contexts which will be used for this trigger.
	 * @param allowErrorEvent   Whether the trigger will be fired when original event represents an error.
	 * @param enabled           Initial state of trigger - enabled/disabled.
	 */
	public Trigger(String name, String description, Class eventClass, UnaryFunction<ExpressionContext, Object> expression, ActionContext[] contexts, boolean allowErrorEvent, boolean enabled) {
		this.name = name;
		this.description = description;
		this.eventClass = eventClass;
		this.expression = expression;
		this.contexts = contexts;
		this.allowErrorEvent = allowErrorEvent;
		this.enabled = enabled;
	}

	/**
	 * Default constructor.
	 * Creates Trigger instance, which has null name and description values, null event class and expression values, empty contexts,
	 * trigger enabled and disallowed to be fired on error events.
	 */
	public Trigger() {
		this(null, null, null, null, DEFAULT_CONTEXTS, false, true);
	}

	/**
	 * Copy constructor; action contexts are cloned.
	 *
	 * @param trigger   Trigger bean to clone.
	 */
	public Trigger(Trigger trigger) {
		this(trigger.name, trigger.description, trigger.eventClass, trigger.expression, cloneContexts(trigger.contexts), trigger.allowErrorEvent, trigger.enabled);
	}

	/**
	 * Gets name of trigger this object represents.
	 *
	 * @return Name of trigger.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets name of trigger.
	 *
	 * @param name Name of trigger.
	 */
	public void setName(String name) {
		Assert.isValidString(name);
		this.name = name;
	}

	/**
	 * Gets description value of trigger.
	 *
	 * @return Description of trigger.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets description value for trigger.
	 *
	 * @param description   Trigger description value.
	 */
	public void setDescription(String description) {
		Assert.notNull(description);
		this.description = description;
	}

	/**
	 * Gets class value of event object this trigger supports.
	 *
	 * @return  Value of event class object from which this trigger is supporting.
	 */
	public Class getEventClass() {
		return eventClass;
	}

	/**
	 * Sets class object which this trigger should support.
	 *
	 * @param eventClass    Class object representing the class this trigger should support.
	 */
	public void setEventClass(Class eventClass) {
		Assert.notNull(eventClass);
		this.eventClass = eventClass;
	}

	/**
	 * Returns expression to be executed for trigger.
	 *
	 * @return  Expression to be executed for trigger.
	 */
	public UnaryFunction<ExpressionContext, Object> getExpression() {
		return expression;
	}

	/**
	 * Sets expression to be executed for trigger.
	 *
	 * @param expression    Expression to be executed for trigger.
	 */
	public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
		Assert.notNull(expression);
		this.expression = expression;
	}

	/**
	 * Returns values of {@link ActionContext} associated with this trigger.
	 *
	 * @return  Array of {@link ActionContext} associated with this trigger.
	 */
	public ActionContext[] getContexts() {
		return contexts;
	}

	/**
	 * Sets values of {@link ActionContext} associated with this trigger.
	 *
	 * @param contexts  Array of {@link ActionContext} which will be used
	 *                  once trigger fired.
	 */
	public void setContexts(ActionContext[] contexts) {
		this.contexts = contexts;
	}


	/**
	 * Returns whether the trigger is enabled to fire actions on error event.
	 *
	 * @return  Flag, showing whether the trigger is enabled to fire actions on error event.
	 */
	public boolean getAllowErrorEvent() {
		return allowErrorEvent;
	}

	/**
	 * Sets whether the trigger is enabled to fire actions on error event.
	 *
	 * @param allowErrorEvent   Whether the trigger is enabled to fire actions on error event.
	 */
	public void setAllowErrorEvent(boolean allowErrorEvent) {
		this.allowErrorEvent = allowErrorEvent;
	}


	/**
	 * Returns whether the trigger is enabled.
	 *
	 * @return  Flag, indicating whether the trigger is enabled to fire corresponding actions.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Sets whether the trigger is enabled.
	 *
	 * @param enabled   Whether the trigger is enabled to fire corresponding actions.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {

		boolean b = AbstractAction.tick;
		StringBuilder bs = new StringBuilder().append(decodedStrings[2])
				.append(name)
				.append('\'')
				.append(decodedStrings[6])
				.append(description)
				.append('\'')
				.append(decodedStrings[1])
				.append(eventClass)
				.append(decodedStrings[3])
				.append(expression)
				.append(decodedStrings[5])
				.append(Arrays.toString(contexts))
				.append(decodedStrings[0])
				.append(allowErrorEvent)
				.append(decodedStrings[4])
				.append(enabled)
				.append('}');

		if (b) {
			AbstractEvent.counter += 1;
		}
		return bs.toString();
	}
	private static final String[] decodedStrings = new String[] { unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble("")) };


	private static char[] scramble(final String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x23;
		}

		return c;
	}


	private static String unscramble(final char[] name) {
		int len = name.length;
		char[] c = name;

		for (int i = 0; len > i; i++) {
			c[i] ^= i % 5 == 0 ? 'h'
					: (i % 5 == 1 ? 'j'
					: (i % 5 == 2 ? '='
					: (i % 5 == 3 ? '#' : 35)));

		}

		return new String(c).intern();
	}
}
