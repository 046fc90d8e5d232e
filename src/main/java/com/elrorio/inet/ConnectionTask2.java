package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionTask2 extends AbstractTask {

  public ConnectionTask2(Session connection) {
    Assert.notNull(connection);
    this.connection = connection;

    logger = Logger.getLogger(names[0]);
  }

  public Session getConnection() {
    return connection;
  }

  @Override
  public void cancel() {
    synchronized(canceled) {
      if(canceled.isTrue()) return;

      super.cancel();

      connection.close();
    }
  }

  @Override
  protected void onStart() {
    new SessionOpenedEvent(connection).fire();

    try {
      new RequestContext2(connection).run();
    }
    catch(HandleException e) {
      cancel();
    }
  }

  @Override
  protected void execute() throws Exception {
    while(shouldContinue()) {
      nextTask().process();
    }
  }

  @Override
  protected void onDone() {
    super.onDone();

    connection.close();
  }

  @Override
  protected void onError(Throwable throwable) {
    // errors after cancellation or connection close are expected and not logged
    if(shouldContinue())
      logger.log(Level.SEVERE, names[1], throwable);
  }

  private boolean shouldContinue() {
    return canceled.isFalse() &&
        !connection.isClosed();
  }

  protected PendingMessage nextTask() throws HandleException {
    return new InboundMessageEvent(connection).read().getMessage();
  }

  private final Session connection;
  private final Logger logger;
  
  private static final String[] names = {
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer(""))
  };

  private static char[] toCharBuffer(String s)
  {
      char[] ac = s.toCharArray();
      if(ac.length == 1)
          ac[0] ^= 112;
      return ac;
  }
  private static String decrypt(char[] ac)
  {
      for(int i = 0; i < ac.length; i++) {
          char c1;
          switch(i % 5) {
          case 0: // '\0'
              c1 = 55;
              break;

          case 1: // '\001'
              c1 = 73;
              break;

          case 2: // '\002'
              c1 = 71;
              break;

          case 3: // '\003'
              c1 = 114;
              break;

          default:
              c1 = 112;
              break;
          }
          ac[i] ^= c1;
      }
      return (new String(ac)).intern();
  }  
}
