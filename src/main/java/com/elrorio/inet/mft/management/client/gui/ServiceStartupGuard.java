/*
 * Decides at construction whether a named service may be started and records the outcome in two
 * flags. It reads the service's statistics. A service counts as running when it has a start date
 * and no stop date. If it is running, the user is asked to confirm. Declining leaves started
 * false. Confirming configures the service, shows its statistics and sets confirmed, which lets
 * launchIfConfirmed run the start action later. A service that is not running only sets started.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class ServiceStartupGuard {
    private static final String CONFIRM_TITLE = decode(toXorChars(""));
    private static final String CONFIRM_MESSAGE = decode(toXorChars(""));
    private final EventContext context;
    private final String serviceName;
    private boolean started;
    private boolean confirmed;

    /**
     * All the work, including loading statistics and showing a dialog, happens in the constructor;
     * errors from loading or configuring propagate to the caller.
     */
    public ServiceStartupGuard(EventContext context, String serviceName)
            throws Throwable {
        this.context = context;
        this.serviceName = serviceName;
        if (isServiceRunning()) {
            if (!confirmStart()) {
                return;
            }
            // Set before startService, so it stays true even if configuring throws; confirmed is
            // set only after configuring succeeds.
            started = true;
            startService();
            confirmed = true;
            if (RuntimeFlags.flag == 0) {
                return;
            }
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Does nothing unless the constructor got confirmation and configured the service; the action
     * is invoked with a null event.
     */
    public void launchIfConfirmed() {
        if (confirmed) {
            new StartServiceAction2(context,
                    serviceName).actionPerformed(null);
        }
    }

    /**
     * A service with both a start and a stop date, e.g. started and later stopped, counts as not
     * running; so does one never started.
     */
    private boolean isServiceRunning() throws Throwable {
        Statistics statistics = new StatisticsLoader(context, serviceName).execute2().getStatistics();
        return statistics.getStartDate() != null && statistics.getStopDate() == null;
    }

    private boolean confirmStart() {
        return new Confirmation(context, CONFIRM_TITLE, CONFIRM_MESSAGE,
                2, 2).show();
    }

    /**
     * The service is configured before its statistics are shown.
     */
    private void startService() throws Throwable {
        new ServiceConfigurer(context, serviceName).configure();
        new ShowStatisticsAction(context, serviceName).actionPerformed(null);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            // Only one-char input is altered.
            c[0] = (char) (c[0] ^ '[');
        }
        return c;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(char[] c) {
        int len = c.length;
        // XORs each char with a key chosen by its position modulo 5 and interns the result.
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ 'P');
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ '\b');
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ ')');
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ '+');
                    break;
                default:
                    c[i] = (char) (c[i] ^ '[');
                    break;
            }
        }
        return new String(c).intern();
    }
}
