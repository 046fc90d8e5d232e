/*
 * Listener interface whose onTimeAccess receives a TimeAccessServiceEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TimeAccessEventHandler extends EventHandler {

	void onTimeAccess(TimeAccessServiceEvent se);
}
