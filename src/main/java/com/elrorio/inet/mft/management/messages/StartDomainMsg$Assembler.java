package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg$Assembler implements ManagerMsgAssembler {
  private static final String label = decode(toChars(""));

  public int getMessageType() {
    return 110;
  }

  public Class getMessageClass() {
    return StartDomainMsg.class;
  }

  public void store(ManagerMsg message, OutputStream out) throws IOException {
    StartDomainMsg msg = (StartDomainMsg) message;
    BinaryIo.writeString(msg.getDomainName(), label, out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    String domainName = BinaryIo.readString(in, label);
    return new StartDomainMsg(session, id, domainName);
  }

  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x7b;
    }
    return charArray;
  }

  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 117 : (i%5 == 1 ? 121 : (i%5 == 2 ? 29 : (i%5 == 3 ? 10 : 123))));
    }
    return new String(chars).intern();
  }

}
