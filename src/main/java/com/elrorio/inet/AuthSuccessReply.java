package com.elrorio.inet;

import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_SUCCESS as the client reads it: the server took the sign-in.
 */
public class AuthSuccessReply extends ByteRecordBase {
    public static final int TYPE = 52;

    public static AuthSuccessReply readFrom(InputStream in) {
        return new AuthSuccessReply();
    }

    public AuthSuccessReply() {
        super(TYPE);
    }
}
