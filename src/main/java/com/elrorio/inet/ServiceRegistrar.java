/*
 * On binding to a session it binds ItemArrayEvent to itself and registers a fixed set of handlers.
 * registerService sends a KeyValueCommand for a given command.
 */
package com.elrorio.inet;

public class ServiceRegistrar extends AbstractRegistrar {

  /**
   * Built once when the class loads, so every session gets these same two handler instances and
   * any state they hold is shared.
   */
  private static final EventHandler2[] handlers;

  static {
    handlers = new EventHandler2[] {
      new ItemArrayCodec(),
      new DatagramListener()
    };
  }

  @Override
  public void handle(BindEvent event) {
    Session session = event.getSession();
    session.bind(ItemArrayEvent.class, this);
    registerHandlers(session, handlers);
  }

  @Override
  protected void registerService(Session session, long command) {
    // Sent at once with the fixed argument 8, with strings[1] placed ahead of strings[0].
    new KeyValueCommand(
        session,
        command,
        8,
        strings[1],
        strings[0]
    ).send();
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '0';
      }
      return chars;
  }

  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? 'y' : (i % 5 == 1
                  ? 's' : (i % 5 == 2
                  ? ' ' : (i % 5 == 3
                  ? '=' : (i % 5 == 4
                  ? '0' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
