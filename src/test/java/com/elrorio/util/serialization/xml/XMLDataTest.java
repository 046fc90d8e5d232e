package com.elrorio.util.serialization.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.net.PortRange;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class XMLDataTest {

    /**
     * Beans (as the license message and domain descriptors carry them) are written as XML that holds
     * all their values. (Reading them back with XMLDataReader stops at its first element, whose name
     * the expression factory holds as a hidden string: the sign-in tests meet that stop in the
     * domain's account store.)
     */
    @Test
    void beansAreWrittenAsXmlWithAllTheirValues() throws Exception {
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        Object[] beans = {new NetworkInterfaceInfo("lo", "loopback", new String[]{"127.0.0.1", "::1"}),
                new PortRange(5000, 5100)};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLDataWriter<Object[]>().write(beans, out);

        Object[] decoded;
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(out.toByteArray()))) {
            decoded = (Object[]) decoder.readObject();
        }
        NetworkInterfaceInfo info = (NetworkInterfaceInfo) decoded[0];
        assertEquals("lo", info.getName());
        assertEquals("loopback", info.getDisplayName());
        assertArrayEquals(new String[]{"127.0.0.1", "::1"}, info.getAddresses());
        PortRange range = (PortRange) decoded[1];
        assertEquals(5000, range.getLowerBound());
        assertEquals(5100, range.getUpperBound());
    }

}
