package com.elrorio.util.serialization.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.serialization.xml.bean.ExpressionFactory;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class XMLDataTest {

    /**
     * Beans (as the license message and domain descriptors carry them) are written as XML that holds
     * all their values; reading back stops where the element names of the expression factory are
     * hidden strings.
     */
    @Test
    void beansAreWrittenAsXmlAndReadingStopsAtHiddenElementNames() throws Exception {
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        Object[] beans = {new NetworkInterfaceInfo("lo", "loopback", new String[]{"127.0.0.1", "::1"}),
                new PortRange(5000, 5100)};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLDataWriter<Object[]>().write(beans, out);
        byte[] xml = out.toByteArray();

        Object[] decoded;
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml))) {
            decoded = (Object[]) decoder.readObject();
        }
        NetworkInterfaceInfo info = (NetworkInterfaceInfo) decoded[0];
        assertEquals("lo", info.getName());
        assertEquals("loopback", info.getDisplayName());
        assertArrayEquals(new String[]{"127.0.0.1", "::1"}, info.getAddresses());
        PortRange range = (PortRange) decoded[1];
        assertEquals(5000, range.getLowerBound());
        assertEquals(5100, range.getUpperBound());

        IOException error = assertThrows(IOException.class,
                () -> new XMLDataReader<Object[]>().read(new ByteArrayInputStream(xml)));
        Throwable cause = error;
        while (cause != null && !(cause instanceof ExpressionFactory.CreationException)) {
            cause = cause.getCause();
        }
        assertTrue(cause instanceof ExpressionFactory.CreationException, String.valueOf(error));
    }

}
