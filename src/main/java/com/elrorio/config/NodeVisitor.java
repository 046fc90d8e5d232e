package com.elrorio.config;

/**
 * Visits the nodes of a parsed script; each node kind calls its own method.
 */
public interface NodeVisitor {

    Object visitIdle(ParseNode node, Object data) throws ConfigException;

    Object connect(ConnectCommand command, Object data) throws ConfigException;

    Object disconnect(DisconnectCommand command, Object data) throws ConfigException;

    Object changeRemoteDirectory(ChangeDirCommand command, Object data) throws ConfigException;

    Object setLocalDirectoryCommand(SetLocalDirCommand command, Object data) throws ConfigException;

    Object uploadFile(UploadCommand command, Object data) throws ConfigException;

    Object downloadFile(DownloadCommand command, Object data) throws ConfigException;

    Object printListing(ListCommand command, Object data) throws ConfigException;

    Object renameRemoteFile(RenameRemoteCommand command, Object data) throws ConfigException;

    Object removeDirectory(RemoveDirCommand command, Object data) throws ConfigException;

    Object execRemoteCommand(RemoteExecCommand command, Object data) throws ConfigException;

    Object changeLoginMode(LoginCommand command, Object data) throws ConfigException;

    Object setHostname(SetHostCommand command, Object data) throws ConfigException;

    Object setPath(SetPathCommand command, Object data) throws ConfigException;

    Object setFlag(SetFlagCommand command, Object data) throws ConfigException;

    Object setCharset(SetCharsetCommand command, Object data) throws ConfigException;

    Object setFormat(SetFormatCommand command, Object data) throws ConfigException;

    Object setLabel(SetLabelCommand command, Object data) throws ConfigException;

    Object copyFile(CopyCommand command, Object data) throws ConfigException;

    Object moveFile(MoveCommand command, Object data) throws ConfigException;

    Object renameLocalFile(RenameCommand command, Object data) throws ConfigException;

    Object deleteLocalFile(DeleteLocalCommand command, Object data) throws ConfigException;

    Object removeFile(RemoveFileCommand command, Object data) throws ConfigException;

    Object runShell(ShellCommand command, Object data) throws ConfigException;

    Object printMessage(PrintCommand command, Object data) throws ConfigException;

    Object setVariable(SetVariableCommand command, Object data) throws ConfigException;

    Object defineVariable(DefineVariableCommand command, Object data) throws ConfigException;

    Object promptInput(PromptCommand command, Object data) throws ConfigException;

    Object promptPassword(PasswordPromptCommand command, Object data) throws ConfigException;

    Object assignPrompted(AssignPromptCommand command, Object data) throws ConfigException;

    Object setOption(SetOptionCommand command, Object data) throws ConfigException;

    Object sleep(SleepCommand command, Object data) throws ConfigException;

    Object visitNoOp(NoOpCommand command, Object data) throws ConfigException;

    Object visitSkip(SkipCommand command, Object data) throws ConfigException;
}
