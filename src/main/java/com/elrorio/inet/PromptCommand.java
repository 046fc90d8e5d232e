package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PromptCommand
        extends AbstractTransferTask {

    public static final String NAME = unscramble(prepare(""));
    private static final String ENCODING = unscramble(prepare(""));

    public PromptCommand() {
    }

    public PromptCommand(PromptCommand command) {
        super(command);
    }

    @Override
    public Object clone() {
        return new PromptCommand(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.channel.register(60, LanguagePromptMessage.class);
    }

    @Override
    protected void execute()
            throws Exception {
        ByteRecordBase request = buildRequest();
        this.channel.send(request);
        checkResponse(readResponse());
    }

    @Override
    protected void checkResponse(ByteRecordBase response)
            throws ConnectFailedException {
        if (response instanceof LanguagePromptMessage) {
            String prompt = ((LanguagePromptMessage) response).getPromt();
            throw new PromptException(prompt);
        }
        super.checkResponse(response);
    }

    private ByteRecordBase buildRequest()
            throws IOException {
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        BooleanValue.FALSE.write(temp);
        byte[] password = this.model.getPassword().getBytes(ENCODING);
        BinaryIo.writeBytes(password, temp);
        return new UserAuthRequest(this.model.getUser(), this.name, NAME, temp.toByteArray());
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x75);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x43 :
            i % 5 == 1 ? 0x5 :
            i % 5 == 2 ? 0x36 :
            i % 5 == 3 ? 0x32 : 0x75));
        }
        return new String(chars).intern();
    }
}
