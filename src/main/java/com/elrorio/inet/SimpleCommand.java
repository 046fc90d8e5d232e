package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SimpleCommand extends PendingMessage {

  public SimpleCommand(Session session) {
    super(session);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getParametersString() {
    return "";
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((SimpleCommandHandler)eventHandler).handle(this);
  }

  private static final String name = decrypt(toCharBuffer(""));


    private static char[] toCharBuffer(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 44;
        return ac;
    }

      private static String decrypt(char ac[])
    {
		for(int i = 0; i < ac.length; i++) {
            char c1;
            switch(i % 5) {
                case 0: c1 = 32; break;
                case 1: c1 = 42; break;
                case 2: c1 = 116; break;
                case 3: c1 = 103; break;
                default: c1 = 44; break;
            }
            ac[i] ^= c1;
		}
		return (new String(ac)).intern();
    }    
}
