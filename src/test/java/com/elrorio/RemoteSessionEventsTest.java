package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.listing.BaseFtpClient;
import com.elrorio.inet.listing.DeviceEntry;
import com.elrorio.inet.listing.LinkEntry;
import com.elrorio.inet.listing.ListingItem;
import com.elrorio.inet.listing.RenameEntry;
import com.elrorio.inet.listing.ShortcutEntry;
import com.elrorio.inet.listing.TransferEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A plain FTP session hands what its FTP engine fires to the listeners added with
 * {@code addListener}. The engine fires each event after the server's answer, which no session
 * reaches: the client stops before it connects (the hidden property name of
 * {@code inet.util.TimedSocket}), and its command words are hidden too. So the events are fired
 * through the engine's own listener list as its makeDirectory, removeDirectory, deleteFile, store
 * and retrieve fire them.
 */
class RemoteSessionEventsTest {

    @Test
    void ftpSessionTellsItsListenersWhatItsEngineFires() throws Exception {
        int port;
        try (ServerSocket peer = new ServerSocket(0)) {
            port = peer.getLocalPort();
        }
        RegularRemoteSession session = new RegularRemoteSession("127.0.0.1", "alice", "secret", port);
        List<Object> heard = new ArrayList<>();
        session.addListener((EventVisitor) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {EventVisitor.class}, (proxy, method, args) -> heard.add(args[0])));
        assertThrows(ProcessingException.class, session::connect);
        assertEquals(List.of(), heard);

        Object engine = field(field(session, "client"), "engine");
        Method fire = BaseFtpClient.class.getDeclaredMethod("fireEvent", ListingItem.class);
        fire.setAccessible(true);
        fire.invoke(engine, new LinkEntry(engine, "in", "/pub"));
        fire.invoke(engine, new ShortcutEntry(engine, "old", "/pub"));
        fire.invoke(engine, new DeviceEntry(engine, "a.txt", "/pub"));
        fire.invoke(engine, new TransferEntry(engine, "b.txt", "/pub", 6, 20));
        fire.invoke(engine, new RenameEntry(engine, "c.txt", "/pub", 7, 30));

        DualValueEvent made = (DualValueEvent) heard.get(0);
        assertEquals("in /pub", made.getFirst() + " " + made.getSecond());
        ComparedEvent removed = (ComparedEvent) heard.get(1);
        assertEquals("old /pub", removed.getFirst() + " " + removed.getSecond());
        StringPairEvent deleted = (StringPairEvent) heard.get(2);
        assertEquals("/pub a.txt", deleted.getFirst() + " " + deleted.getSecond());
        SymlinkEvent stored = (SymlinkEvent) heard.get(3);
        assertEquals("b.txt /pub 6 20", stored.getName() + " " + stored.getTarget() + " " + stored.getSize() + " " + stored.getTime());
        SymlinkEvent retrieved = (SymlinkEvent) heard.get(4);
        assertEquals("c.txt /pub 7 30", retrieved.getName() + " " + retrieved.getTarget() + " " + retrieved.getSize() + " " + retrieved.getTime());
        assertEquals(session, stored.getSource());
        assertEquals(5, heard.size());
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
