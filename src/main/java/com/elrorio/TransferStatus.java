package com.elrorio;

/**
 * Holds the counter the transfer records read in their dead-branch checks.
 */
public class TransferStatus {

    public static int counter = 0;
}
