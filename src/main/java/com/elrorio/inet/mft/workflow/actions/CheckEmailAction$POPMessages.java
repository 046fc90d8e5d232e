package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.pop3.POP3Client;
import com.elrorio.inet.pop3.PopException;
import com.elrorio.inet.popssl.PopSsl;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$POPMessages implements Iterator {

    private final POP3Client store;
    private final int count;

    private int index;

    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};

    public CheckEmailAction$POPMessages(String hostname, int port, String username, String password, String connectionType,
            PrintStream debug) throws PopException {
        store = createImpl(hostname, port, username, password, connectionType);
        if (debug != null) {
            store.setDebug(true);
            store.setLogStream(debug);
        }

        store.connect();

        count = store.getMessageCount();
        index = 0;
    }

    public void remove() {
        try {
            store.deleteMessage(index);
        } catch (PopException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext() {
        try {
            boolean hasNext = count > 0 && index < count;
            if (!hasNext) {
                store.disconnect();
            }
            return hasNext;
        } catch (PopException e) {
            throw new RuntimeException(e);
        }
    }

    public Object next() {
        index++;
        try {
            String id = store.getUniqueId(index);
            return new CheckEmailAction$EmailEntry(id, store.retrieveMessage(index));
        } catch (PopException e) {
            throw new RuntimeException(e);
        }
    }

    private POP3Client createImpl(String hostname, int port, String username, String password, String connectionType) {
        POP3Client client;

        if (strings[0].equals(connectionType)) {
            client = new POP3Client(hostname, username, password);
            client.setPort(port);
        } else {
            PopSsl pclient = new PopSsl(hostname, username, password);
            pclient.setMode(strings[1].equals(connectionType) ? 0 : 1);
            pclient.setPort(port);
            client = pclient;
        }

        return client;
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
