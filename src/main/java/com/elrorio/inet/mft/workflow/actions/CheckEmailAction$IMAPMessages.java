package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.imapssl.ImapSsl;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$IMAPMessages implements Iterator {

    private final ImapClient store;
    private final int[] ids;

    private int index;

    private static final String[] strings = {unscramble(scramble("")), unscramble(scramble(""))};

    public CheckEmailAction$IMAPMessages(String hostname, int port, String username, String password, String connectionType,
            PrintStream debug) throws ImapException {
        store = getStore(hostname, port, username, password, connectionType);
        if (debug != null) {
            store.setDebug(true);
            store.setDebugStream(debug);
        }

        store.connect();

        ids = getMessageIDs();
        index = -1;
    }

    public void remove() {
        try {
            store.markDeleted(index);
        } catch (ImapException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext() {
        try {
            boolean hasNext = ids.length > 0 && index + 1 < ids.length;
            if (!hasNext) {
                store.disconnect();
            }
            return hasNext;
        } catch (ImapException e) {
            throw new RuntimeException(e);
        }
    }

    public Object next() {
        index++;
        try {
            int id = ids[index];
            return new CheckEmailAction$EmailEntry(Integer.toString(store.getUid(id)), store.fetchMessage(id));
        } catch (ImapException e) {
            throw new RuntimeException(e);
        }
    }

    private ImapClient getStore(String hostname, int port, String username, String password, String connectionType) {
        ImapClient client;

        if (strings[1].equals(connectionType)) {
            client = new ImapClient(hostname, username, password);
            client.setPort(port);
        } else {
            ImapSsl pclient = new ImapSsl(hostname, username, password);
            pclient.setMode(strings[0].equals(connectionType) ? 0 : 1);
            pclient.setPort(port);
            client = pclient;
        }

        return client;
    }

    private int[] getMessageIDs() throws ImapException {
        int[] ids = store.searchAll();
        if (ids == null) {
            ids = new int[0];
        }
        return ids;
    }

    // Decodes the obfuscated string constants together with unscramble.
    private static char[] scramble(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
