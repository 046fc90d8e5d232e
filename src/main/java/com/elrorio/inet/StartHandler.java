/*
 * On a BindEvent it binds itself for OffsetDataCommand on the session and adds the two listener
 * handlers. When the inherited start logic finishes, sendCompletion sends one KeyValueCommand with
 * status 8 and the two strings built at class load.
 */
package com.elrorio.inet;

public class StartHandler extends AbstractStartHandler {
    private static final EventHandler2[] handlers = {new OffsetDataCodec(), new CommonEventHandler()};
    /**
     * Built once at class load; both are used only in the completion reply.
     */
    private static final String[] strings = {decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};

    @Override
    public void handle(BindEvent event) {
        Session context = event.getSession();
        context.bind(OffsetDataCommand.class, this);

        addListeners(context, handlers);
    }

    @Override
    protected void sendCompletion(Session context, long length) {
        // Status 8, with strings[0] and strings[1] as the reply's text fields.
        new KeyValueCommand(context, length, 8, strings[0], strings[1]).send();
    }

    /**
     * A one-char array is first XORed with the decoder's fifth key; other arrays pass through
     * unchanged.
     */
    private static char[] decodeToChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= ';';
        }

        return arr;
    }

    /**
     * XORs each char in place with a key picked by i % 5 and interns the result.
     */
    private static String decodeToString(char[] arr) {
        for (int i = 0, length = arr.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = '$';
                    break;
                case 2:
                    key = 'i';
                    break;
                case 3:
                    key = '8';
                    break;
                default:
                    key = ';';
            }
            arr[i] ^= key;
        }
        return new String(arr).intern();
    }
}
