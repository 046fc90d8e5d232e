/*
 * Runs a request and prompt exchange over the inherited channel. onStart registers message 60 as
 * PromptSet. execute then sends an initial UserAuthRequest and answers each PromptSet with a reply
 * built by the subclass, until a response of another kind arrives or the task is canceled. The
 * channel, model, name and canceled fields come from AbstractTransferTask.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractRequestHandler extends AbstractTransferTask {
    public static final String PREFIX;
    protected static final String SUFFIX;
    private static final String NAME = xorDecode(xorChars(("")));

    static {
        SUFFIX = xorDecode(xorChars(("")));
        PREFIX = xorDecode(xorChars(("")));
    }

    protected AbstractRequestHandler() {}

    protected AbstractRequestHandler(AbstractRequestHandler other) {
        super(other);
    }

    @Override
    protected void onStart() {
        // Calls super.onStart() before registering, and registers before execute reads anything,
        // so incoming message 60 is decoded as PromptSet and the instanceof test in execute can
        // match it.
        super.onStart();
        // message number 60 is read as a prompt set
        channel.registerMessage(60, PromptSet.class);
    }

    @Override
    protected void execute() throws Exception {
        ByteRecordBase request = createEmptyRequest();
        channel.send(request);

        ByteRecordBase response;
        // Each PromptSet gets exactly one reply. The first response that is not a PromptSet goes
        // to checkResponse and ends execute, and any exception it throws propagates.
        while (true) {
            response = readResponse();
            if (!(response instanceof PromptSet)) {
                checkResponse(response);
                return;
            }
            ByteRecordBase reply = handleRequest((PromptSet)response);
            channel.send(reply);

            // Cancellation is checked only after a reply has been sent, so a canceled task still
            // finishes the exchange that is already in progress.
            if (!canceled.isFalse()) {
                return;
            }
        }
    }

    protected abstract ByteRecordBase handleRequest(PromptSet request) throws IOException;

    /**
     * The payload is two empty byte arrays, each written through BinaryIo.writeBytes. It is
     * wrapped with the model's user, the inherited name and PREFIX.
     */
    protected ByteRecordBase createEmptyRequest() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryIo.writeBytes(new byte[0], out);
        BinaryIo.writeBytes(new byte[0], out);
        return new UserAuthRequest(model.getUser(), name, PREFIX, out.toByteArray());
    }

    /**
     * Returns quietly for a PromptSet. Any other response raises ConnectFailedException, whose
     * message is NAME followed by the response's toString().
     */
    protected void checkResponse3(ByteRecordBase response) throws ConnectFailedException {
        if (response instanceof PromptSet) {
            return;
        }
        throw new ConnectFailedException(NAME + response);
    }


    /**
     * Changes only a one-character input, by XOR with 75.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 75);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a mask that cycles by index mod 5, then interns the
     * result.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = 'L';
                    break;
                case 1:
                        mask = '_';
                    break;
                case 2:
                        mask = '+';
                    break;
                case 3:
                        mask = '\u0013';
                    break;
                default:
                        mask = 'K';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
