package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetUploadLimitServiceMessage extends ManagerMsg {
  private final String domainName;
  private final UploadLimitServiceDescriptor descriptor;

  public SetUploadLimitServiceMessage(Session session, long id, String domainName, UploadLimitServiceDescriptor descriptor) {
    super(session, id);
    Assert.notNull(domainName);
    this.domainName = domainName;

    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getDomainName() {
    return domainName;
  }

  public UploadLimitServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public String getName() {
    return NAME;
  }

  public String getParametersString() {
    return String.format(PARAMETERS, new Object[]{id, domainName});
  }

  protected void accept(EventHandler handler) {
    ((SetUploadLimitServiceMessage$Handler) handler).handle(this);
  }

  private static final String[] texts = new String[]{
      decode(toChars("")),
      decode(toChars(""))
  };
  private static final String PARAMETERS = texts[0];
  private static final String NAME = texts[1];

  private static char [] toChars(String str)
  {
    final char [] charArray = str.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= 0x50;
    }
    return charArray;
  }

  private static String decode(char[] content)
  {
    int length = content.length;
    char [] chars = content;
    for (int i = 0; length > i; i++) {
      chars[i] ^= (char)(i%5 == 0 ? 54 : (i%5 == 1 ? 32 : (i%5 == 2 ? 4 : (i%5 == 3 ? 13 : 80))));
    }
    return new String(chars).intern();
  }
}
