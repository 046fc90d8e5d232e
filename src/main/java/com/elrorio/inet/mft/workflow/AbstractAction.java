package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Convenient parent implementation of workflow action.
 */
public abstract class AbstractAction implements Action {

	protected boolean loggable = true;
	protected EventContext domain;

	protected String triggerName;
	protected boolean success;
	protected String resultMessage;

	protected final Logger logger = Logger.getLogger(decodedStrings[0]);

	protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR;
	private Map<String, Object> eventContext;

	static {


		LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(unscramble(scramble("")), false, new BooleanField(true));
	}
	private static final String[] decodedStrings = new String[] { unscramble(scramble("")), unscramble(scramble("")) };

	protected AbstractAction() {}

	public boolean isLogAction() {
		return loggable;
	}

	public void setLogAction(boolean logAction) {
		this.loggable = logAction;
	}

	/**
	 * Gets name of trigger, for which this action is currently running.
	 *
	 * @return  Name of trigger.
	 */
	public String getTriggerName() {
		return triggerName;
	}

	/**
	 * Returns message of action execution. Message is resolved by {@link #adjustErrorMessage} and
	 * {@link #adjustSuccessMessage} methods.
	 *
	 * @return  Action run message.
	 * @see     #adjustErrorMessage
	 * @see     #adjustSuccessMessage
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * Gets successful status of action execution.
	 *
	 * @return  Successful status of action execution.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setEventContext(Map<String, Object> eventContext) {
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
	}

	public void execute(EventContext domain, String triggerName) throws ActionException {
		boolean b = AbstractAction.tick;
		this.domain = domain;
		this.triggerName = triggerName;

		success = false;
		resultMessage = null;

		try {
			execute();
			success = true;
			adjustSuccessMessage();
		} catch (Exception e) {
			success = false;
			adjustErrorMessage(e);
			throw new ActionException(e, this);
		}
		if (AbstractEvent.counter != 0) {
			AbstractAction.tick = !b;
		}
	}

	/**
	 * Action to be implemented by subclasses. {@link #domain}, {@link #triggerName} variables are available during execution.
	 *
	 * @throws Exception In case of error during action execution.
	 */
	protected abstract void execute() throws Exception;

	protected <T> T getEventProperty(String name) {
		return (T) eventContext.get(name);
	}

	/**
	 * This method is called, when action execution is successful.
	 */
	private void adjustSuccessMessage() {
		if (resultMessage != null) {
			return;
		}
		resultMessage = decodedStrings[1];
	}

	/**
	 * This method is called, when action execution failed.
	 *
	 * @param e Exception, caught during action execution.
	 */
	private void adjustErrorMessage(Throwable e) {
		if (resultMessage != null) {
			return;
		}
		resultMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
	}


	private static char[] scramble(final String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x32;
		}

		return c;
	}


	private static String unscramble(final char[] name) {
		int len = name.length;
		char[] c = name;

		for (int i = 0; len > i; i++) {
			c[i] ^= i % 5 == 0 ? '8'
					: (i % 5 == 1 ? 'Z'
					: (i % 5 == 2 ? 'S'
					: (i % 5 == 3 ? 19 : 50)));

		}

		return new String(c).intern();
	}

	public static boolean tick = false;
}
