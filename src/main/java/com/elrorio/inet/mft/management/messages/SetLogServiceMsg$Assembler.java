package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 133;
    }

    public Class getMessageClass() {
        return SetLogServiceMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        SetLogServiceMsg msg = (SetLogServiceMsg) message;

        BinaryIo.writeString(msg.getDomainName(), keyName, out);

        XmlObjectAssembler.store(msg.getDescriptor(), out);
        XmlObjectAssembler.store(msg.getConfiguration(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = BinaryIo.readString(in, keyName);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        LogConfiguration configuration = (LogConfiguration) XmlObjectAssembler.restore(in);

        return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
    }

    private final static String keyName = decodeString(prepareChars(""));

    // First step of decoding the obfuscated string constant
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x3d);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            int k1 = 61;
            if (key == 1) {
                k1 = 12;
            } else if (key == 2) {
                k1 = 107;
            } else if (key == 0) {
                k1 = 4;
            } else if (key == 3) {
                k1 = 113;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        return new String(input).intern();
    }
}
