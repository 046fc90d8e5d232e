package com.elrorio.inet;

public interface TextCommandListener {
    void onTextCommand(TextCommand textCommand);
}
