package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StartDomainMsg extends ManagerMsg {
  private final String domainName;

  public static StartDomainMsg createOutgoing(Session session, String domainName) {
    return new StartDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
  }

  public StartDomainMsg(Session session, long id, String domainName) {
    super(session, id);

    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    return PARAMETERS + id;
  }

  protected void accept(EventHandler handler) {
    ((StartDomainMsg$Handler) handler).handle(this);
  }

  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars("")),
  };
  private static final String NAME = texts[0];
  private static final String PARAMETERS = texts[1];

  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0xf;
    }
    return charArray;
  }

  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 58 : (i%5 == 1 ? 66 : (i%5 == 2 ? 31 : (i%5 == 3 ? 6 : 15))));
    }
    return new String(chars).intern();
  }
}
