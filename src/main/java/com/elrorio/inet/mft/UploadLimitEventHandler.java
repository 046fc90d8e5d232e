/*
 * Listener interface whose onUploadLimit receives an UploadLimitServiceEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface UploadLimitEventHandler extends EventHandler {

	void onUploadLimit(UploadLimitServiceEvent ule);
}
