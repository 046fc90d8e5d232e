/*
 * Keeps the list of database driver class names that the server loads and hands out. On start it
 * reads the list from the data file, loads each class, and only then binds itself to the context
 * for bind and driver-list events, so no request is served before the list exists. Each session
 * bind registers this object for get and set messages. A set message checks the new names by
 * loading them, writes them, swaps them in and fires an update notification; if any step fails, it
 * rewrites the list still in use and replies with an error. Stop unbinds from the context.
 */
package com.elrorio.inet.mft.subsystems.dbdriver;

import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.server.ServiceBinding;
import com.elrorio.inet.mft.management.server.DriversUpdateNotifier;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.mft.management.server.DriverListEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service that loads, stores and publishes the configured database driver classes.
 */
public class DBDriverService extends AbstractService<EventContext> implements MessageHandler, ServiceBinding, GetDBDriversMsg.Handler, SetDBDriversMsg.Handler {

    /**
     * One shared set of assemblers, registered again on every session that binds.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = {
            new GetDBDriversMsg.Assembler(), new DBDriversMsg.Assembler(), new SetDBDriversMsg.Assembler()
    };

    private final DataFile<Collection<String>> dataFile;
    private final Logger logger;
    /**
     * Null until actualStart, then replaced as a whole by the set handler rather than edited in
     * place.
     */
    private Collection<String> drivers;

    public DBDriverService(DataFile<Collection<String>> dataFile) {
        boolean flag = DriversFile.dirtyFlag;
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        logger = Logger.getLogger(logStrings[3]);
        logger.log(Level.INFO, logStrings[2]);
        logger.log(Level.CONFIG, logStrings[1] + this);
        if (AbstractEvent.counter != 0) {
            DriversFile.dirtyFlag = !flag;
        }
    }

    /**
     * Runs once per bound session, so each session routes get and set driver messages to this
     * single service instance.
     */
    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetDBDriversMsg.class, this);
        session.bind(SetDBDriversMsg.class, this);
        ManagerServiceBase.registerAssemblers(session, ASSEMBLERS);
    }

    public void handle(DriverListEvent event) {
        // Hands out a fresh array copy, so the caller cannot alter the stored list through it.
        event.setDrivers(drivers.toArray(new String[drivers.size()]));
    }

    public void handle(GetDBDriversMsg msg) {
        // The reply carries the request's id, so the sender can match the answer to its request.
        new DBDriversMsg(msg.getSession(), msg.getId(), drivers.toArray(new String[drivers.size()])).send();
        msg.setHandled();
    }

    /**
     * Synchronized so two set requests cannot interleave their load, write and swap steps. The
     * order matters: classes are loaded before anything is written, so a list naming a missing
     * class fails with the file and field untouched. The field changes only after the write
     * succeeds, and listeners are notified only then.
     */
    public synchronized void handle(SetDBDriversMsg msg) {
        List<String> newDrivers = CollectionTools.list(msg.getDrivers());
        try {
            initDrivers(newDrivers, false);
            storeDrivers(newDrivers);
            drivers = newDrivers;
            new DriversUpdateNotifier(context, drivers.toArray(new String[drivers.size()])).fire();
            ManagerServiceBase.sendSuccess(msg.getSession(), msg.getId());
        } catch (Throwable e) {
            // The write may have failed partway, so the list still held in the field is written
            // back; a failure here is only logged, and the error reply is still sent.
            safeStoreDrivers();
            ManagerServiceBase.sendError(msg.getSession(), msg.getId(), logStrings[9], e);
        } finally {
            // Runs on both paths, so the message is marked handled whether it succeeded or not.
            msg.setHandled();
        }
    }

    public String toString() {
        return logStrings[8] + dataFile + logStrings[7] + (drivers == null ? null : Arrays.asList(drivers)) + '}';
    }

    /**
     * Missing classes at startup are only logged (lenient mode), so a stale entry in the file does
     * not stop the service. attach runs last, so events reach this object only after drivers is
     * set.
     */
    protected void actualStart() throws Exception {
        boolean flag = DriversFile.dirtyFlag;
        drivers = restoreDrivers();
        initDrivers(drivers, true);
        logger.log(Level.INFO, logStrings[5]);
        logger.log(Level.CONFIG, logStrings[1] + this);
        attach();
        if (flag) {
            AbstractEvent.counter++;
        }
    }

    protected void actualStop() {
        // Unbinding first stops new events before the stop is logged.
        detach();
        logger.log(Level.INFO, logStrings[10]);
    }

    protected void actualDispose() {
        logger.log(Level.INFO, logStrings[4]);
    }

    /**
     * Any read failure becomes a warning and an empty list, so a missing or unreadable file still
     * lets the service start.
     */
    private Collection<String> restoreDrivers() {
        try {
            return dataFile.read();
        } catch (Exception e) {
            logger.log(Level.WARNING, logStrings[0], e);
            return CollectionTools.newLinkedList();
        }
    }

    private void storeDrivers(Collection<String> drivers) throws Exception {
        dataFile.write(drivers);
    }

    private void safeStoreDrivers() {
        try {
            storeDrivers(drivers);
        } catch (Exception e) {
            logger.log(Level.WARNING, logStrings[6], e);
        }
    }

    // Loads each driver class; a missing class is only logged when xor is true, otherwise it is rethrown.
    private void initDrivers(Collection<String> drivers, boolean xor) throws ClassNotFoundException {
        boolean flag = DriversFile.dirtyFlag;
        for (String driver : drivers) {
            try {
                // Class.forName loads and initializes the class, so its static initializer runs
                // here.
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                logger.log(Level.WARNING, logStrings[11] + driver, e);
                if (!xor) {
                    throw e;
                }
            }
            if (flag) {
                break;
            }
        }
    }

    private void attach() {
        context.bind(BindEvent.class, this);
        context.bind(DriverListEvent.class, this);
    }

    private void detach() {
        context.unbind(BindEvent.class, this);
        context.unbind(DriverListEvent.class, this);
    }

    /**
     * Each char is XORed with the key at position i mod 5, so the sixth char reuses the first key;
     * the result is interned.
     */
    private static String decodeStrings(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            buf[i] = (char) (buf[i] ^ xorKeys[i % 5]);
        }
        return new String(buf).intern();
    }

    /**
     * A one-char input is XORed with excludedKey before decoding as well, so it gets two keys.
     */
    private static char[] toXorChars(String string) {
        char[] buf = string.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= excludedKey;
        }
        return buf;
    }

    /**
     * Serves both as the single-char key and as the fifth entry of the rotating key table.
     */
    private static final char excludedKey = '~';
    private static final int[] xorKeys = new int[]{
            0x24, 0x0f, 0x42, 0x2f, excludedKey
    };

    /**
     * Built once when the class loads; each log call picks its text by index.
     */
    private static final String[] logStrings = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };
}
