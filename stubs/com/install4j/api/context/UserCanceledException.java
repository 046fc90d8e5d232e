// Stand-in for the install4j API (com.install4j.api), which no registry serves: thrown where the
// user cancels the installation.
package com.install4j.api.context;

public class UserCanceledException extends Exception {
}
