package com.elrorio.inet;

public interface ContentCommandListener {
    void onContentCommand(ContentCommand contentCommand);
}
