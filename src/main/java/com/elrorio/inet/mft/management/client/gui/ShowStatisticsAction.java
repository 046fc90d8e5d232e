/*
 * Loads statistics for a named server and publishes them as a StatisticsEvent. Any failure while
 * loading or publishing is reported through an ErrorEvent, so the action never lets an exception
 * escape.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ShowStatisticsAction extends ContextAction {

    private static final String actionName;
    /**
     * Initialised in declaration order, before the static block that sets actionName; both are set
     * before any constructor runs.
     */
    private static final String actionDescription = decodeStr(toCharBuffer(""));
    private final String serverName;
    public static int usageCount;

    static {
        actionName = decodeStr(toCharBuffer(""));
    }

    public ShowStatisticsAction(EventContext context, String serverName) {
        super(context, actionName, actionDescription);
        Assert.notNull(serverName);
        this.serverName = serverName;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Loads the statistics first and fires the event only if loading succeeded, so
            // listeners never receive an event for a failed load.
            Statistics statistics = new StatisticsLoader(context, serverName).execute2().getStatistics();
            new StatisticsEvent(context, serverName, statistics).fire();
        } catch (Throwable th) {
            // Passing true with the throwable matches how the other actions in this package report
            // failures.
            new ErrorEvent(context, th, true).fire();
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] toCharBuffer(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x35);
        return _buff;
    }

    private static String decodeStr(char[] _buff) {
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // The key is chosen from five values by index modulo 5, and each character is XORed in
            // place.
            switch (i % 5) {
                case 0:
                    _key = 0x7F;
                    break;
                case 1:
                    _key = 0x5C;
                    break;
                case 2:
                    _key = 0x4F;
                    break;
                case 3:
                    _key = 0x19;
                    break;
                default:
                    _key = 0x35;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        return new String(_buff).intern();
    }
}
