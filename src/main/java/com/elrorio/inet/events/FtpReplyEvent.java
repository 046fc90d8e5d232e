/*
 * Immutable event that carries a reply text, a type code (TYPE_INFO or TYPE_ERROR) and start and
 * end timestamps, with a RemoteFileClient as its source. The constructor checks the text and type
 * before it stores any field, and visitors receive the event through onFtpReply. The constructor
 * can also bump the shared AbstractEvent.flowCounter.
 */
package com.elrorio.inet.events;

import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class FtpReplyEvent
        extends BaseEvent {

    public static final int TYPE_INFO = 0;
    public static final int TYPE_ERROR = 1;

    private final String text;
    private final long startTime;
    private final long endTime;
    private final int type;
    /**
     * Prefix of the error raised when the type is out of range; the constructor appends the
     * rejected type value to it.
     */
    private static final String rangeMessage =
            decode("");

    public FtpReplyEvent(RemoteFileClient source, String text, int type,
            long startTime, long endTime) {
        super(source);
        // The flag is read once, before validation, so an assertion failure leaves the shared
        // counter untouched.
        int flag = BaseEvent.flowFlag;
        Assert.notNull(text);
        // Type must lie in 0..1 inclusive; a type of 2 fails, and the value 2 is appended to the
        // message.
        Assert.inRangeInclusive(type, TYPE_INFO, TYPE_ERROR,
                rangeMessage + type);
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        if (flag != 0) {
            AbstractEvent.flowCounter++;
        }
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    /**
     * Double dispatch: the visitor gets the concrete event type without a cast.
     */
    @Override
    public void accept(EventVisitor visitor) {
        visitor.onFtpReply(this);
    }



    /**
     * XORs each character in place with a key chosen by index mod 5, so indexes 0 and 5 both use
     * 31. The result is interned.
     */
    private static String decode(String str) {
        char [] str_char_array = toChars(str);
        int diff = 67;
        for (int i = 0, count = str_char_array.length; i < count; i++) {
            switch(i % 5) {
            case 0: diff = 31; break;
            case 1: diff = 22; break;
            case 2: diff = 10; break;
            case 3: diff = 77; break;
            default: diff = 67; break;
            }
            str_char_array[i] ^= diff;
        }
        return new String(str_char_array).intern();
    }

    /**
     * A one-character input is first XORed with 0x43, and decode then applies its own key on top.
     */
    private static char []  toChars(String str) {
        char []  retval = str.toCharArray();
        if(retval.length == 1){
            retval[0] = (char) (retval[0]^0x43);
        }
        return retval;
    }
}
