package com.elrorio.inet;

import com.elrorio.inet.security.KeyParameters;

import com.elrorio.inet.d.TaskModel;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractTransferTask extends AbstractTask
    implements Command {

    protected TaskModel model;

    protected String name;

    protected Connector2 channel;

    protected boolean done;

    protected String messages;

    protected Throwable error;

    protected KeyParameters connectionInfo;

    protected AbstractTransferTask() {}

    protected AbstractTransferTask(AbstractTransferTask task) {
        this.model = task.model;
        this.name = task.name;
        this.channel = task.channel;
    }

    public TaskModel getModel() {
        return model;
    }

    public void setModel(TaskModel model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public Connector2 getChannel() {
        return null;
    }

    public void setChannel(Connector2 channel) {
        Assert.notNull(channel);
        this.channel = channel;
    }

    public void setConnectionInfo(KeyParameters info) {
        this.connectionInfo = info;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isConfigured() {
        return model != null && name != null && channel != null;
    }

    public String getMessages() {
        return messages;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public abstract Object clone();

    protected void checkConfigured() {
        Assert.isValidState(isConfigured(), strings[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        done = false;
        messages = "";
        channel.registerMessage(51, AuthMethodsReply.class);
        channel.registerMessage(52, AuthSuccessReply.class);
        channel.registerMessage(53, LanguageMessage.class);
        error = null;
    }

    @Override
    protected void onDone() {
        super.onDone();
        done = (error == null);
    }

    @Override
    protected void onError(Throwable t) {
        error = t;
    }

    protected ByteRecordBase readResponse() throws IOException {
        ByteRecordBase response;

        do {
            response = channel.readMessage();

            if (response instanceof LanguageMessage) {
                messages += ((LanguageMessage)response).getMessage();
            }
        } while (response == null || response instanceof LanguageMessage);

        return response;
    }

    protected void checkResponse(ByteRecordBase response)
        throws ConnectFailedException {

        if (response instanceof AuthSuccessReply) {
            return;
        } else if (response instanceof AuthMethodsReply) {
            throw new AuthFailedException((AuthMethodsReply)response);
        }

        throw new ConnectFailedException(strings[1] + response);
    }

    private static final String[] strings = {
        decryptString(toXorChars("")),
        decryptString(toXorChars("")),
    };

private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= '\u0016';
    }
    return chars;
}

private static String decryptString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
        char[] cs = chars;
        int i2 = i;
        cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                ? 'g' : (i % 5 == 1
                ? 'U' : (i % 5 == 2
                ? '\u0002' : (i % 5 == 3
                ? 'q' : (i % 5 == 4
                ? '\u0016' : 0)))))) & 0xFFFF);
    }
    return new String(chars).intern();
}

}
