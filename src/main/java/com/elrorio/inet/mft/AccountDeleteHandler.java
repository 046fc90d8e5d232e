package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountDeleteHandler extends EventHandler {
    void deleteAccount(UserDeleter event);
}
