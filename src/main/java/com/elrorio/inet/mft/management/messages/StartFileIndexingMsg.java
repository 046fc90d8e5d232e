package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StartFileIndexingMsg extends ManagerMsg {

  public static StartFileIndexingMsg createOutgoing(Session session) {
    return new StartFileIndexingMsg(session, new GetIdRequest(session).fire().getId());
  }

  public StartFileIndexingMsg(Session session, long id) {
    super(session, id);
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((StartFileIndexingMsg$Handler) handler).handle(this);
  }

  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  private static final String PARAMETERS = texts[0];
  private static final String NAME = texts[1];

  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x17;
    }
    return charArray;
  }

  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 48 : (i%5 == 1 ? 110 : (i%5 == 2 ? 63 : (i%5 == 3 ? 112 : 23))));
    }
    return new String(chars).intern();
  }
}
