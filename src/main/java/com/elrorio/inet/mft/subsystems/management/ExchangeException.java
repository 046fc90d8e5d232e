/*
 * Exception type for exchange failures, optionally wrapping a cause whose message becomes its own.
 */
package com.elrorio.inet.mft.subsystems.management;

import java.io.IOException;

public class ExchangeException extends IOException {

    public static boolean flowFlag;

    public ExchangeException()        {super();}
    public ExchangeException(String s){super(s);}

    public ExchangeException(Throwable t)
    {
        super(t.getMessage());
        initCause(t);
    }
}
