/*
 * Domain event that carries a non-null AccountTemplate to AccountTemplateEventHandler listeners;
 * fire runs the handlers through iterateHandlers and returns the same event so calls can be
 * chained.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent extends AbstractDomainEvent {

	private final AccountTemplate template;

	public AccountTemplateEvent(EventContext ctx, AccountTemplate template) {
		super(ctx);
		Assert.notNull(template);
		this.template = template;
	}

	public AccountTemplate getTemplate() {
		return template;
	}

	public String getTemplateName() {
		return template.getName();
	}

	public AccountTemplateEvent fire() {
		iterateHandlers();
		return this;
	}

	/**
	 * A handler that does not implement AccountTemplateEventHandler makes this cast throw
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((AccountTemplateEventHandler) handler).onAccountTemplate(this);
	}
}
