package com.elrorio.config;

/**
 * Script statement <code>exec</code>: runs a command on the server.
 */
public class RemoteExecCommand extends CommandNode {

    public RemoteExecCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.execRemoteCommand(this, data);
    }
}
