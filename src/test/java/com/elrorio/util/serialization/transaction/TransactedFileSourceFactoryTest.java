package com.elrorio.util.serialization.transaction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLFileFactory;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactedFileSourceFactoryTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "01234567".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    File directory;

    /**
     * The server's data files: XML, enciphered with a key and vector, written through a transacted
     * source. With the server's own (empty) key the write stops when the stream is opened.
     */
    @Test
    void serverDataFileIsWrittenEnciphered() throws Exception {
        File transactions = new File(directory, "transactions");
        File file = new File(directory, "interface.xml");
        TransactedFileSourceFactory sources = new TransactedFileSourceFactory("", transactions.getPath());
        DataFile<NetworkInterfaceInfo> dataFile = new XMLFileFactory<NetworkInterfaceInfo>(
                new EncipheredSource.KeyedFactory(sources, KEY, IV)).create(file.getPath());
        assertTrue(dataFile.writeAllowed());
        dataFile.write(new NetworkInterfaceInfo("eth0", "ethernet", new String[]{"192.0.2.1"}));

        assertTrue(dataFile.readAllowed());
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("eth0"));
        try (InputStream in = EncipheredSource.createBlowfishSource(new FileSource(file), KEY, IV).getInputStream();
             XMLDecoder decoder = new XMLDecoder(in)) {
            assertEquals("eth0", ((NetworkInterfaceInfo) decoder.readObject()).getName());
        }
        assertEquals(0, transactions.list().length);

        DataFile<Object> hiddenKey = new XMLFileFactory<Object>(
                new EncipheredSource.KeyedFactory(sources, new byte[0], new byte[0])).create(file.getPath());
        assertThrows(IOException.class, () -> hiddenKey.write("value"));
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
