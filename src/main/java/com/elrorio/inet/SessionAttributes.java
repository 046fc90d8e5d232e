package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;

public class SessionAttributes {

    private static final String accountKey = fromKeyedChars(toKeyedChars(""));

    public static Account getAccount(Session session) {
        return (Account) session.getAttribute(accountKey);
    }

    public static void setAccount(Account account, Session session) {
        session.setAttribute(accountKey, account);
    }

    private static final String groupKey = fromKeyedChars(toKeyedChars(""));

    public static Group getGroup(Session session) {
        return (Group) session.getAttribute(groupKey);
    }

    public static void setGroup(Group group, Session session) {
        session.setAttribute(groupKey, group);
    }

    private static final String quotaKey = fromKeyedChars(toKeyedChars(""));

    public static VirtualFileSystem getQuota(Session session) {
        return (VirtualFileSystem) session.getAttribute(quotaKey);
    }

    public static void setQuota(VirtualFileSystem virtualFileSystem, Session session) {
        session.setAttribute(quotaKey, virtualFileSystem);
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 109;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 34;
                break;

            case 1:
                result = 88;
                break;

            case 2:
                result = 44;
                break;

            case 3:
                result = 36;
                break;

            default:
                result = 'm';
                break;
        }
        return result;
    }
}
