package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand extends PendingMessage {

  private final String argument;

  public ArgumentCommand(Session session, String argument) {
    super(session);
    Assert.isValidString(argument);
    this.argument = argument;
  }

  public String getArgument() {
    return argument;
  }

  /**
   * Returns the name of this message.
   *
   * @return the name of this message
   */
  @Override
  public String getName() {
    return names[0];
  }

  /**
   * Returns a string representing the parameters of this message.
   *
   * @return a string representing the parameters of this message
   */
  @Override
  public String getParametersString() {
    return names[1] + argument;
  }

  /**
   * Processes the argument command.
   *
   * @param obj the {@link EventHandler} to process this event
   */
  @Override
  protected void accept(EventHandler obj) {
    ((ArgumentCommandHandler)obj).handle(this);
  }

  private static char[] toCharBuffer(String s)
  {
      char[] ac = s.toCharArray();
      if(ac.length == 1)
          ac[0] ^= 101;
      return ac;
  }
  private static String decrypt(char[] ac)
  {
      for(int i = 0; i < ac.length; i++) {
          char c1;
          switch(i % 5) {
          case 0: // '\0'
              c1 = 111;
              break;

          case 1: // '\001'
              c1 = 55;
              break;

          case 2: // '\002'
              c1 = 2;
              break;

          case 3: // '\003'
              c1 = 94;
              break;

          default:
              c1 = 101;
              break;
          }
          ac[i] ^= c1;
      }
      return (new String(ac)).intern();
  }

  private static final String names[] = {
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer(""))
  };
}
