package com.elrorio.inet;

public class StartupHandler extends ServerBase {

    @Override
    public void handle(BindEvent anEvent) {
        Session connection = anEvent.getSession();
        connection.bind(BinaryEvent2.class, this);
        addHandlers(connection, HANDLERS);
    }

    @Override
    protected void respond(Session aChannel, long anId) {
        new KeyValueCommand(aChannel, anId, 8, strings[1], strings[0]).send();
    }

    private static final String[] strings = {xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x2b;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x51; break;
                case 1 : key = 0x1a; break;
                case 2 : key = 0x6f; break;
                case 3 : key = 0x26; break;
                default: key = 0x2b;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }

    private static final EventHandler2[] HANDLERS = {
            new ChannelPlugin(), new DatagramListener(),
    };
}
