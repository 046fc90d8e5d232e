package com.elrorio.config;

/**
 * Script statement <code>download</code>: downloads a remote file to the local file named first, from the remote name given second (by default the same name).
 */
public class DownloadCommand extends CommandNode {

    public DownloadCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.downloadFile(this, data);
    }
}
