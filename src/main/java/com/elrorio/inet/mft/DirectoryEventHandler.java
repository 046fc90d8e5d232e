/*
 * Listener interface whose onDirectory method receives an AccountPersistRequest.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DirectoryEventHandler extends EventHandler {

	void onDirectory(AccountPersistRequest apre);

}
