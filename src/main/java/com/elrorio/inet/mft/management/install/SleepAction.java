package com.elrorio.inet.mft.management.install;

/**
 * Holds a flag the obfuscator left, read in dead-branch checks.
 */
final class SleepAction {

    static boolean flag;

    private SleepAction() {
    }
}
