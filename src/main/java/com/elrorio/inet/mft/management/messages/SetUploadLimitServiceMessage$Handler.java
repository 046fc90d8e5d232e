package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetUploadLimitServiceMessage$Handler extends EventHandler {
  void handle(SetUploadLimitServiceMessage messages);
}
