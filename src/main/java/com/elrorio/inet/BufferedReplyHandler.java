package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.inet.ftp2.DigitCode;
import com.elrorio.inet.ftp2.FileType;
import com.elrorio.inet.ftp2.StatusLine;
import com.elrorio.util.event.AbstractEvent;

public class BufferedReplyHandler extends BaseReplyHandler {

    @Override
    protected Packet buildReply() {
        int state = RuntimeFlags.state;
        MessageBuilder builder = new MessageBuilder();
        DigitCode hundreds = new DigitCode(replyCode.intValue() / 100);
        DigitCode tens = new DigitCode((replyCode.intValue() / 10) % 10);
        DigitCode ones = new DigitCode(replyCode.intValue() % 10);
        builder.add(new StatusLine(FileType.UNKNOWN, hundreds, tens, ones));
        ReplyMessage reply = new ReplyMessage(context, builder);
        if (state != 0) {
            AbstractEvent.counter++;
        }
        return reply;
    }
}
