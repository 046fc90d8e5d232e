package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.ConvertDocumentRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The document viewer job: the service the server creates takes the conversions of the domains it
 * is attached to, and stops where it starts the converter: the program's name is a hidden string.
 */
class DocumentViewerServiceTest {

    @TempDir
    Path dir;

    @Test
    void aConversionStopsAtTheConvertersHiddenName() throws Exception {
        CommonEventContext server = new CommonEventContext();
        new DocumentViewerService(dir.resolve("viewer").toString()).start(server);
        Domain domain = new Domain(server, "domain", "");
        Path source = Files.writeString(dir.resolve("a.txt"), "text");
        Path output = dir.resolve("out");

        HandleException unattached = assertThrows(HandleException.class,
                () -> new ConvertDocumentRequest(domain, source.toString(), output.toString(), "a.txt").execute());
        assertNull(unattached.getCause());

        new AttachEvent(server, domain).execute();
        HandleException error = assertThrows(HandleException.class,
                () -> new ConvertDocumentRequest(domain, source.toString(), output.toString(), "a.txt").execute());
        assertInstanceOf(IOException.class, error.getCause());
        assertTrue(error.getCause().getMessage().startsWith("Cannot run program \"\""), error.getCause().getMessage());
        assertTrue(Files.isDirectory(output));
    }
}
