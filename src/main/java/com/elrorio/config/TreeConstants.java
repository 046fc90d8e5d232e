package com.elrorio.config;

/**
 * The kinds of the parse tree's nodes and their names.
 */
public interface TreeConstants {

    int SCRIPT = 0;
    int CONNECT = 1;
    int DISCONNECT = 2;
    int CHANGE_DIR = 3;
    int SET_LOCAL_DIR = 4;
    int UPLOAD = 5;
    int DOWNLOAD = 6;
    int LIST = 7;
    int RENAME_REMOTE = 8;
    int REMOVE_DIR = 9;
    int REMOTE_EXEC = 10;
    int LOGIN = 11;
    int SET_HOST = 12;
    int SET_PATH = 13;
    int SET_FLAG = 14;
    int SET_CHARSET = 15;
    int SET_FORMAT = 16;
    int SET_LABEL = 17;
    int COPY = 18;
    int MOVE = 19;
    int RENAME = 20;
    int DELETE_LOCAL = 21;
    int REMOVE_FILE = 22;
    int SHELL = 23;
    int PRINT = 24;
    int SET_VARIABLE = 25;
    int DEFINE_VARIABLE = 26;
    int PROMPT = 27;
    int PASSWORD_PROMPT = 28;
    int ASSIGN_PROMPT = 29;
    int SET_OPTION = 30;
    int SLEEP = 31;
    int NO_OP = 32;
    int SKIP = 33;

    String[] nodeNames = {
            "Script", "Connect", "Disconnect", "ChangeDir", "SetLocalDir", "Upload",
            "Download", "List", "RenameRemote", "RemoveDir", "RemoteExec", "Login",
            "SetHost", "SetPath", "SetFlag", "SetCharset", "SetFormat", "SetLabel",
            "Copy", "Move", "Rename", "DeleteLocal", "RemoveFile", "Shell",
            "Print", "SetVariable", "DefineVariable", "Prompt", "PasswordPrompt", "AssignPrompt",
            "SetOption", "Sleep", "NoOp", "Skip"
    };
}
