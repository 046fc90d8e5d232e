/*
 * Static helpers for java.util.logging. One loads LogManager configuration from a stream and logs
 * a warning on the root logger when reading fails. The others set one level on a logger and on
 * each handler attached directly to it. The private constructor prevents instances.
 */
package com.elrorio.util;

import java.io.InputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

public class LoggerTools {

    public static void initLogManager( final InputStream inputStream ) {
        LogManager logManager = LogManager.getLogManager();
        try {
            logManager.readConfiguration(inputStream);
        } catch (Exception e) {
            // The failure is logged, not rethrown, so the caller cannot tell that the
            // configuration was not applied.
            java.util.logging.Logger.getLogger("").log(Level.WARNING, message, e);
        }
    }

    public static void setLevel(String logger, Level level) {
        setLevel(java.util.logging.Logger.getLogger(logger), level);
    }

    /**
     * Only handlers attached to this logger change. Handlers on parent loggers, which also receive
     * its records, keep their own levels.
     */
    public static void setLevel(java.util.logging.Logger logger, Level level) {
        logger.setLevel(level);
        Handler[] handlers = logger.getHandlers();
        for (Handler handler : handlers) {
            handler.setLevel(level);
        }
    }

    private LoggerTools() {}



    private static char[] toChars(String text){char[] array=text.toCharArray();if(array.length==1)array[0]^=0x60;return array;}
    private static String decode(char[] array){for(int i=0,len=array.length;i<len;i++){switch(i%5){case 0:array[i]^=103;break;case 1:array[i]^=10;break;case 2:array[i]^=119;break;case 3:array[i]^=56;break;default:array[i]^=96;}}return new String(array).intern();}


    private static final String message =decode(toChars(""));
}
