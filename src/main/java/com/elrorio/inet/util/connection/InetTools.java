package com.elrorio.inet.util.connection;

public class InetTools {
    public static boolean sameBinding(String text, int value, String text2, int value2) {
        return false;
    }

    public static String getIP(String text) {
        return null;
    }

    public static boolean sameHost(String text, String text2) {
        return false;
    }
}
