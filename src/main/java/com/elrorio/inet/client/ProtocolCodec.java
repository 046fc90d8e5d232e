package com.elrorio.inet.client;

import com.elrorio.util.Assert;

/**
 * How an SFTP session encodes the names it sends and decodes those it reads.
 */
public class ProtocolCodec {

    private final String encoding;

    public ProtocolCodec(String encoding) {
        Assert.notNull(encoding);
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }
}
