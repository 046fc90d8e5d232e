/*
 * Listener interface that receives each AccountTemplateEvent routed to it by the event's accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountTemplateEventHandler extends EventHandler {

	void onAccountTemplate(AccountTemplateEvent ate);
}
