// Stand-in for the install4j API (com.install4j.api), which no registry serves; it hosts the
// installer action M/management/install/SaveConfigurationAction. Only the member the action calls:
// the installer shows the message to the user; here it goes to the standard error stream.
package com.install4j.api;

public class Util {
    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
