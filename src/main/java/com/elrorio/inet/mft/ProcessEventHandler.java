/*
 * Listener interface whose onProcess receives a ProcessEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ProcessEventHandler extends EventHandler {

	void onProcess(ProcessEvent e);
}
