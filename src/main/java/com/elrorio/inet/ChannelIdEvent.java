package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ChannelIdEvent extends PendingMessage {

    private final long channelId;
    
    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};

    public ChannelIdEvent(Session session, long channelId) {
        super(session);
        this.channelId = channelId;
    }

    public long getChannelId() {
        return channelId;
    }
    
    @Override
    public String getName() {
        return encoded[0];
    }

    @Override
    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encoded[2]).append(session);
        buffer.append(encoded[1]).append(channelId);        
        return buffer.toString();
    }
    
    @Override
    protected void accept(EventHandler handler) {
        ((ChannelEventVisitor)handler).visit(this);
    }    

    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 'W';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "mDh\u000fW".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
