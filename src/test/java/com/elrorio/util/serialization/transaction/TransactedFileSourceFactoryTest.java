package com.elrorio.util.serialization.transaction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactedFileSourceFactoryTest {

    @TempDir
    File directory;

    /**
     * The server's data files: XML, enciphered with the server's key and vector, written through a
     * transacted source. The key and vector are hidden (empty) strings, which the cipher refuses, so
     * the write stops when the stream is opened: neither the file nor a transaction is left.
     */
    @Test
    void serverDataFileStopsAtItsHiddenKey() throws Exception {
        File transactions = new File(directory, "transactions");
        File file = new File(directory, "interface.xml");
        DataFile<NetworkInterfaceInfo> dataFile = new XMLFileFactory<NetworkInterfaceInfo>(new EncipheredSource.KeyedFactory(
                new TransactedFileSourceFactory("", transactions.getPath()), new byte[0], new byte[0])).create(file.getPath());

        assertThrows(IOException.class, () -> dataFile.write(new NetworkInterfaceInfo("eth0", "ethernet", new String[0])));
        assertEquals(0, directory.list().length);
    }

    /** The file keeps its old content until the stream closes; an abandoned write never lands. */
    @Test
    void fileIsReplacedOnlyWhenTheStreamCloses() throws Exception {
        File transactions = new File(directory, "transactions");
        File file = new File(directory, "data.bin");
        Files.write(file.toPath(), new byte[]{1});
        TransactedFileSourceFactory factory = new TransactedFileSourceFactory("", transactions.getPath());

        DataSource source = factory.create(file.getPath());
        OutputStream out = source.getOutputStream();
        out.write(new byte[]{2, 3});
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(file.toPath()));
        assertEquals(1, transactions.list().length);
        out.close();
        assertArrayEquals(new byte[]{2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals(0, transactions.list().length);

        OutputStream abandoned = factory.create(file.getPath()).getOutputStream();
        abandoned.write(4);
        factory.dispose();
        assertEquals(0, transactions.list().length);
        assertThrows(IOException.class, abandoned::close);
        assertArrayEquals(new byte[]{2, 3}, Files.readAllBytes(file.toPath()));
    }

}
