package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_MSG_USERAUTH_INFO_RESPONSE as the client sends it: the answers to the server's prompts.
 */
public class PromptResponse extends ByteRecordBase {
    public static final int TYPE = 61;

    private final String[] answers;

    public PromptResponse(String[] answers) {
        super(TYPE);
        this.answers = answers;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeUnsignedInt(answers.length, out);
        for (String answer : answers) {
            BinaryIo.writeString(answer, "UTF-8", out);
        }
    }
}
